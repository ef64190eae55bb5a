/*
 * Shows a list of service orders, picking one of two row layouts for each order from its status
 * code and filling the row from the order's nested service, vehicle, user and image data.
 * getItemViewType returns the order's status itself. onCreateViewHolder builds a cancelled or
 * completed holder for that value, and onBindViewHolder casts the holder back by the same value
 * and calls the matching bind method. Each row gets a nested horizontal list of the order's images
 * through ImageAdapter. That adapter reports taps to this adapter as an ImageCallback, and this
 * adapter passes them on to the shared callback.
 */
package com.velberex.user.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.velberex.user.R;
import com.velberex.user.callback.CompletedServiceCallback;
import com.velberex.user.callback.ImageCallback;
import com.velberex.user.holder.CancelledServiceHolder;
import com.velberex.user.holder.CompletedServiceHolder;
import com.velberex.user.model.ServiceOrder;

import java.util.List;
import java.util.Locale;

public class CompletedServiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ImageCallback {

    /**
     * These constants are compared with ServiceOrder.getStatus(), which serves directly as the
     * view type: a status of 5 selects the completed row and 4 selects the cancelled row.
     */
    private static final int TYPE_COMPLETED = 5;
    private static final int TYPE_CANCELLED = 4;

    /**
     * Positions index straight into this list, which is kept as passed in rather than copied.
     */
    private List<ServiceOrder> mServiceOrderList;

    /**
     * Used for Glide loads, string resources and the nested image adapters.
     */
    private Context mContext;

    /**
     * Handed to both holder kinds, and it also receives the image taps forwarded by onImageClick.
     */
    private CompletedServiceCallback mCallback;

    public CompletedServiceAdapter(Context context, List<ServiceOrder> serviceOrderList, CompletedServiceCallback callback) {

        mContext = context;
        mServiceOrderList = serviceOrderList;
        mCallback = callback;
    }

    @Override
    @SuppressWarnings({"NullableProblems", "ConstantConditions"})
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // viewType comes from getItemViewType, so it is the order's status; only the two status
        // constants get a holder.
        switch (viewType) {

            case TYPE_CANCELLED:

                return new CancelledServiceHolder(
                        inflater.inflate(R.layout.item_cancelled_service, parent, false),
                        mCallback);

            case TYPE_COMPLETED:

                return new CompletedServiceHolder(
                        inflater.inflate(R.layout.item_completed_service, parent, false),
                        mCallback);

            default:

                return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Uses the type recorded on the holder, so each cast below matches the class that
        // onCreateViewHolder created for that type.
        switch (holder.getItemViewType()) {

            case TYPE_CANCELLED:

                bindCancelledOrderViewHolder((CancelledServiceHolder) holder, position);

                break;

            case TYPE_COMPLETED:

                bindCompletedOrderViewHolder((CompletedServiceHolder) holder, position);

                break;
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Because the raw status is the view type, RecyclerView keeps separate recycled pools for
        // cancelled and completed rows.
        return mServiceOrderList.get(position).getStatus();
    }

    @Override
    public int getItemCount() {

        return mServiceOrderList.size();
    }

    /**
     * The bind methods pass this adapter to each ImageAdapter, which calls back with the order id
     * it was built with; the tap is forwarded unchanged.
     */
    @Override
    public void onImageClick(int orderId, int imagePosition) {

        mCallback.onImageClick(orderId, imagePosition);
    }

    /**
     * Fills a cancelled row with the same fields as a completed row, but without the rating
     * controls.
     */
    private void bindCancelledOrderViewHolder(@NonNull CancelledServiceHolder holder, int position) {

        ServiceOrder serviceOrder = mServiceOrderList.get(position);

        // The chain assumes every level from the tagged object down to the category is present.
        holder.mTextViewCategory.setText(serviceOrder.getTaggedObject().getTaggedService().getService().getCategory().getName());
        holder.mTextViewSubCategory.setText(serviceOrder.getTaggedObject().getTaggedService().getService().getName());

        holder.mTextViewVehicle.setText(serviceOrder.getVehicle().getNumber());
        holder.mTextViewName.setText(serviceOrder.getUser().getFirstName());
        holder.mTextViewModel.setText(serviceOrder.getVehicle().getModelCapacity());

        // The expanded state lives on the model, not the view, so a recycled row shows the detail
        // section only for orders whose flag is set.
        holder.mLayoutDetail.setVisibility(serviceOrder.isExpand() ? View.VISIBLE : View.GONE);

        holder.mTextViewOrderId.setText(String.format(Locale.getDefault(), mContext.getString(R.string.format_order_id), serviceOrder.getId()));

        // Glide replaces any earlier load into the same ImageView, so a recycled row does not keep
        // the previous order's picture.
        Glide.with(mContext)
                .load(serviceOrder.getUser().getUserProfile().getProfilePic())
                .into(holder.mImageViewProfile);

        holder.mTextViewAddress.setText(serviceOrder.getAddress());
        holder.mTextViewPrice.setText(String.format(Locale.getDefault(), mContext.getString(R.string.format_cost), serviceOrder.getCost()));
        holder.mTextViewAdditionalInfo.setText(serviceOrder.getDesc());
        holder.mTextViewDate.setText(serviceOrder.getCreatedOn());

        // A vehicle type id of 1 shows the cab icon; every other id shows the bike icon.
        if (serviceOrder.getVehicle().getModel().getBrand().getVehicle().getId() == 1)
            holder.mImageViewVehicle.setImageResource(R.drawable.ic_cab);
        else
            holder.mImageViewVehicle.setImageResource(R.drawable.ic_bike);

        // A fresh layout manager and ImageAdapter are set on every bind, because a recycled holder
        // may come from another order and the image adapter carries that order's id for taps.
        holder.mViewImages.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        holder.mViewImages.setAdapter(new ImageAdapter(mContext, serviceOrder.getImageList(), this, serviceOrder.getId()));
    }

    /**
     * Fills a completed row. Besides the shared fields, it shows either the stored rating or a
     * rate button.
     */
    private void bindCompletedOrderViewHolder(@NonNull CompletedServiceHolder holder, int position) {

        ServiceOrder serviceOrder = mServiceOrderList.get(position);

        holder.mTextViewCategory.setText(serviceOrder.getTaggedObject().getTaggedService().getService().getCategory().getName());
        holder.mTextViewSubCategory.setText(serviceOrder.getTaggedObject().getTaggedService().getService().getName());

        holder.mTextViewVehicle.setText(serviceOrder.getVehicle().getNumber());
        holder.mTextViewName.setText(serviceOrder.getUser().getFirstName());
        holder.mTextViewModel.setText(serviceOrder.getVehicle().getModelCapacity());

        holder.mTextViewOrderId.setText(String.format(Locale.getDefault(), mContext.getString(R.string.format_order_id), serviceOrder.getId()));

        holder.mLayoutDetail.setVisibility(serviceOrder.isExpand() ? View.VISIBLE : View.GONE);

        Glide.with(mContext)
                .load(serviceOrder.getUser().getUserProfile().getProfilePic())
                .into(holder.mImageViewProfile);

        // With no rating object, the bar is hidden and the button is offered; otherwise the stored
        // value is shown. Both visibilities are set in each branch so that a recycled row does not
        // keep another order's state.
        if (serviceOrder.getRating() == null) {

            holder.mRatingBar.setVisibility(View.GONE);

            holder.mButtonRateNow.setVisibility(View.VISIBLE);
        }
        else {

            holder.mRatingBar.setVisibility(View.VISIBLE);

            holder.mButtonRateNow.setVisibility(View.GONE);

            holder.mRatingBar.setRating(serviceOrder.getRating().getRating());
        }

        holder.mTextViewAddress.setText(serviceOrder.getAddress());
        holder.mTextViewPrice.setText(String.format(Locale.getDefault(), mContext.getString(R.string.format_cost), serviceOrder.getCost()));
        holder.mTextViewAdditionalInfo.setText(serviceOrder.getDesc());
        holder.mTextViewDate.setText(serviceOrder.getCreatedOn());

        if (serviceOrder.getVehicle().getModel().getBrand().getVehicle().getId() == 1)
            holder.mImageViewVehicle.setImageResource(R.drawable.ic_cab);
        else
            holder.mImageViewVehicle.setImageResource(R.drawable.ic_bike);

        holder.mViewImages.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        holder.mViewImages.setAdapter(new ImageAdapter(mContext, serviceOrder.getImageList(), this, serviceOrder.getId()));
    }
}
