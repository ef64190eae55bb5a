/*
 * Lists the vendors of a product. Each item_product_vendor row shows the store with its rating and
 * the vendor's actual price, formatted with the device locale. The ProductVendorCallback is passed
 * into every holder created, and the row count follows the stored list.
 */
package com.velberex.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.velberex.user.R;
import com.velberex.user.callback.ProductVendorCallback;
import com.velberex.user.holder.ProductVendorHolder;
import com.velberex.user.model.ProductVendor;

import java.util.List;
import java.util.Locale;

public class ProductVendorAdapter extends RecyclerView.Adapter<ProductVendorHolder> {

    private Context mContext;
    private ProductVendorCallback mCallback;
    private List<ProductVendor> mProductVendorList;

    public ProductVendorAdapter(Context context, List<ProductVendor> mProductVendorList, ProductVendorCallback mCallback) {
        this.mContext = context;
        this.mProductVendorList = mProductVendorList;
        this.mCallback = mCallback;
    }

    @Override
    public ProductVendorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductVendorHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_vendor, parent, false), mCallback);
    }

    @Override
    public void onBindViewHolder(final ProductVendorHolder holder, int position) {
        ProductVendor productVendor = mProductVendorList.get(position);
        // One format resource takes two arguments, store name first and then company rating. The
        // order of the arguments must match the resource's placeholders, or the values land in the
        // wrong slots.
        holder.mTextViewVendor.setText(String.format(Locale.getDefault(), mContext.getString(R.string.format_vendor), productVendor.getStoreName(), productVendor.getCompanyRating()));
        // The price placeholder is filled with getActualPrice, the same price getter the packed
        // orders use.
        holder.mTextViewPrice.setText(String.format(Locale.getDefault(), mContext.getString(R.string.format_price), productVendor.getActualPrice()));
    }

    @Override
    public int getItemCount() {
        return mProductVendorList.size();
    }
}
