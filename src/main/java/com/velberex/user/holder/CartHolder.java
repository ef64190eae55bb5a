package com.velberex.user.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velberex.user.R;
import com.velberex.user.callback.CartCallback;

/**
 * Shows one cart line (product image, name, quantity and cost) and maps four tappable images to
 * four CartCallback methods. The constructor finds the views and registers this holder on each
 * image. onClick matches the clicked view by reference and passes the current layout position,
 * leaving quantity changes and deletion to the callback.
 */
public class CartHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ImageView mImageViewProduct, mImageViewMinus, mImageViewPlus, mImageViewDelete;
    public TextView mTextViewProduct, mTextViewQuantity, mTextViewCost;
    private CartCallback mCallback;

    public CartHolder(View itemView, CartCallback callback) {
        super(itemView);
        mImageViewProduct = itemView.findViewById(R.id.img_product);
        mImageViewMinus = itemView.findViewById(R.id.img_minus);
        mImageViewPlus = itemView.findViewById(R.id.img_plus);
        mImageViewDelete = itemView.findViewById(R.id.img_delete);
        mTextViewProduct = itemView.findViewById(R.id.txt_product);
        mTextViewQuantity = itemView.findViewById(R.id.txt_quantity);
        mTextViewCost = itemView.findViewById(R.id.txt_cost);
        mCallback = callback;

        // Only these four images produce callbacks. The row itself has no listener, so taps on the
        // text fields do nothing here.
        mImageViewProduct.setOnClickListener(this);
        mImageViewMinus.setOnClickListener(this);
        mImageViewPlus.setOnClickListener(this);
        mImageViewDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mImageViewProduct) {
            mCallback.onProductClick(getLayoutPosition());
        } else if (v == mImageViewMinus) {
            mCallback.onMinusClick(getLayoutPosition());
        } else if (v == mImageViewPlus) {
            mCallback.onPlusClick(getLayoutPosition());
        } else if (v == mImageViewDelete) {
            mCallback.onDeleteClick(getLayoutPosition());
        }
    }
}
