/*
 * Caches the views of a cancelled booking row: category, vehicle, provider, address, price, date,
 * order id, a detail layout and a nested image list. It reuses CompletedServiceCallback but calls
 * only its onExpandClick, because the whole row is the single registered click source. All lookups
 * happen once in the constructor. Binding code fills the public fields afterward, and onClick
 * forwards the row's layout position.
 */
package com.velberex.user.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velberex.user.R;
import com.velberex.user.callback.CompletedServiceCallback;

import de.hdodenhof.circleimageview.CircleImageView;

public class CancelledServiceHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView mTextViewCategory, mTextViewSubCategory, mTextViewVehicle, mTextViewName, mTextViewModel, mTextViewAddress, mTextViewPrice, mTextViewAdditionalInfo, mTextViewDate,mTextViewOrderId;
    public ImageView mImageViewVehicle;
    public CircleImageView mImageViewProfile;
    public LinearLayout mLayoutDetail;
    /**
     * A nested list for the booking's pictures inside this row. A RecyclerView shows nothing until
     * an adapter and a layout manager are set on it, and this holder does not set them.
     */
    public RecyclerView mViewImages;
    private CompletedServiceCallback mCallback;

    public CancelledServiceHolder(View itemView, CompletedServiceCallback callback) {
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
        mViewImages = itemView.findViewById(R.id.images);

        mTextViewOrderId = itemView.findViewById(R.id.order_id);

        mCallback = callback;
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == itemView) {
            mCallback.onExpandClick(getLayoutPosition());
        }
    }
}
