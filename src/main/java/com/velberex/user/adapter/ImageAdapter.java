/*
 * Shows one order's images as rows loaded with Glide, and serves as the nested list inside service
 * order rows. The order id given at construction goes to every holder along with the callback, so
 * a tap can be reported together with the order it belongs to.
 */
package com.velberex.user.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.velberex.user.R;
import com.velberex.user.callback.ImageCallback;
import com.velberex.user.holder.ImageHolder;
import com.velberex.user.model.Image;

import java.util.List;

class ImageAdapter extends RecyclerView.Adapter<ImageHolder> {

    private Context mContext;
    private List<Image> mImageList;
    /**
     * The same for all rows; it is handed to each ImageHolder when the holder is created, not when
     * it is bound.
     */
    private int mOrderId;
    private ImageCallback mCallback;

    ImageAdapter(Context context, List<Image> imageList, ImageCallback callback, int orderId) {
        mContext = context;
        mImageList = imageList;
        mCallback = callback;
        mOrderId = orderId;
    }

    @Override
    @SuppressWarnings({"NullableProblems", "ConstantConditions"})
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Because the id is fixed at creation, one instance serves only one order, which is why
        // CompletedServiceAdapter builds a new one on each bind.
        return new ImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false), mCallback, mOrderId);
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {

        Image image = mImageList.get(position);

        Glide.with(mContext)
                .load(image.getImage())
                .into(holder.mImageViewOrder);
    }

    @Override
    public int getItemCount() {
        return mImageList.size();
    }
}
