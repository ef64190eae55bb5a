/*
 * Binds one promotion image and reports a tap anywhere on the row to
 * PromotionCallback.onPromotionClick with the row position.
 */
package com.velberex.user.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.velberex.user.R;
import com.velberex.user.callback.PromotionCallback;

public class PromotionHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    public ImageView mImageViewPromotion;

    private PromotionCallback mCallback;

    public PromotionHolder(View itemView, PromotionCallback callback)
    {
        super(itemView);

        mImageViewPromotion = itemView.findViewById(R.id.img_promotion);

        mCallback = callback;

        // Only the row is registered, and onClick accepts only itemView as the source.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        if(view == itemView)
        {
            mCallback.onPromotionClick(getLayoutPosition());
        }
    }
}
