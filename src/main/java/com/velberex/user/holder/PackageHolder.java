/*
 * Binds the views of one package row and reports a tap on its buy-now button to
 * PackageCallback.onBuyNowClick with the row position. Other parts of the row are not listened to.
 */
package com.velberex.user.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velberex.user.R;
import com.velberex.user.callback.PackageCallback;

public class PackageHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    public TextView mTextViewPackage, mTextViewAds, mTextViewDuration, mTextViewCost;

    /**
     * Kept private because only this holder wires it and compares against it in onClick.
     */
    private Button mButtonBuyNow;

    private PackageCallback mCallback;

    public PackageHolder(View itemView, PackageCallback callback)

    {
        super(itemView);

        mTextViewPackage  = itemView.findViewById(R.id.txt_package);
        mTextViewAds      = itemView.findViewById(R.id.txt_ads);
        mTextViewDuration = itemView.findViewById(R.id.txt_duration);
        mTextViewCost     = itemView.findViewById(R.id.txt_cost);
        mButtonBuyNow     = itemView.findViewById(R.id.btn_buy_now);

        mCallback = callback;

        // Only the button gets this holder as its listener, so a tap elsewhere in the row does
        // nothing here.
        mButtonBuyNow.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        if(view == mButtonBuyNow)
        {
            mCallback.onBuyNowClick(getLayoutPosition());
        }
    }
}
