/*
 * Binds ad categories to grid or list rows, each with an icon loaded by Glide and a name, and
 * passes row taps to an AdCategoryCallback as an adapter position.
 */
package com.velberex.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velberex.user.R;
import com.velberex.user.callback.AdCategoryCallback;
import com.velberex.user.model.AdCategory;

import java.util.List;

public class AdCategoryAdapter extends RecyclerView.Adapter<AdCategoryAdapter.AdCategoryHolder> {

    private Context mContext;
    /**
     * The list is kept by reference, so when the caller changes it, it must also call the
     * adapter's notify methods to refresh the rows.
     */
    private List<AdCategory> mAdCategoryList;

    private AdCategoryCallback mCallback;

    public AdCategoryAdapter(Context context, List<AdCategory> adCategoryList,
                             AdCategoryCallback callback) {
        mContext = context;
        mAdCategoryList = adCategoryList;
        mCallback = callback;
    }

    @Override
    public AdCategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AdCategoryHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ad_category, parent, false), mCallback);
    }

    @Override
    public void onBindViewHolder(AdCategoryHolder holder, int position) {
        AdCategory adCategory = mAdCategoryList.get(position);
        // Glide is tied to mContext's lifecycle and loads the icon in the background; a recycled
        // holder gets the new image in place of the old one.
        Glide.with(mContext)
                .load(adCategory.getIcon())
                .into(holder.mImageViewCategory);
        holder.mTextViewCategory.setText(adCategory.getName());
    }

    @Override
    public int getItemCount() {
        return mAdCategoryList.size();
    }

    /**
     * Each holder registers itself as the click listener of its whole row when it is created, so
     * no listener is set again on bind.
     */
    class AdCategoryHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        ImageView mImageViewCategory;
        TextView mTextViewCategory;

        AdCategoryCallback mCallback;

        AdCategoryHolder(View itemView, AdCategoryCallback callback) {
            super(itemView);
            mImageViewCategory = itemView.findViewById(R.id.img_category);
            mTextViewCategory = itemView.findViewById(R.id.txt_category);
            mCallback = callback;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only clicks on the row view are forwarded.
            if (v == itemView) {
                // getLayoutPosition gives the row's position in the current layout; the callback
                // owner uses it to index its own copy of the category list.
                mCallback.onAdCategoryClick(getLayoutPosition());
            }
        }
    }
}
