/*
 * Holds the text views for one review row: rating, description, name and date. It has no callback
 * or listener, so the row only shows data and ignores taps. The public fields are filled by the
 * code that binds it.
 */
package com.velberex.user.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velberex.user.R;

public class ReviewHolder extends RecyclerView.ViewHolder
{
    public TextView mTextViewRating, mTextViewDescription, mTextViewName, mTextViewDate;

    public ReviewHolder(View itemView)
    {
        super(itemView);

        mTextViewRating = itemView.findViewById(R.id.txt_rating);
        mTextViewDescription = itemView.findViewById(R.id.txt_description);
        mTextViewName       = itemView.findViewById(R.id.txt_name);
        mTextViewDate       = itemView.findViewById(R.id.txt_date);

    }
}
