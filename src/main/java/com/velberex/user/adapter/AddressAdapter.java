/*
 * Renders saved addresses, each holder showing name, phone, email, address text, an optional
 * landmark and a marker on the selected address. Tap handling lives in AddressHolder, which
 * receives the AddressCallback.
 */
package com.velberex.user.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velberex.user.R;
import com.velberex.user.callback.AddressCallback;
import com.velberex.user.holder.AddressHolder;
import com.velberex.user.model.Address;

import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<AddressHolder> {

    private List<Address> mAddressList;
    private AddressCallback mCallback;

    public AddressAdapter(List<Address> addressList, AddressCallback callback) {
        mAddressList = addressList;
        mCallback = callback;
    }

    @Override
    public AddressHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AddressHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_address, parent, false), mCallback);
    }

    @Override
    public void onBindViewHolder(AddressHolder holder, int position) {

        Address address = mAddressList.get(position);

        // INVISIBLE, not GONE, keeps the marker's space so selected and unselected rows line up.
        holder.mViewSelected.setVisibility(
                address.isSelected() ? View.VISIBLE : View.INVISIBLE);

        holder.mTextViewName.setText(address.getName());
        holder.mTextViewPhone.setText(address.getMobile());
        holder.mTextViewEmail.setText(address.getEmailId());
        holder.mTextViewAddress.setText(address.getAddress());

        String landmark = address.getLandmark();
        // Visibility is based on getLandmark but the text comes from getMyLandmark. A null or
        // whitespace-only landmark hides the field and still keeps its space.
        holder.mTextViewLandmark.setVisibility(landmark==null || landmark.trim().isEmpty() ?
                View.INVISIBLE : View.VISIBLE);
        holder.mTextViewLandmark.setText(address.getMyLandmark());
    }

    @Override
    public int getItemCount() {
        return mAddressList.size();
    }
}
