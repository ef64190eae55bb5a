/*
 * Binds one vendor product card, strikes through its apparent price at creation, and reports taps
 * to ProductCallback. A tap on the card calls onProductClick. A tap on the wish frame is
 * redirected to the wish icon with performClick, which re-enters onClick with the icon as the
 * view. Either wish target therefore ends in a single onWishClick call.
 */
package com.velberex.user.holder;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velberex.user.R;
import com.velberex.user.callback.ProductCallback;

public class VendorProductHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    public ImageView mImageViewProduct, mImageViewWish;
    public TextView mTextViewCount, mTextViewName, mTextViewApparentPrice, mTextViewActualPrice, mTextViewId;
    public RatingBar mRatingBar;

    public FrameLayout mLayoutWish;

    private ProductCallback mCallback;

    public VendorProductHolder(View itemView, ProductCallback callback)
    {
        super(itemView);

        mLayoutWish = itemView.findViewById(R.id.wish);
        mImageViewProduct   = itemView.findViewById(R.id.img_product);
        mImageViewWish      = itemView.findViewById(R.id.img_wish);
        mTextViewCount = itemView.findViewById(R.id.txt_count);
        mTextViewName    = itemView.findViewById(R.id.txt_name);
        mTextViewApparentPrice  = itemView.findViewById(R.id.txt_apparent_price);
        mTextViewActualPrice = itemView.findViewById(R.id.txt_actual_price);
        mRatingBar          = itemView.findViewById(R.id.rating);
        mTextViewId =itemView.findViewById(R.id.txt_id);

        // The strike-through is OR-ed into the existing paint flags once, so it stays on every
        // item this reused holder later shows.
        mTextViewApparentPrice.setPaintFlags(mTextViewApparentPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        mCallback = callback;

        itemView.setOnClickListener(this);
        mLayoutWish.setOnClickListener(this);
        mImageViewWish.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        if(view == itemView)
        {
            mCallback.onProductClick(getLayoutPosition());
        }

        else if(view == mLayoutWish)
        {
            // performClick runs the icon's listener, which is this holder, so onClick is entered
            // again with view == mImageViewWish and calls onWishClick. The frame path never calls
            // the callback directly.
            mImageViewWish.performClick();
        }

        else if(view == mImageViewWish)
        {
            mCallback.onWishClick(getLayoutPosition());
        }
    }
}
