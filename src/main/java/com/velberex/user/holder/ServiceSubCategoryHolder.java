/*
 * Binds a service sub-category name and a count for one row and reports a tap on the row to
 * ServiceSubCategoryCallback.onServiceSubCategoryClick with the row position.
 */
package com.velberex.user.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velberex.user.R;
import com.velberex.user.callback.ServiceSubCategoryCallback;

public class ServiceSubCategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    /**
     * mTextViewVendorCount is looked up from txt_sub_count rather than txt_vendor_count as in the
     * category holder, so the two layouts use different ids for the count.
     */
    public TextView mTextViewServiceSubCategory, mTextViewVendorCount;

    private ServiceSubCategoryCallback mCallback;

    public ServiceSubCategoryHolder(View itemView, ServiceSubCategoryCallback callback)
    {
        super(itemView);

        mTextViewServiceSubCategory = itemView.findViewById(R.id.txt_service_sub_category);
        mTextViewVendorCount        = itemView.findViewById(R.id.txt_sub_count);

        mCallback = callback;

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        if(view == itemView)
        {
            mCallback.onServiceSubCategoryClick(getLayoutPosition());
        }
    }
}
