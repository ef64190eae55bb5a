/*
 * Lists categories as text rows for a filter and colors each row by its selected flag: primary
 * dark when selected, primary text otherwise. Taps go to the holder, which has the
 * CategoryCallback; the adapter only reads the selection state from the Category objects.
 */
package com.velberex.user.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.velberex.user.R;
import com.velberex.user.callback.CategoryCallback;
import com.velberex.user.holder.FilterCategoryHolder;
import com.velberex.user.model.Category;

import java.util.List;

public class FilterCategoryAdapter extends RecyclerView.Adapter<FilterCategoryHolder> {

    private Context mContext;

    private List<Category> mCategoryList;

    /**
     * mColorBlack holds the primary text color, and mColorPrimaryDark holds primary dark; both are
     * resolved once in the constructor.
     */
    private int mColorBlack, mColorPrimaryDark;

    private CategoryCallback mCallback;

    public FilterCategoryAdapter(Context context, List<Category> categoryList,CategoryCallback callback) {

        mContext = context;
        mCategoryList = categoryList;
        mCallback = callback;

        mColorBlack = ContextCompat.getColor(mContext, R.color.primary_txt);
        mColorPrimaryDark = ContextCompat.getColor(mContext, R.color.primary_dark);
    }

    @Override
    @SuppressWarnings({"NullableProblems", "ConstantConditions"})
    public FilterCategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new FilterCategoryHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_category, parent, false),
                mCallback);
    }

    @Override
    public void onBindViewHolder(FilterCategoryHolder holder, int position) {

        Category category = mCategoryList.get(position);

        // The color is set in both branches so that a recycled row drops the previous category's
        // highlight.
        if (category.isSelected())
            holder.mTextViewCategory.setTextColor(mColorPrimaryDark);
        else
            holder.mTextViewCategory.setTextColor(mColorBlack);

        holder.mTextViewCategory.setText(category.getName());
    }

    @Override
    public int getItemCount() {

        return mCategoryList.size();
    }
}
