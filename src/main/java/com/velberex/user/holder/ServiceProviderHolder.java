/*
 * Binds one service provider row: a round profile picture, name, rating text and rating bar,
 * distance and cost. A tap anywhere on the row is reported to
 * ServiceProviderCallback.onServiceProviderClick with the row position. The rating bar and the
 * other views get no listener of their own here.
 */
package com.velberex.user.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velberex.user.R;
import com.velberex.user.callback.ServiceProviderCallback;

import de.hdodenhof.circleimageview.CircleImageView;

public class ServiceProviderHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    public CircleImageView mImageViewProfile;
    public TextView mTextViewName, mTextViewRating, mTextViewDistance, mTextViewCost;
    /**
     * The rating is exposed both as text and as a RatingBar, so binding code sets each one
     * separately.
     */
    public RatingBar mRatingBar;

    private ServiceProviderCallback mCallback;

    public ServiceProviderHolder(View itemView, ServiceProviderCallback callback)
    {
        super(itemView);

        mImageViewProfile = itemView.findViewById(R.id.img_profile);
        mTextViewName = itemView.findViewById(R.id.txt_name);
        mTextViewRating = itemView.findViewById(R.id.txt_rating);
        mTextViewDistance = itemView.findViewById(R.id.txt_distance);
        mTextViewCost = itemView.findViewById(R.id.txt_cost);
        mRatingBar = itemView.findViewById(R.id.rating);

        mCallback = callback;

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        if(view == itemView)
        {
            // The layout position is passed rather than the adapter position, so it matches the
            // list as last drawn.
            mCallback.onServiceProviderClick(getLayoutPosition());
        }
    }
}
