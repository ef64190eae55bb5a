/*
 * Binds the many views of one pending service booking row and routes four different taps to
 * OngoingServiceCallback, each with the row position: the row itself to expand, the cancel text,
 * the call-now button and the add-photos text. One holder instance is the listener for all four
 * views. onClick tells them apart by comparing the clicked view against the stored references, so
 * each view must be assigned before its listener is registered.
 */
package com.velberex.user.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velberex.user.R;
import com.velberex.user.callback.OngoingServiceCallback;

import de.hdodenhof.circleimageview.CircleImageView;

public class PendingServiceHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    public TextView mTextViewCategory, mTextViewSubCategory, mTextViewVehicle, mTextViewName,
            mTextViewModel, mTextViewAddress, mTextViewPrice, mTextViewAdditionalInfo,
            mTextViewAddPhotos, mTextViewBookingId, mTextViewDate, mTextViewCancel;

    public ImageView mImageViewVehicle;

    public CircleImageView mImageViewProfile;

    /**
     * Exposed for binding code; this holder never changes its visibility itself.
     */
    public LinearLayout mLayoutDetail;

    public Button mButtonCallNow;

    /**
     * Nested list for this row's images; its adapter and layout manager are not set here.
     */
    public RecyclerView mViewImages;

    private OngoingServiceCallback mCallback;

    public PendingServiceHolder(final View itemView, OngoingServiceCallback callback)
    {
        super(itemView);


        mTextViewCategory       = itemView.findViewById(R.id.txt_category);
        mTextViewSubCategory    = itemView.findViewById(R.id.txt_sub_category);
        mTextViewCancel         = itemView.findViewById(R.id.txt_cancel);

        mTextViewVehicle        = itemView.findViewById(R.id.txt_vehicle);
        mTextViewName           = itemView.findViewById(R.id.txt_name);
        mTextViewModel          = itemView.findViewById(R.id.txt_model);
        mTextViewAddress        = itemView.findViewById(R.id.txt_address);

        mTextViewPrice          = itemView.findViewById(R.id.txt_price);
        mTextViewAdditionalInfo = itemView.findViewById(R.id.txt_additional_info);
        mTextViewAddPhotos      = itemView.findViewById(R.id.txt_add_photos);
        mTextViewBookingId      = itemView.findViewById(R.id.txt_booking_id);
        mTextViewDate           = itemView.findViewById(R.id.txt_date);
        mImageViewVehicle       = itemView.findViewById(R.id.img_vehicle);
        mImageViewProfile       = itemView.findViewById(R.id.img_profile);
        mLayoutDetail           = itemView.findViewById(R.id.detail);
        mButtonCallNow          = itemView.findViewById(R.id.btn_call_now);
        mViewImages             = itemView.findViewById(R.id.images);

        mCallback = callback;

        // Registering on itemView and on child views means a tap on cancel, call-now or add-photos
        // is delivered to the child rather than the row, so it does not also trigger
        // onExpandClick.
        itemView.setOnClickListener(this);
        mTextViewCancel.setOnClickListener(this);
        mButtonCallNow.setOnClickListener(this);
        mTextViewAddPhotos.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // The four views are distinct, so at most one branch fires per tap.
        if(view == itemView)
        {
            mCallback.onExpandClick(getLayoutPosition());
        }

        else if(view == mTextViewCancel)
        {
            mCallback.onCancelClick(getLayoutPosition());
        }

        else if(view == mButtonCallNow)
        {
            mCallback.onCallNowClick(getLayoutPosition());
        }

        else if(view == mTextViewAddPhotos)
        {
            mCallback.onAddPhotosClick(getLayoutPosition());
        }
    }

}
