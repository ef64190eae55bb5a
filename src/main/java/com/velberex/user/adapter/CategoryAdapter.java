/*
 * Lists categories by name, each with a pluralised product count. Taps are routed through
 * CategoryHolder to the CategoryCallback.
 */
package com.velberex.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.velberex.user.R;
import com.velberex.user.callback.CategoryCallback;
import com.velberex.user.holder.CategoryHolder;
import com.velberex.user.model.Category;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryHolder> {

    /**
     * Kept only to reach resources for the plural strings.
     */
    private Context mContext;

    private List<Category> mCategoryList;

    private CategoryCallback mCallback;

    public CategoryAdapter(Context context, List<Category> categoryList,
                           CategoryCallback callback) {
        mContext = context;
        mCategoryList = categoryList;
        mCallback = callback;
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category, parent, false), mCallback);
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {

        Category category = mCategoryList.get(position);

        holder.mTextViewCategory.setText(category.getName());
        // getCount is passed twice: the first picks the plural form and the second fills in the
        // number, so a count of 1 uses the singular wording and 5 uses the plural.
        holder.mTextViewCount.setText(mContext.getResources().getQuantityString(
                R.plurals.format_products, category.getCount(), category.getCount()));
    }

    @Override
    public int getItemCount() {
        return mCategoryList.size();
    }
}
