/*
 * Shows a list of picture strings, one item_picture row each. Glide loads each string into the
 * row's ImageView. The PictureCallback goes to every PictureHolder built, and the item count
 * follows the list's size.
 */
package com.velberex.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.velberex.user.R;
import com.velberex.user.callback.PictureCallback;
import com.velberex.user.holder.PictureHolder;

import java.util.List;

public class PictureAdapter extends RecyclerView.Adapter<PictureHolder> {

    private Context mContext;
    private PictureCallback mCallback;
    private List<String> mPictureList;

    public PictureAdapter(Context context, List<String> mPictureList, PictureCallback mCallback) {
        this.mContext = context;
        this.mPictureList = mPictureList;
        this.mCallback = mCallback;
    }

    @Override
    public PictureHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PictureHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_picture, parent, false), mCallback);
    }

    @Override
    public void onBindViewHolder(PictureHolder holder, int position) {
        // Glide treats the string as a URL, file path or URI. Loading into a recycled view
        // replaces that view's earlier request, so a reused row does not keep showing a previous
        // picture.
        Glide.with(mContext).load(mPictureList.get(position)).into(holder.mImageViewPicture);
    }

    @Override
    public int getItemCount() {
        return mPictureList.size();
    }
}
