/*
 * Holds the count, category and view-more texts of one service-group row. Only the view-more text
 * is clickable, and a tap on it reaches BookServiceCallback with the row's layout position.
 */
package com.velberex.user.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velberex.user.R;
import com.velberex.user.callback.BookServiceCallback;

public class BookServiceHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView mTextViewServiceCount, mTextViewServiceCategory, mTextViewViewMore;
    private BookServiceCallback mCallback;

    public BookServiceHolder(View itemView, BookServiceCallback callback) {
        super(itemView);
        mTextViewServiceCount = itemView.findViewById(R.id.txt_service_count);
        mTextViewServiceCategory = itemView.findViewById(R.id.txt_service_category);
        mTextViewViewMore = itemView.findViewById(R.id.txt_view_more);
        mCallback = callback;
        // The row itself gets no listener, so taps elsewhere in the row produce no callback from
        // this holder.
        mTextViewViewMore.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mTextViewViewMore) {
            mCallback.onViewMoreClick(getLayoutPosition());
        }
    }
}
