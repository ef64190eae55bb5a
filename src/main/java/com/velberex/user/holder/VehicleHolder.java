/*
 * Binds one vehicle row and reports both a short tap and a long press on the row to
 * VehicleCallback. These arrive as onVehicleClick and onVehicleLongClick, each with the row
 * position.
 */
package com.velberex.user.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velberex.user.R;
import com.velberex.user.callback.VehicleCallback;

public class VehicleHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
{
    public ImageView mImageViewVehicle;
    public TextView mTextViewType, mTextViewNumber, mTextViewModel;

    private VehicleCallback mCallback;

    public VehicleHolder(View itemView, VehicleCallback callback)
    {
        super(itemView);

        mImageViewVehicle = itemView.findViewById(R.id.img_vehicle);
        mTextViewType = itemView.findViewById(R.id.txt_type);
        mTextViewNumber = itemView.findViewById(R.id.txt_number);
        mTextViewModel = itemView.findViewById(R.id.txt_model);

        mCallback = callback;

        itemView.setOnClickListener(this);
        // The same holder is both listeners on itemView, so each handler checks the source view
        // against itemView.
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        if(view == itemView)
        {
            mCallback.onVehicleClick(getLayoutPosition());
        }
    }

    @Override
    public boolean onLongClick(View view)
    {
        if(view == itemView)
        {
            mCallback.onVehicleLongClick(getLayoutPosition());
            // Returning true consumes the long press, so Android does not also deliver a normal
            // click on release and onVehicleClick is not called after onVehicleLongClick.
            return true;
        }
        // Returning false for any other view leaves the event unhandled so it can continue.
        return false;
    }
}
