/*
 * Holds the views of one advertisement row and reports a tap anywhere on the row to AdCallback
 * with the row's layout position. Views are found once in the constructor and kept in public
 * fields for binding code to fill.
 */
package com.velberex.user.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velberex.user.R;
import com.velberex.user.callback.AdCallback;

public class AdHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ImageView mImageViewAd;
    public TextView mTextViewTitle, mTextViewCity, mTextViewPrice, mTextViewDate, mTextViewPostedBy,mupgradetoPremimum;
    private AdCallback mCallback;

    public AdHolder(View itemView, AdCallback callback) {
        super(itemView);
        mImageViewAd = itemView.findViewById(R.id.img_ad);
        mTextViewTitle = itemView.findViewById(R.id.txt_title);
        mTextViewCity = itemView.findViewById(R.id.txt_city);
        mTextViewPrice = itemView.findViewById(R.id.txt_price);
        mTextViewDate = itemView.findViewById(R.id.txt_date);
        mTextViewPostedBy = itemView.findViewById(R.id.txt_posted_by);

        mupgradetoPremimum = itemView.findViewById(R.id.upgradetoPremimum);

        mCallback = callback;
        // Only the row itself is registered, so itemView is the only view onClick receives from
        // here.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == itemView) {
            mCallback.onAdClick(getLayoutPosition());
        }
    }
}
