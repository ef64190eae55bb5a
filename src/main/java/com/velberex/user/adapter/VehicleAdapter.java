/*
 * Lists the user's vehicles in a RecyclerView, where a vehicle being updated or removed shows a
 * progress row in place of its details. The view type comes from each vehicle's flags in
 * getItemViewType. onCreateViewHolder then inflates the matching layout and holder, and
 * onBindViewHolder dispatches on the holder's type to one of three bind helpers. The holder casts
 * there rely on those three methods using the same type constants.
 */
package com.velberex.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velberex.user.R;
import com.velberex.user.callback.VehicleCallback;
import com.velberex.user.holder.ProgressHolder;
import com.velberex.user.holder.VehicleHolder;
import com.velberex.user.model.MyVehicle;

import java.util.List;

public class VehicleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_VEHICLE = 1;
    private static final int TYPE_UPDATING = 2;
    private static final int TYPE_DELETING = 3;

    private Context mContext;
    private VehicleCallback mCallback;
    private List<MyVehicle> mMyVehicleList;

    public VehicleAdapter(Context mContext,
                          List<MyVehicle> mMyVehicleList,
                          VehicleCallback mCallback) {
        this.mContext = mContext;
        this.mMyVehicleList = mMyVehicleList;
        this.mCallback = mCallback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        switch (viewType) {
            case TYPE_VEHICLE:
                view = inflater.inflate(R.layout.item_vehicle, parent, false);
                return new VehicleHolder(view, mCallback);
            // Updating and deleting rows share the progress layout and holder; only the text set
            // while binding differs.
            case TYPE_UPDATING:
                view = inflater.inflate(R.layout.item_progress, parent, false);
                return new ProgressHolder(view);
            case TYPE_DELETING:
                view = inflater.inflate(R.layout.item_progress, parent, false);
                return new ProgressHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_VEHICLE:
                bindVehicleViewHolder((VehicleHolder) holder, position);
                break;
            case TYPE_UPDATING:
                bindUpdatingViewHolder((ProgressHolder) holder);
                break;
            case TYPE_DELETING:
                bindDeletingViewHolder((ProgressHolder) holder);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Updating is checked before deleting, so a vehicle with both flags set shows the updating
        // text. Flipping a flag changes the row's type, so the adapter must be notified for that
        // position before it creates a new holder.
        MyVehicle myVehicle = mMyVehicleList.get(position);

        if (myVehicle.isUpdating())
            return TYPE_UPDATING;
        else if (myVehicle.isDeleting())
            return TYPE_DELETING;
        else
            return TYPE_VEHICLE;
    }

    @Override
    public int getItemCount() {
        return mMyVehicleList.size();
    }

    private void bindVehicleViewHolder(VehicleHolder holder, int position) {
        MyVehicle myVehicle = mMyVehicleList.get(position);

        // A vehicle kind with id 1 gets the cab icon and any other id gets the bike icon. The
        // model, brand and kind must all be present.
        if (myVehicle.getModel().getBrand().getVehicle().getId() == 1)
            holder.mImageViewVehicle.setImageResource(R.drawable.ic_cab);
        else
            holder.mImageViewVehicle.setImageResource(R.drawable.ic_bike);

        // The type text comes from the model's capacity name, not from the vehicle kind used for
        // the icon.
        holder.mTextViewType.setText(myVehicle.getModel().getCapacity().getName());
        holder.mTextViewNumber.setText(myVehicle.getNumber());
        holder.mTextViewModel.setText(myVehicle.getModel().getName());
    }

    private void bindUpdatingViewHolder(ProgressHolder holder) {
        holder.mTextViewProgress.setText(mContext.getString(R.string.txt_updating_vehicle));
    }

    private void bindDeletingViewHolder(ProgressHolder holder) {
        holder.mTextViewProgress.setText(mContext.getString(R.string.txt_removing_vehicle));
    }

}
