/*
 * Binds a vendor name and price for one row and reports a tap anywhere on the row to
 * ProductVendorCallback.onProductVendor with the row position.
 */
package com.velberex.user.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velberex.user.R;
import com.velberex.user.callback.ProductVendorCallback;

public class ProductVendorHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    public TextView mTextViewVendor, mTextViewPrice;

    private ProductVendorCallback mCallback;

    public ProductVendorHolder(View itemView, ProductVendorCallback callback)
    {
        super(itemView);

        mTextViewVendor = itemView.findViewById(R.id.txt_vendor);
        mTextViewPrice = itemView.findViewById(R.id.txt_price);

        mCallback = callback;

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        if(view == itemView)
        {
            // The index is taken as of the last layout, so it matches the list the user saw when
            // tapping.
            mCallback.onProductVendor(getLayoutPosition());
        }
    }
}
