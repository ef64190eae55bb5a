/*
 * Fills the cancelled-orders list through the shared OrderHolder and item_order layout. Each row
 * shows the product image, product name, order id, total price, item count and order date, and the
 * cancel control is hidden unless the order status is still open. The CancelledFragment is passed
 * to each holder as its click handler.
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
import com.velberex.user.fragment.CancelledFragment;
import com.velberex.user.holder.OrderHolder;
import com.velberex.user.model.Cancelled;

import java.util.List;
import java.util.Locale;

public class CancelledAdapter extends RecyclerView.Adapter<OrderHolder> {

    private Context mContext;

    private List<Cancelled> mOrderList;
    private CancelledFragment mCallback;

    private String userToken;

    private MyPreference mPreference;


    public CancelledAdapter(Context context, String token, List<Cancelled> orderList, CancelledFragment callback) {
        mContext = context;
        userToken = token;
        mOrderList = orderList;
        mCallback = callback;
    }

    @NonNull
    @Override
    public OrderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OrderHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_order, parent, false), mCallback);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderHolder holder, int position) {

        Cancelled order = mOrderList.get(position);

        Glide.with(mContext)
                .load(order.getProduct().getImage())
                .into(holder.mImageViewProduct);

        holder.mTextViewProduct.setText(
                order.getProduct().getProductInner().getName());

        // The default locale controls how digits are formatted in the order id.
        holder.mTextViewOrderId.setText(
                String.format(Locale.getDefault(), mContext.getString(R.string.format_order_id),
                        order.getId()));

        // The total is the unit price times the quantity, so 250 × 3 gives 750, formatted through
        // format_price.
        holder.mTextViewPrice.setText(
                String.format(Locale.getDefault(), mContext.getString(R.string.format_price),
                        (order.getProduct().getActualPrice() * order.getQuantity())));

        // The quantity is used twice: once to choose the plural form and once as the number in the
        // text, so 1 and 4 give different wordings.
        holder.mTextViewQuantity.setText(
                mContext.getResources().getQuantityString(R.plurals.format_items,
                        order.getQuantity(), order.getQuantity()));

        holder.mTextViewOrderedOn.setText(order.getCreatedOn());

        // Only orders that are still open can be cancelled
        String status = order.getStatus().getName();
        // contentEquals makes an exact, case-sensitive match, so any status other than "New",
        // "Accepted" or "Pending" hides the cancel control, and those three show it again on a
        // reused row.
        if (!status.contentEquals("New") && !status.contentEquals("Accepted") && !status.contentEquals("Pending")) {
            holder.mOrderCancel.setVisibility(View.GONE);
        } else {
            holder.mOrderCancel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mOrderList.size();
    }
}
