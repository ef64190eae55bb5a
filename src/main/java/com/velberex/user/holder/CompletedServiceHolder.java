package com.velberex.user.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velberex.user.R;
import com.velberex.user.callback.CompletedServiceCallback;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Caches the views of a completed booking row, which has a rating bar and a rate-now button on top
 * of the fields the cancelled row holds. Two click sources are registered: the whole row, which
 * asks CompletedServiceCallback to expand, and the button, which asks it to start rating. onClick
 * tells them apart by reference and passes the row's layout position. Views are looked up once in
 * the constructor and exposed as public fields for binding code.
 */
public class CompletedServiceHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView mTextViewCategory, mTextViewSubCategory, mTextViewVehicle, mTextViewName, mTextViewModel, mTextViewAddress, mTextViewPrice, mTextViewAdditionalInfo, mTextViewDate,mTextViewOrderId;
    public ImageView mImageViewVehicle;
    public CircleImageView mImageViewProfile;
    public LinearLayout mLayoutDetail;
    /**
     * No listener is attached to the rating bar here, so changes made on it are not reported
     * through the callback.
     */
    public RatingBar mRatingBar;
    public Button mButtonRateNow;
    public RecyclerView mViewImages;
    private CompletedServiceCallback mCallback;

    public CompletedServiceHolder(View itemView, CompletedServiceCallback callback) {
        super(itemView);
        mTextViewCategory = itemView.findViewById(R.id.txt_category);
        mTextViewSubCategory = itemView.findViewById(R.id.txt_sub_category);
        mTextViewVehicle = itemView.findViewById(R.id.txt_vehicle);
        mTextViewName = itemView.findViewById(R.id.txt_name);
        mTextViewModel = itemView.findViewById(R.id.txt_model);
        mTextViewAddress = itemView.findViewById(R.id.txt_address);
        mTextViewPrice = itemView.findViewById(R.id.txt_price);
        mTextViewAdditionalInfo = itemView.findViewById(R.id.txt_additional_info);
        mTextViewDate = itemView.findViewById(R.id.txt_date);
        mImageViewVehicle = itemView.findViewById(R.id.img_vehicle);
        mImageViewProfile = itemView.findViewById(R.id.img_profile);
        mLayoutDetail = itemView.findViewById(R.id.detail);
        mRatingBar = itemView.findViewById(R.id.rating);
        mButtonRateNow = itemView.findViewById(R.id.btn_rate_now);
        mViewImages = itemView.findViewById(R.id.images);
        mTextViewOrderId = itemView.findViewById(R.id.order_id);
        mCallback = callback;

        itemView.setOnClickListener(this);
        // The button consumes its own taps, so pressing it triggers only onRateNowClick and never
        // also expands the row.
        mButtonRateNow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == itemView) {
            mCallback.onExpandClick(getLayoutPosition());
        } else if (v == mButtonRateNow) {
            mCallback.onRateNowClick(getLayoutPosition());
        }
    }
}
