/*
 * Lists packages, one item_package row each, filling the label, ad count, duration and cost from
 * the OlxPackage at each position. The PackageCallback is passed to every holder it creates. All
 * numbers are formatted with the device locale.
 */
package com.velberex.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.velberex.user.R;
import com.velberex.user.callback.PackageCallback;
import com.velberex.user.holder.PackageHolder;
import com.velberex.user.model.OlxPackage;

import java.util.List;
import java.util.Locale;

public class PackageAdapter extends RecyclerView.Adapter<PackageHolder> {

    private Context mContext;
    private PackageCallback mCallback;
    private List<OlxPackage> mOlxPackageList;

    public PackageAdapter(Context context, List<OlxPackage> olxPackageList,
                          PackageCallback callback) {
        this.mContext = context;
        this.mOlxPackageList = olxPackageList;
        this.mCallback = callback;
    }

    @Override
    public PackageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PackageHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_package, parent, false), mCallback);
    }

    @Override
    public void onBindViewHolder(PackageHolder holder, int position) {
        OlxPackage olxPackage = mOlxPackageList.get(position);
        // The package label is built from the package id. The first count passed to
        // getQuantityString picks the plural form, and the second fills the placeholder. For
        // example, an ad count of 1 can select singular wording while 5 selects the plural.
        holder.mTextViewPackage.setText(String.format(Locale.getDefault(),
                mContext.getString(R.string.format_package), olxPackage.getId()));
        holder.mTextViewAds.setText(mContext.getResources().getQuantityString(R.plurals.format_ads,
                olxPackage.getAdCount(), olxPackage.getAdCount()));
        holder.mTextViewDuration.setText(mContext.getResources().getQuantityString(R.plurals.format_duration,
                olxPackage.getDuration(), olxPackage.getDuration()));
        holder.mTextViewCost.setText(String.format(Locale.getDefault(),
                mContext.getString(R.string.format_price), olxPackage.getAmount()));
    }

    @Override
    public int getItemCount() {
        return mOlxPackageList.size();
    }
}
