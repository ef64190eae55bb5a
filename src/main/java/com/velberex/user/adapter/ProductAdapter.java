/*
 * Creates one item_product row per product in the list it was given, handing the ProductCallback
 * to each ProductHolder it inflates. The list is stored by reference, so the item count follows
 * its current size once the owner notifies the adapter of changes.
 */
package com.velberex.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.velberex.user.R;
import com.velberex.user.callback.ProductCallback;
import com.velberex.user.holder.ProductHolder;
import com.velberex.user.model.Product;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductHolder> {

    private Context mContext;
    private ProductCallback mCallback;
    private List<Product> mProductList;

    public ProductAdapter(Context context, List<Product> mProductList, ProductCallback mCallback) {
        this.mContext = context;
        this.mProductList = mProductList;
        this.mCallback = mCallback;
    }

    @Override
    public ProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_product, parent, false), mCallback);
    }

    @Override
    public void onBindViewHolder(final ProductHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return mProductList.size();
    }
}
