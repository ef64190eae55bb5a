/*
 * Lists service categories, each item_service_category row showing the category name and a vendor
 * count worded through a plural resource. The ServiceCategoryCallback is passed into every holder
 * created, and the row count follows the size of the stored list.
 */
package com.velberex.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.velberex.user.R;
import com.velberex.user.callback.ServiceCategoryCallback;
import com.velberex.user.holder.ServiceCategoryHolder;
import com.velberex.user.model.ServiceCategory;

import java.util.List;

public class ServiceCategoryAdapter extends RecyclerView.Adapter<ServiceCategoryHolder> {

    private Context mContext;
    private ServiceCategoryCallback mCallback;
    private List<ServiceCategory> mServiceCategoryList;

    public ServiceCategoryAdapter(Context context, List<ServiceCategory> mServiceCategoryList, ServiceCategoryCallback mCallback) {
        this.mContext = context;
        this.mServiceCategoryList = mServiceCategoryList;
        this.mCallback = mCallback;
    }

    @Override
    public ServiceCategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ServiceCategoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_category, parent, false), mCallback);
    }

    @Override
    public void onBindViewHolder(ServiceCategoryHolder holder, int position) {
        ServiceCategory serviceCategory=mServiceCategoryList.get(position);
        holder.mTextViewServiceCategory.setText(serviceCategory.getName());
        // The count is passed twice: the first selects the plural form and the second fills the
        // placeholder. For example, a count of 1 can read as one vendor, while 0 or 7 use the
        // plural wording.
        holder.mTextViewVendorCount.setText(mContext.getResources().getQuantityString(R.plurals.format_vendors,
                serviceCategory.getCount(), serviceCategory.getCount()));
    }

    @Override
    public int getItemCount() {
        return mServiceCategoryList.size();
    }
}
