/*
 * Holds the name and count texts of one category row and reports a tap on the row to
 * CategoryCallback with its layout position.
 */
package com.velberex.user.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velberex.user.R;
import com.velberex.user.callback.CategoryCallback;

public class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView mTextViewCategory, mTextViewCount;
    private CategoryCallback mCallback;

    public CategoryHolder(View itemView, CategoryCallback callback) {
        super(itemView);
        // The category name is read from txt_name rather than txt_category, so this row's layout
        // must provide txt_name and txt_count.
        mTextViewCategory = itemView.findViewById(R.id.txt_name);
        mTextViewCount = itemView.findViewById(R.id.txt_count);
        mCallback = callback;
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == itemView) {
            mCallback.onCategoryClick(getLayoutPosition());
        }
    }
}
