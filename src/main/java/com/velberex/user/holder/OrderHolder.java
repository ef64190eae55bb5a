/*
 * Holds the views of one order row and turns a tap anywhere on the row into an
 * OrderCallback.onOrderClick call that carries the row position. The public view fields are left
 * for the binding code to fill.
 */
package com.velberex.user.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velberex.user.R;
import com.velberex.user.callback.OrderCallback;

public class OrderHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    public ImageView mImageViewProduct;
    public TextView mTextViewProduct, mTextViewOrderId, mTextViewQuantity, mTextViewPrice, mTextViewOrderedOn, mOrderCancel;

    private OrderCallback mCallback;



    public OrderHolder(View itemView, OrderCallback callback)
    {
        super(itemView);

        mOrderCancel      = itemView.findViewById(R.id.cancel_order);
        mImageViewProduct = itemView.findViewById(R.id.img_product);
        mTextViewProduct  = itemView.findViewById(R.id.txt_product);
        mTextViewOrderId  = itemView.findViewById(R.id.txt_order_id);
        mTextViewQuantity = itemView.findViewById(R.id.txt_quantity);
        mTextViewPrice    = itemView.findViewById(R.id.txt_price);
        mTextViewOrderedOn = itemView.findViewById(R.id.txt_ordered_on);

        mCallback = callback;

        // Only the whole row is listened to, so onClick compares the source against itemView. The
        // callback is called without a null check, so it must be non-null.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        if(view == itemView)
        {
            // getLayoutPosition gives the row index as of the last layout pass, which can lag the
            // adapter position while changes are pending.
            mCallback.onOrderClick(getLayoutPosition());
        }
    }

}
