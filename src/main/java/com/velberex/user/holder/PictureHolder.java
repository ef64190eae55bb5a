/*
 * Binds a picture tile with a remove icon and sends taps to PictureCallback. The picture goes to
 * onPictureClick and the remove icon to onRemoveClick, each with the row position.
 */
package com.velberex.user.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.velberex.user.R;
import com.velberex.user.callback.PictureCallback;

public class PictureHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    public ImageView mImageViewPicture, mImageViewRemove;

    private PictureCallback mCallback;

    public PictureHolder(View itemView, PictureCallback callback)
    {
        super(itemView);

        mImageViewPicture = itemView.findViewById(R.id.img_picture);
        mImageViewRemove = itemView.findViewById(R.id.img_remove);

        mCallback = callback;

        // The row view gets no listener; only these two image views respond to taps.
        mImageViewPicture.setOnClickListener(this);
        mImageViewRemove.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        if(view == mImageViewPicture)
        {
            mCallback.onPictureClick(getLayoutPosition());
        }

        else if(view == mImageViewRemove)
        {
            mCallback.onRemoveClick(getLayoutPosition());
        }
    }
}
