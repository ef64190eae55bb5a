/*
 * Lists the user's product orders, one row per Delivered entry, showing the product image, name,
 * order id, total price, item count and date. The DeliveredFragment is given to every holder as
 * its callback. The bind step shows a cancel control only when the order's status name is one of
 * three listed names.
 */
package com.velberex.user.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.velberex.user.R;
import com.velberex.user.app.MyPreference;
import com.velberex.user.fragment.DeliveredFragment;
import com.velberex.user.holder.OrderHolder;
import com.velberex.user.model.Delivered;

import java.util.List;
import java.util.Locale;

public class DeliveredAdapter extends RecyclerView.Adapter<OrderHolder> {

    private Context mContext;

    private List<Delivered> mOrderList;
    private String userToken;

    private MyPreference mPreference;

    private DeliveredFragment mCallback;

    public DeliveredAdapter(Context context,String userToken, List<Delivered> orderList, DeliveredFragment callback)
    {

        mContext = context;
        this.userToken = userToken;
        mOrderList = orderList;
        mCallback = callback;
    }

    @Override
    @NonNull
    public OrderHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        return new OrderHolder(LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.item_order, viewGroup, false),
                mCallback);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderHolder holder, int i) {

        Delivered delivered = mOrderList.get(i);

        Glide.with(mContext)
                .load(delivered.getProduct().getImage())
                .into(holder.mImageViewProduct);

        holder.mTextViewProduct.setText(delivered.getProduct().getProductInner().getName());
        holder.mTextViewOrderId.setText(String.format(Locale.getDefault(), mContext.getString(R.string.format_order_id),
                delivered.getId()));
        // The total is the unit actual price times the quantity; for example, a price of 120 and a
        // quantity of 3 passes 360 to format_price.
        holder.mTextViewPrice.setText(String.format(Locale.getDefault(),mContext.getString(R.string.format_price),
                (delivered.getProduct().getActualPrice() * delivered.getQuantity())));
        // The quantity is passed twice, first to choose the plural form and then as the format
        // argument, so 1 yields the singular string and 3 the plural one.
        holder.mTextViewQuantity.setText(mContext.getResources().getQuantityString(R.plurals.format_items,
                delivered.getQuantity(),delivered.getQuantity()));
        holder.mTextViewOrderedOn.setText(delivered.getCreatedOn());

        // Only orders that are still open can be cancelled
        String status = delivered.getStatus().getName();
        // contentEquals matches the names exactly and case-sensitively; any other status name
        // hides the control, and setting it in both branches clears a recycled row.
        if(status.contentEquals("New") || status.contentEquals("Accepted") || status.contentEquals("Pending"))
            holder.mOrderCancel.setVisibility(View.VISIBLE);
        else
            holder.mOrderCancel.setVisibility(View.GONE);

    }

    @Override
    public int getItemCount() {

        return mOrderList.size();
    }
}
