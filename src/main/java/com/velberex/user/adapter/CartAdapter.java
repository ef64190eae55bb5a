/*
 * Binds cart entries to rows showing the product image, product name, quantity and line cost. The
 * CartCallback goes to each CartHolder, which handles the row's controls.
 */
package com.velberex.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.velberex.user.R;
import com.velberex.user.callback.CartCallback;
import com.velberex.user.holder.CartHolder;
import com.velberex.user.model.Cart;

import java.util.List;
import java.util.Locale;

public class CartAdapter extends RecyclerView.Adapter<CartHolder> {

    private Context mContext;
    private List<Cart> mCartList;

    private CartCallback mCallback;

    public CartAdapter(Context context, List<Cart> cartList,
                       CartCallback callback) {
        mContext = context;
        mCartList = cartList;
        mCallback = callback;
    }

    @Override
    public CartHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CartHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cart, parent, false), mCallback);
    }

    @Override
    public void onBindViewHolder(CartHolder holder, int position) {

        Cart cart = mCartList.get(position);

        Glide.with(mContext)
                .load(cart.getVendorProduct().getImage())
                .into(holder.mImageViewProduct);

        holder.mTextViewProduct.setText(cart.getVendorProduct().getProduct().getName());
        // String.valueOf is needed because setText(int) would treat the number as a string
        // resource id.
        holder.mTextViewQuantity.setText(String.valueOf(cart.getQuantity()));
        // The line cost is the unit actual price times the quantity, so 120 × 2 shows 240 through
        // format_price.
        holder.mTextViewCost.setText(
                String.format(Locale.getDefault(), mContext.getString(R.string.format_price),
                        (cart.getVendorProduct().getActualPrice() * cart.getQuantity())));
    }

    @Override
    public int getItemCount() {
        return mCartList.size();
    }
}
