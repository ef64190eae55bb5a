/*
 * Shows promotions as images, one item_promotion row each. Glide fills each row's ImageView with
 * the value returned by the promotion's getTitle. The PromotionCallback is handed to every
 * PromotionHolder created, and the row count follows the list size.
 */
package com.velberex.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.velberex.user.R;
import com.velberex.user.callback.PromotionCallback;
import com.velberex.user.holder.PromotionHolder;
import com.velberex.user.model.Promotion;

import java.util.List;

public class PromotionAdapter extends RecyclerView.Adapter<PromotionHolder> {

    private Context mContext;
    private PromotionCallback mCallback;
    private List<Promotion> mPromotionList;

    public PromotionAdapter(Context context, List<Promotion> mPromotionList, PromotionCallback mCallback) {
        this.mContext = context;
        this.mPromotionList = mPromotionList;
        this.mCallback = mCallback;
    }

    @Override
    public PromotionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PromotionHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_promotion, parent, false), mCallback);
    }

    @Override
    public void onBindViewHolder(final PromotionHolder holder, int position) {
        Promotion promotion = mPromotionList.get(position);
        // Glide loads asynchronously, and binding a recycled holder replaces its earlier request,
        // so a fast scroll does not leave an older promotion's image in the row.
        Glide.with(mContext).load(promotion.getTitle()).into(holder.mImageViewPromotion);
    }

    @Override
    public int getItemCount() {
        return mPromotionList.size();
    }
}
