/*
 * Shows a vendor's products in a RecyclerView as cards with an id, wish-list icon, image, name,
 * purchase count, two prices and a rating. Each holder receives the product callback given to the
 * constructor. Binding reads the product at the position from the list passed in, which is not
 * copied.
 */
package com.velberex.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.velberex.user.R;
import com.velberex.user.callback.ProductCallback;
import com.velberex.user.holder.VendorProductHolder;
import com.velberex.user.model.VendorProduct;

import java.util.List;
import java.util.Locale;

public class VendorProductAdapter extends RecyclerView.Adapter<VendorProductHolder> {

    private Context mContext;
    private ProductCallback mCallback;

    private List<VendorProduct> mVendorProductList;

    public VendorProductAdapter(Context mContext,
                                List<VendorProduct> mVendorProductList,
                                ProductCallback mCallback) {
        this.mContext = mContext;
        this.mVendorProductList = mVendorProductList;
        this.mCallback = mCallback;
    }

    @Override
    public VendorProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_vendor_product, parent, false);
        return new VendorProductHolder(view, mCallback);
    }

    @Override
    public void onBindViewHolder(VendorProductHolder holder, int position) {
        VendorProduct product = mVendorProductList.get(position);

        // The id is shown with a fixed literal prefix, so id 42 reads Id: CP42. This text does not
        // come from a string resource, unlike the other labels.
        holder.mTextViewId.setText("Id: CP"+product.getId());
        // The icon is chosen on every bind, so a recycled card never keeps the wish state of an
        // earlier product.
        holder.mImageViewWish.setImageResource((product.isWishList()) ? R.drawable.ic_wished
                : R.drawable.ic_unwished);
        Glide.with(mContext)
                .load(product.getImage())
                .into(holder.mImageViewProduct);

        holder.mTextViewName.setText(product.getProduct().getName());
        // The count picks the plural form and is also the number formatted into it.
        holder.mTextViewCount.setText(mContext.getResources()
                .getQuantityString(R.plurals.format_purchase, product.getCount(),
                        product.getCount()));

        // The apparent and actual prices use the same price format, each taken from its own
        // getter.
        holder.mTextViewApparentPrice.setText(String.format(Locale.getDefault(),
                mContext.getString(R.string.format_price), product.getApparentPrice()));
        holder.mTextViewActualPrice.setText(String.format(Locale.getDefault(),
                mContext.getString(R.string.format_price), product.getActualPrice()));

        holder.mRatingBar.setRating(product.getRating());
    }

    @Override
    public int getItemCount() {
        return mVendorProductList.size();
    }
}
