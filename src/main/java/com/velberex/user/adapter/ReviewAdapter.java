/*
 * Shows reviews, each row with a rating badge tinted by score, the description, the reviewer's
 * first name and a formatted date line. No callback is involved, so this adapter attaches no
 * actions to the rows.
 */
package com.velberex.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.velberex.user.R;
import com.velberex.user.holder.ReviewHolder;
import com.velberex.user.model.Review;

import java.util.List;
import java.util.Locale;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewHolder> {

    private Context mContext;
    private List<Review> mReviewList;

    public ReviewAdapter(Context context, List<Review> mReviewList) {
        this.mContext = context;
        this.mReviewList = mReviewList;
    }

    @Override
    public ReviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReviewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_review, parent, false));
    }

    @Override
    public void onBindViewHolder(ReviewHolder holder, int position) {
        Review review = mReviewList.get(position);
        holder.mTextViewRating.setText(String.valueOf(review.getRating()));
        // The badge background comes from getRatingColor, so the tint always tracks the number
        // shown in the badge.
        holder.mTextViewRating.setBackgroundResource(getRatingColor(review.getRating()));
        holder.mTextViewDescription.setText(review.getDescription());
        holder.mTextViewName.setText(review.getUser().getFirstName());
        holder.mTextViewDate.setText(String.format(Locale.getDefault(),
                mContext.getString(R.string.format_rated_on), review.getCreatedOn()));
    }

    @Override
    public int getItemCount() {
        return mReviewList.size();
    }

    /**
     * Ratings below 2 map to red, from 2 up to but not including 4 to yellow, and 4 or more to
     * green. For example, 3.9 gives yellow and 4.0 gives green. NaN fails both comparisons and
     * falls through to green.
     */
    private int getRatingColor(float rating) {
        if (rating < 2) {
            return R.color.red;
        } else if (rating >= 2 && rating < 4) {
            return R.color.yellow;
        } else {
            return R.color.green;
        }
    }
}
