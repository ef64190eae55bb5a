/*
 * Binds one product card, strikes through its fake price once at creation, and reports taps to
 * ProductCallback. A tap on the card calls onProductClick. A tap on either the wish frame or the
 * wish icon calls onWishClick, so both targets behave the same.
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

public class ProductHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    public ImageView mImageViewProduct, mImageViewWish;
    public TextView mTextViewPurchaseCount, mTextViewProduct, mTextViewFakePrice, mTextViewActualPrice;
    public RatingBar mRatingBar;

    public FrameLayout mLayoutWish;

    private ProductCallback mCallback;

    public ProductHolder(View itemView, ProductCallback callback)
    {
        super(itemView);

        mLayoutWish = itemView.findViewById(R.id.wish);
        mImageViewProduct   = itemView.findViewById(R.id.img_product);
        mImageViewWish      = itemView.findViewById(R.id.img_wish);
        mTextViewPurchaseCount = itemView.findViewById(R.id.txt_purchase_count);
        mTextViewProduct    = itemView.findViewById(R.id.txt_product);
        mTextViewFakePrice  = itemView.findViewById(R.id.txt_fake_price);
        mTextViewActualPrice = itemView.findViewById(R.id.txt_actual_price);
        mRatingBar          = itemView.findViewById(R.id.rating);

        // OR-ing the flag keeps any paint flags already set, such as anti-alias, and adds the
        // strike-through. Because holders are reused, doing it once here covers every item later
        // bound to this view.
        mTextViewFakePrice.setPaintFlags(mTextViewFakePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        mCallback = callback;

        itemView.setOnClickListener(this);
        // Both the wish frame and the icon inside it are listened to; whichever receives the touch
        // is the view passed to onClick.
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
            // The frame and icon branches make the same call, so a wish tap is reported once
            // whichever of the two took it.
            mCallback.onWishClick(getLayoutPosition());
        }

        else if(view == mImageViewWish)
        {
            mCallback.onWishClick(getLayoutPosition());
        }
    }
}
