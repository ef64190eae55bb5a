/*
 * Shows one picture of an order and reports a tap to ImageCallback with both an order id and the
 * picture's layout position.
 */
package com.velberex.user.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.velberex.user.R;
import com.velberex.user.callback.ImageCallback;

public class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ImageView mImageViewOrder;
    private ImageCallback mCallback;
    /**
     * Fixed at construction and sent with every click, so each click from this holder names the
     * same order for the whole life of the holder.
     */
    private int mOrderId;

    public ImageHolder(View itemView, ImageCallback callback, int orderId) {
        super(itemView);
        mImageViewOrder = itemView.findViewById(R.id.img_order);
        mCallback = callback;
        mOrderId = orderId;
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == itemView) {
            mCallback.onImageClick(mOrderId, getLayoutPosition());
        }
    }
}
