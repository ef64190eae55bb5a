/*
 * Caches the views of one row describing an accepted service booking and turns two kinds of tap
 * into callback calls that carry the row's position. The constructor looks up every child view
 * once by id, so binding code can fill the public fields without searching again. It then
 * registers this holder as the click listener on the whole row and on the add-photos text. onClick
 * tells the two sources apart by reference and forwards the layout position to
 * OngoingServiceCallback.
 */
package com.velberex.user.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velberex.user.R;
import com.velberex.user.callback.OngoingServiceCallback;

import de.hdodenhof.circleimageview.CircleImageView;

public class AcceptedServiceHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView mTextViewCategory, mTextViewSubCategory, mTextViewVehicle, mTextViewName, mTextViewModel, mTextViewOtp, mTextViewAddress, mTextViewPrice, mTextViewAdditionalInfo, mTextViewAddPhotos, mTextViewBookingId, mTextViewDate;
    public ImageView mImageViewVehicle;
    public CircleImageView mImageViewProfile;
    public LinearLayout mLayoutDetail;
    public RecyclerView mViewImages;
    /**
     * Receives every click. It must be non-null, or the first tap throws a NullPointerException.
     */
    private OngoingServiceCallback mCallback;

    public AcceptedServiceHolder(View itemView, OngoingServiceCallback callback) {
        super(itemView);
        mTextViewCategory = itemView.findViewById(R.id.txt_category);
        mTextViewSubCategory = itemView.findViewById(R.id.txt_sub_category);
        mTextViewVehicle = itemView.findViewById(R.id.txt_vehicle);
        mTextViewName = itemView.findViewById(R.id.txt_name);
        mTextViewModel = itemView.findViewById(R.id.txt_model);
        mTextViewOtp = itemView.findViewById(R.id.txt_otp);
        mTextViewAddress = itemView.findViewById(R.id.txt_address);
        mTextViewPrice = itemView.findViewById(R.id.txt_price);
        mTextViewAdditionalInfo = itemView.findViewById(R.id.txt_additional_info);
        mTextViewAddPhotos = itemView.findViewById(R.id.txt_add_photos);
        mTextViewBookingId = itemView.findViewById(R.id.txt_booking_id);
        mTextViewDate = itemView.findViewById(R.id.txt_date);
        mImageViewVehicle = itemView.findViewById(R.id.img_vehicle);
        mImageViewProfile = itemView.findViewById(R.id.img_profile);
        mLayoutDetail = itemView.findViewById(R.id.detail);
        mViewImages = itemView.findViewById(R.id.images);
        mCallback = callback;

        // The add-photos text has its own listener, so a tap on it is consumed there and does not
        // also reach the row; pressing it never triggers an expand.
        itemView.setOnClickListener(this);
        // If the inflated layout has no txt_add_photos, findViewById returns null and this call
        // throws, so the row layout must define that id.
        mTextViewAddPhotos.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == itemView) {
            mCallback.onExpandClick(getLayoutPosition());
        } else if (v == mTextViewAddPhotos) {
            mCallback.onAddPhotosClick(getLayoutPosition());
        }
    }
}
