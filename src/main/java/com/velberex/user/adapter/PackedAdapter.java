/*
 * Binds Packed orders into item_order rows showing the product image and name, order id, line
 * total, quantity and order date. A cancel control appears only for orders still in an early
 * status. The PackedFragment passed in becomes the callback of every OrderHolder, so actions in a
 * row reach that fragment.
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
import com.velberex.user.fragment.PackedFragment;
import com.velberex.user.holder.OrderHolder;
import com.velberex.user.model.Packed;

import java.util.List;
import java.util.Locale;

public class PackedAdapter extends RecyclerView.Adapter<OrderHolder> {

    private Context mContext;
    private String userToken;
    private MyPreference mPreference;
    private PackedFragment mCallback;
    private List<Packed> mOrderList;

    public PackedAdapter(Context context, String userToken, List<Packed> mOrderList,
                         PackedFragment mCallback) {
        this.mContext = context;
        this.userToken = userToken;
        this.mOrderList = mOrderList;
        this.mCallback = mCallback;
    }

    @NonNull
    @Override
    public OrderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OrderHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_order, parent, false), mCallback);
    }

    @Override
    public void onBindViewHolder(OrderHolder holder, int position) {
        Packed myOrder = mOrderList.get(position);
        Glide.with(mContext).load(myOrder.getProduct().getImage())
                .into(holder.mImageViewProduct);
        holder.mTextViewProduct.setText(myOrder.getProduct().getProductInner().getName());
        holder.mTextViewOrderId.setText(String.format(Locale.getDefault(),
                mContext.getString(R.string.format_order_id), myOrder.getId()));
        // The price shown is the line total, not the unit price. For example, an actual price of
        // 250 with quantity 3 displays 750.
        holder.mTextViewPrice.setText(String.format(Locale.getDefault(),
                mContext.getString(R.string.format_price), myOrder.getProduct()
                        .getActualPrice() * myOrder.getQuantity()));
        // The quantity both selects the plural form and fills the placeholder, so 1 and 4 can
        // produce differently worded texts.
        holder.mTextViewQuantity.setText(mContext.getResources().getQuantityString(R.plurals.format_items,
                myOrder.getQuantity(), myOrder.getQuantity()));
        holder.mTextViewOrderedOn.setText(myOrder.getCreatedOn());
        String myOrderStatus = myOrder.getStatus().getName();
        // The cancel control shows only when the status name exactly equals New, Accepted or
        // Pending. contentEquals is case-sensitive, so "new" or any other name hides it.
        if (myOrderStatus.contentEquals("New") ||
                myOrderStatus.contentEquals("Accepted") ||
                myOrderStatus.contentEquals("Pending")) {
            holder.mOrderCancel.setVisibility(View.VISIBLE);
        } else {
            holder.mOrderCancel.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mOrderList.size();
    }
}
