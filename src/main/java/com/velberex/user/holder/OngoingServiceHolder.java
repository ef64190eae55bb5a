/*
 * Caches the views of an in-progress booking row: a paid label, a progress bar, a pay-now button,
 * an add-photos text and a nested image list, along with the usual booking details. The
 * constructor registers three click sources: the row, the pay button and the add-photos text.
 * onClick maps them by reference to onExpandClick, onPayNowClick and onAddPhotosClick on
 * OngoingServiceCallback. Each call carries the row's layout position, and what follows is up to
 * the callback. Views are resolved once, so binding code only sets their content.
 */
package com.velberex.user.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velberex.user.R;
import com.velberex.user.callback.OngoingServiceCallback;

import de.hdodenhof.circleimageview.CircleImageView;

public class OngoingServiceHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView mTextViewCategory, mTextViewSubCategory, mTextViewVehicle, mTextViewName, mTextViewModel, mTextViewAddress, mTextViewPrice, mTextViewAdditionalInfo, mTextViewAddPhotos, mTextViewPaid, mTextViewBookingId, mTextViewDate;
    public ImageView mImageViewVehicle;
    public CircleImageView mImageViewProfile;
    public LinearLayout mLayoutDetail;
    public ProgressBar mProgressBar;
    public Button mButtonPayNow;
    /**
     * A nested picture list. It displays nothing until an adapter and a layout manager are set on
     * it, and this holder does not set them.
     */
    public RecyclerView mViewImages;
    private OngoingServiceCallback mCallback;

    public OngoingServiceHolder(View itemView, OngoingServiceCallback callback) {
        super(itemView);
        mTextViewCategory = itemView.findViewById(R.id.txt_category);
        mTextViewSubCategory = itemView.findViewById(R.id.txt_sub_category);
        mTextViewVehicle = itemView.findViewById(R.id.txt_vehicle);
        mTextViewName = itemView.findViewById(R.id.txt_name);
        mTextViewModel = itemView.findViewById(R.id.txt_model);
        mTextViewAddress = itemView.findViewById(R.id.txt_address);
        mTextViewPrice = itemView.findViewById(R.id.txt_price);
        mTextViewAdditionalInfo = itemView.findViewById(R.id.txt_additional_info);
        mTextViewAddPhotos = itemView.findViewById(R.id.txt_add_photos);
        mTextViewPaid = itemView.findViewById(R.id.txt_paid);
        mTextViewBookingId = itemView.findViewById(R.id.txt_booking_id);
        mTextViewDate = itemView.findViewById(R.id.txt_date);
        mImageViewVehicle = itemView.findViewById(R.id.img_vehicle);
        mImageViewProfile = itemView.findViewById(R.id.img_profile);
        mLayoutDetail = itemView.findViewById(R.id.detail);
        mProgressBar = itemView.findViewById(R.id.progress);
        mButtonPayNow = itemView.findViewById(R.id.btn_pay_now);
        mViewImages = itemView.findViewById(R.id.images);
        mCallback = callback;

        // The pay button and the add-photos text consume their own taps, so pressing either never
        // also expands the row. Only taps elsewhere reach itemView.
        itemView.setOnClickListener(this);
        mButtonPayNow.setOnClickListener(this);
        // If the layout lacks txt_add_photos or btn_pay_now, findViewById returns null and these
        // listener calls throw, so the row layout must define both ids.
        mTextViewAddPhotos.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == itemView) {
            mCallback.onExpandClick(getLayoutPosition());
        } else if (v == mButtonPayNow) {
            mCallback.onPayNowClick(getLayoutPosition());
        } else if (v == mTextViewAddPhotos) {
            mCallback.onAddPhotosClick(getLayoutPosition());
        }
    }
}
