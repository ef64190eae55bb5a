/*
 * Binds one thumbnail image and reports a tap on the row to ThumbnailCallback.onThumbnailClick
 * with the row position.
 */
package com.velberex.user.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.velberex.user.R;
import com.velberex.user.callback.ThumbnailCallback;

public class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    public ImageView mImageViewThumbnail;

    private ThumbnailCallback mCallback;

    public ThumbnailHolder(View itemView, ThumbnailCallback callback)
    {
        super(itemView);

        mImageViewThumbnail = itemView.findViewById(R.id.img_thumbnail);

        mCallback = callback;


        // Only the row is registered, so the thumbnail image needs no listener of its own; onClick
        // checks for itemView as the source.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        if(view == itemView)
        {
            mCallback.onThumbnailClick(getLayoutPosition());
        }
    }
}
