/*
 * Shows service sub-categories in a RecyclerView, each row giving the sub-category name and how
 * many vendors offer it. Rows are inflated from the sub-category item layout, and their holders
 * get the callback passed to the constructor. The adapter reads the list it was given in place.
 */
package com.velberex.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velberex.user.R;
import com.velberex.user.callback.ServiceSubCategoryCallback;
import com.velberex.user.holder.ServiceSubCategoryHolder;
import com.velberex.user.model.ServiceSubCategory;

import java.util.List;

public class ServiceSubCategoryAdapter extends RecyclerView.Adapter<ServiceSubCategoryHolder> {

    private Context mContext;
    private ServiceSubCategoryCallback mCallback;
    private List<ServiceSubCategory> mServiceSubCategoryList;

    public ServiceSubCategoryAdapter(Context mContext,
                                     List<ServiceSubCategory> mServiceSubCategoryList,
                                     ServiceSubCategoryCallback mCallback) {
        this.mContext = mContext;
        this.mServiceSubCategoryList = mServiceSubCategoryList;
        this.mCallback = mCallback;
    }

    @Override
    public ServiceSubCategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_service_sub_category, parent, false);
        return new ServiceSubCategoryHolder(view, mCallback);
    }

    @Override
    public void onBindViewHolder(ServiceSubCategoryHolder holder, int position) {
        ServiceSubCategory serviceSubCategory = mServiceSubCategoryList.get(position);
        holder.mTextViewServiceSubCategory.setText(serviceSubCategory.getName());
        // The count is passed twice: first to pick the plural form for the current locale, then as
        // the format argument. This lets a count of 1 and a count of 5 use different wording.
        holder.mTextViewVendorCount.setText(mContext.getResources().getQuantityString(R.plurals.format_vendors,
                serviceSubCategory.getCount(), serviceSubCategory.getCount()));

    }

    @Override
    public int getItemCount() {
        return mServiceSubCategoryList.size();
    }
}
