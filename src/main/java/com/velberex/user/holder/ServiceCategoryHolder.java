/*
 * Binds a service category name and a vendor count for one row and forwards a tap on the row to
 * ServiceCategoryCallback.onServiceCategoryClick with the row position. The callback is stored at
 * construction and called without a null check.
 */
package com.velberex.user.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velberex.user.R;
import com.velberex.user.callback.ServiceCategoryCallback;

public class ServiceCategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    public TextView mTextViewServiceCategory, mTextViewVendorCount;

    private ServiceCategoryCallback mCallback;

    public ServiceCategoryHolder(View itemView, ServiceCategoryCallback callback)
    {
        super(itemView);

        mTextViewServiceCategory = itemView.findViewById(R.id.txt_service_category);
        mTextViewVendorCount = itemView.findViewById(R.id.txt_vendor_count);

        mCallback = callback;

        // Registering on itemView makes the whole row the tap target, matching the itemView check
        // in onClick.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        if(view == itemView)
        {
            mCallback.onServiceCategoryClick(getLayoutPosition());
        }
    }

}
