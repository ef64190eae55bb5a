/*
 * Shows a user's service orders in one list, with a different row layout for each order status.
 * getItemViewType passes an order's status straight through as the view type. onCreateViewHolder
 * then inflates the pending, accepted or ongoing layout for that type, and onBindViewHolder casts
 * the holder back and fills it from the order at that position. Each row holds a horizontal image
 * strip whose ImageAdapter reports taps back here, and those taps go on to the shared
 * OngoingServiceCallback. The list is kept by reference and read at each bind, so changes to it
 * appear only after the owner notifies the adapter.
 */
package com.velberex.user.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.velberex.user.R;
import com.velberex.user.callback.ImageCallback;
import com.velberex.user.callback.OngoingServiceCallback;
import com.velberex.user.holder.AcceptedServiceHolder;
import com.velberex.user.holder.OngoingServiceHolder;
import com.velberex.user.holder.PendingServiceHolder;
import com.velberex.user.model.ServiceOrder;

import java.util.List;
import java.util.Locale;

public class OngoingServiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ImageCallback {

    private Context mContext;
    /**
     * The same callback instance is handed to every holder created and also receives the forwarded
     * image taps.
     */
    private OngoingServiceCallback mCallback;
    private List<ServiceOrder> mServiceOrderList;

    /**
     * These constants must equal the status codes from ServiceOrder.getStatus, because
     * getItemViewType returns the status unchanged. For example, a status of 2 selects
     * TYPE_ACCEPTED and the accepted layout.
     */
    private static final int TYPE_PENDING = 1;
    private static final int TYPE_ACCEPTED = 2;
    private static final int TYPE_ONGOING = 3;

    public OngoingServiceAdapter(Context context, List<ServiceOrder> mServiceOrderList,
                                 OngoingServiceCallback mCallback) {
        this.mContext = context;
        this.mServiceOrderList = mServiceOrderList;
        this.mCallback = mCallback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Each case inflates with attachToRoot false, so RecyclerView can attach the row itself
        // when it places it.
        switch (viewType) {
            case TYPE_PENDING:
                return new PendingServiceHolder(inflater.inflate(R.layout.item_pending_service,
                        parent, false), mCallback);
            case TYPE_ACCEPTED:
                return new AcceptedServiceHolder(inflater.inflate(R.layout.item_accepted_service,
                        parent, false), mCallback);
            case TYPE_ONGOING:
                return new OngoingServiceHolder(inflater.inflate(R.layout.item_ongoing_service,
                        parent, false), mCallback);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The switch uses the holder's own view type, which matched the class built in
        // onCreateViewHolder. Each cast holds only while the two switches stay in step.
        switch (holder.getItemViewType()) {
            case TYPE_PENDING:
                bindPendingOrderViewHolder((PendingServiceHolder) holder, position);
                break;
            case TYPE_ACCEPTED:
                bindAcceptedOrderViewHolder((AcceptedServiceHolder) holder, position);
                break;
            case TYPE_ONGOING:
                bindOngoingOrderViewHolder((OngoingServiceHolder) holder, position);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Because the status is the view type, only rows with the same status share recycled
        // holders.
        return mServiceOrderList.get(position).getStatus();
    }

    @Override
    public int getItemCount() {
        return mServiceOrderList.size();
    }

    /**
     * The detail section's visibility is set in both branches because a recycled holder may still
     * show the previous order's expanded state.
     */
    private void bindPendingOrderViewHolder(PendingServiceHolder holder, int position) {
        ServiceOrder servicePending = mServiceOrderList.get(position);
        holder.mTextViewCategory.setText(servicePending.getTaggedObject().getTaggedService()
                .getService().getCategory().getName());
        holder.mTextViewSubCategory.setText(servicePending.getTaggedObject().getTaggedService()
                .getService().getName());
        holder.mTextViewVehicle.setText(servicePending.getVehicle().getNumber());
        holder.mTextViewName.setText(servicePending.getUser().getFirstName());
        holder.mTextViewModel.setText(servicePending.getVehicle().getModelCapacity());
        if (servicePending.isExpand()) {
            holder.mLayoutDetail.setVisibility(View.VISIBLE);
        } else {
            holder.mLayoutDetail.setVisibility(View.GONE);
        }
        // Glide loads the picture asynchronously, and loading into a reused view replaces the
        // request bound to it earlier.
        Glide.with(mContext).load(servicePending.getUser().getUserProfile().getProfilePic())
                .into(holder.mImageViewProfile);
        holder.mTextViewAddress.setText(servicePending.getAddress());
        // Cost and booking id are formatted with the device locale through string resources.
        holder.mTextViewPrice.setText(String.format(Locale.getDefault(),
                mContext.getString(R.string.format_cost), servicePending.getCost()));
        holder.mTextViewAdditionalInfo.setText(servicePending.getDesc());
        holder.mTextViewBookingId.setText(String.format(Locale.getDefault(),
                mContext.getString(R.string.format_booking_id), servicePending.getId()));
        holder.mTextViewDate.setText(servicePending.getCreatedOn());
        // The icon is chosen by the id at the end of the model, brand, vehicle chain. An id of 1
        // shows ic_cab, and any other id shows ic_bike.
        if (servicePending.getVehicle().getModel().getBrand().getVehicle().getId() == 1) {
            holder.mImageViewVehicle.setImageResource(R.drawable.ic_cab);
        } else {
            holder.mImageViewVehicle.setImageResource(R.drawable.ic_bike);
        }
        // A new horizontal layout manager and ImageAdapter are set on every bind, so the strip
        // always shows this order's images. The order id passed to the adapter lets a tap be
        // traced back to its order.
        holder.mViewImages.setLayoutManager(new LinearLayoutManager(mContext,
                LinearLayoutManager.HORIZONTAL, false));
        holder.mViewImages.setAdapter(new ImageAdapter(mContext,
                servicePending.getImageList(), this, servicePending.getId()));
    }

    /**
     * Binds the same fields as a pending row, plus the OTP line that only the accepted layout has.
     */
    private void bindAcceptedOrderViewHolder(AcceptedServiceHolder holder, int position) {
        ServiceOrder serviceAccepted = mServiceOrderList.get(position);
        holder.mTextViewCategory.setText(serviceAccepted.getTaggedObject().getTaggedService()
                .getService().getCategory().getName());
        holder.mTextViewSubCategory.setText(serviceAccepted.getTaggedObject().getTaggedService()
                .getService().getName());
        holder.mTextViewVehicle.setText(serviceAccepted.getVehicle().getNumber());
        holder.mTextViewName.setText(serviceAccepted.getUser().getFirstName());
        holder.mTextViewModel.setText(serviceAccepted.getVehicle().getModelCapacity());
        if (serviceAccepted.isExpand()) {
            holder.mLayoutDetail.setVisibility(View.VISIBLE);
        } else {
            holder.mLayoutDetail.setVisibility(View.GONE);
        }
        Glide.with(mContext).load(serviceAccepted.getUser().getUserProfile().getProfilePic())
                .into(holder.mImageViewProfile);
        holder.mTextViewOtp.setText(String.format(Locale.getDefault(),
                mContext.getString(R.string.format_otp), serviceAccepted.getOtp()));
        holder.mTextViewAddress.setText(serviceAccepted.getAddress());
        holder.mTextViewPrice.setText(String.format(Locale.getDefault(),
                mContext.getString(R.string.format_cost), serviceAccepted.getCost()));
        holder.mTextViewAdditionalInfo.setText(serviceAccepted.getDesc());
        holder.mTextViewBookingId.setText(String.format(Locale.getDefault(),
                mContext.getString(R.string.format_booking_id), serviceAccepted.getId()));
        holder.mTextViewDate.setText(serviceAccepted.getCreatedOn());
        if (serviceAccepted.getVehicle().getModel().getBrand().getVehicle().getId() == 1) {
            holder.mImageViewVehicle.setImageResource(R.drawable.ic_cab);
        } else {
            holder.mImageViewVehicle.setImageResource(R.drawable.ic_bike);
        }
        holder.mViewImages.setLayoutManager(new LinearLayoutManager(mContext,
                LinearLayoutManager.HORIZONTAL, false));
        holder.mViewImages.setAdapter(new ImageAdapter(mContext,
                serviceAccepted.getImageList(), this, serviceAccepted.getId()));
    }

    /**
     * Binds the common fields and adds a paid label and payment controls, which only the ongoing
     * layout has.
     */
    private void bindOngoingOrderViewHolder(OngoingServiceHolder holder, int position) {
        ServiceOrder serviceOngoing = mServiceOrderList.get(position);
        holder.mTextViewCategory.setText(serviceOngoing.getTaggedObject().getTaggedService()
                .getService().getCategory().getName());
        holder.mTextViewSubCategory.setText(serviceOngoing.getTaggedObject().getTaggedService()
                .getService().getName());
        holder.mTextViewVehicle.setText(serviceOngoing.getVehicle().getNumber());
        holder.mTextViewName.setText(serviceOngoing.getUser().getFirstName());
        holder.mTextViewModel.setText(serviceOngoing.getVehicle().getModelCapacity());
        if (serviceOngoing.isExpand()) {
            holder.mLayoutDetail.setVisibility(View.VISIBLE);
        } else {
            holder.mLayoutDetail.setVisibility(View.GONE);
        }
        Glide.with(mContext).load(serviceOngoing.getUser().getUserProfile().getProfilePic())
                .into(holder.mImageViewProfile);
        holder.mTextViewAddress.setText(serviceOngoing.getAddress());
        holder.mTextViewPrice.setText(String.format(Locale.getDefault(),
                mContext.getString(R.string.format_cost), serviceOngoing.getCost()));
        holder.mTextViewAdditionalInfo.setText(serviceOngoing.getDesc());
        holder.mTextViewBookingId.setText(String.format(Locale.getDefault(),
                mContext.getString(R.string.format_booking_id), serviceOngoing.getId()));
        holder.mTextViewDate.setText(serviceOngoing.getCreatedOn());
        if (serviceOngoing.getVehicle().getModel().getBrand().getVehicle().getId() == 1) {
            holder.mImageViewVehicle.setImageResource(R.drawable.ic_cab);
        } else {
            holder.mImageViewVehicle.setImageResource(R.drawable.ic_bike);
        }
        holder.mTextViewPaid.setVisibility(serviceOngoing.isPaid() ? View.VISIBLE : View.GONE);
        // The progress bar and Pay Now button appear only when the order is unpaid and payment is
        // enabled, and then only one of them is visible. With isPaid false, isPaymentEnabled true
        // and isLoading false, the button shows and the bar is hidden. Every other combination
        // hides both.
        if (!serviceOngoing.isPaid() && serviceOngoing.isPaymentEnabled()) {
            if (serviceOngoing.isLoading()) {
                holder.mProgressBar.setVisibility(View.VISIBLE);
                holder.mButtonPayNow.setVisibility(View.GONE);
            } else {
                holder.mProgressBar.setVisibility(View.GONE);
                holder.mButtonPayNow.setVisibility(View.VISIBLE);
            }
        } else {
            holder.mProgressBar.setVisibility(View.GONE);
            holder.mButtonPayNow.setVisibility(View.GONE);
        }
        holder.mViewImages.setLayoutManager(new LinearLayoutManager(mContext,
                LinearLayoutManager.HORIZONTAL, false));
        holder.mViewImages.setAdapter(new ImageAdapter(mContext,
                serviceOngoing.getImageList(), this, serviceOngoing.getId()));
    }

    /**
     * Each row's ImageAdapter calls this method, and it forwards the call unchanged. The callback
     * therefore receives the order id together with the tapped image's position in that order's
     * image list.
     */
    @Override
    public void onImageClick(int orderId, int imagePosition) {
        mCallback.onImageClick(orderId, imagePosition);
    }
}
