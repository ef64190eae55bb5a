/*
 * A single-text row for picking a category in a filter list. A tap on the row goes to the same
 * CategoryCallback.onCategoryClick that CategoryHolder uses, with this row's layout position.
 */
package com.velberex.user.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velberex.user.R;
import com.velberex.user.callback.CategoryCallback;

public class FilterCategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView mTextViewCategory;
    private CategoryCallback mCallback;

    public FilterCategoryHolder(View itemView, CategoryCallback callback) {
        super(itemView);
        mTextViewCategory = itemView.findViewById(R.id.txt_category);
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
