/*
 * Lists a user's shipped orders in a RecyclerView using the shared order item layout and holder,
 * with the shipped fragment passed as the holder's callback. Binding shows the product image and
 * name, order id, line total, item count and order date, then shows or hides the cancel control
 * based on the order's status name. The list passed to the constructor is read directly, without
 * copying.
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
import com.velberex.user.fragment.ShippedFragment;
import com.velberex.user.holder.OrderHolder;
import com.velberex.user.model.Shipped;

import java.util.List;
import java.util.Locale;

public class ShippedAdapter extends RecyclerView.Adapter<OrderHolder> {

    private Context mContext;
    private ShippedFragment mCallback;
    private String userToken;

    private MyPreference preference;

    private List<Shipped> mOrderList;

    public ShippedAdapter(Context context,
                          String userToken,
                          List<Shipped> orderList,
                          ShippedFragment callback) {
        this.mContext = context;
        this.userToken = userToken;
        this.mOrderList = orderList;
        this.mCallback = callback;
    }

    @NonNull
    @Override
    public OrderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_order, parent, false);
        return new OrderHolder(view, mCallback);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderHolder holder, int position) {
        final Shipped order = mOrderList.get(position);

        Glide.with(mContext)
                .load(order.getProduct().getImage())
                .into(holder.mImageViewProduct);

        holder.mTextViewProduct.setText(order.getProduct().getProductInner().getName());
        holder.mTextViewOrderId.setText(String.format(Locale.getDefault(),
                mContext.getString(R.string.format_order_id), order.getId()));
        // The price shown is the line total, the product's actual price times the ordered
        // quantity; a price of 250 with quantity 3 is formatted as 750.
        holder.mTextViewPrice.setText(String.format(Locale.getDefault(),
                mContext.getString(R.string.format_price), order.getProduct().getActualPrice() * order.getQuantity()));
        holder.mTextViewQuantity.setText(mContext.getResources().getQuantityString(R.plurals.format_items,
                order.getQuantity(), order.getQuantity()));
        holder.mTextViewOrderedOn.setText(order.getCreatedOn());

        // The status object must be present, and its name is matched exactly and case-sensitively,
        // so a status such as Shipped hides the cancel control. Both branches set visibility
        // because holders are reused, and a control hidden for one order would otherwise stay
        // hidden for the next.
        String status = order.getStatus().getName();

        // Only new, accepted or pending orders can still be cancelled
        if (!status.contentEquals("New") && !status.contentEquals("Accepted") && !status.contentEquals("Pending"))
            holder.mOrderCancel.setVisibility(View.GONE);
        else
            holder.mOrderCancel.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return mOrderList.size();
    }
}
