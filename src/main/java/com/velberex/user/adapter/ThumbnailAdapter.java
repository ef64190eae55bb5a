/*
 * Shows a strip of image thumbnails in a RecyclerView, outlining the one whose model is marked
 * selected. Each holder receives the callback given to the constructor. Binding sets the outline
 * from the image's selected flag before loading the image with Glide.
 */
package com.velberex.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.velberex.user.R;
import com.velberex.user.callback.ThumbnailCallback;
import com.velberex.user.holder.ThumbnailHolder;
import com.velberex.user.model.Image;

import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailHolder> {

    private Context mContext;
    private ThumbnailCallback mCallback;

    private List<Image> mImageList;

    public ThumbnailAdapter(Context mContext,
                            List<Image> mImageList,
                            ThumbnailCallback mCallback) {
        this.mContext = mContext;
        this.mImageList = mImageList;
        this.mCallback = mCallback;
    }

    @Override
    public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_thumbnail, parent, false);
        return new ThumbnailHolder(view, mCallback);
    }

    @Override
    public void onBindViewHolder(ThumbnailHolder holder, int position) {
        Image image = mImageList.get(position);

        // Both backgrounds are set explicitly because rows are recycled, and a reused row would
        // otherwise keep the bold blue outline of an earlier selected thumbnail. A change to the
        // flag only shows after the row is rebound.
        if (image.isSelected())
            holder.itemView.setBackgroundResource(R.drawable.bg_stroke_blue_bold);
        else
            holder.itemView.setBackgroundResource(R.drawable.bg_stroke_divider_bold);

        Glide.with(mContext)
                .load(image.getImage())
                .into(holder.mImageViewThumbnail);
    }

    @Override
    public int getItemCount() {
        return mImageList.size();
    }
}
