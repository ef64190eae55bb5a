/*
 * Shows a list of service providers in a RecyclerView, one card per entry of the list given to the
 * constructor. Each card is inflated from the provider item layout, and its holder receives the
 * callback passed in here. Binding fills the photo, first name, rating text and stars, cost and
 * distance from the provider at that position. The adapter reads the list it was handed directly,
 * without a copy, so the caller must notify the adapter after changing that list.
 */
package com.velberex.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.velberex.user.R;
import com.velberex.user.callback.ServiceProviderCallback;
import com.velberex.user.holder.ServiceProviderHolder;
import com.velberex.user.model.ServiceProvider;

import java.util.List;
import java.util.Locale;

public class ServiceProviderAdapter extends RecyclerView.Adapter<ServiceProviderHolder> {

    private Context mContext;
    private ServiceProviderCallback mCallback;

    private List<ServiceProvider> mServiceProviderList;

    public ServiceProviderAdapter(Context mContext,
                                  List<ServiceProvider> mServiceProviderList,
                                  ServiceProviderCallback mCallback) {
        this.mContext = mContext;
        this.mServiceProviderList = mServiceProviderList;
        this.mCallback = mCallback;
    }

    @Override
    public ServiceProviderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_service_provider, parent, false);
        return new ServiceProviderHolder(view, mCallback);
    }

    @Override
    public void onBindViewHolder(ServiceProviderHolder holder, int position) {
        // The provider, its user and that user's profile are dereferenced without checks, so each
        // must be present for every bound entry.
        ServiceProvider serviceProvider = mServiceProviderList.get(position);

        Glide.with(mContext)
                .load(serviceProvider.getUser().getUserProfile().getProfilePic())
                .into(holder.mImageViewProfile);

        holder.mTextViewName.setText(serviceProvider.getUser().getFirstName());
        // The same rating value feeds both this text and the rating bar below, so the two agree on
        // every bind.
        holder.mTextViewRating.setText(String.valueOf(serviceProvider.getRating()));
        holder.mTextViewCost.setText(String.format(Locale.getDefault(),
                mContext.getString(R.string.format_price), serviceProvider.getCost()));
        // Distance is given in metres and shown in kilometres
        holder.mTextViewDistance.setText(String.format(Locale.getDefault(),
                mContext.getString(R.string.format_distance), serviceProvider.getDistance() / 1000));
        holder.mRatingBar.setRating(serviceProvider.getRating());
    }

    @Override
    public int getItemCount() {
        return mServiceProviderList.size();
    }
}
