/*
 * Keeps the views of one saved-address row, including a selection marker view, and passes a tap on
 * the row to AddressCallback as the row's layout position. The constructor resolves every view
 * once, and the public fields are then written by whatever binds the row.
 */
package com.velberex.user.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velberex.user.R;
import com.velberex.user.callback.AddressCallback;

public class AddressHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public View mViewSelected;
    public TextView mTextViewName, mTextViewPhone, mTextViewEmail, mTextViewAddress, mTextViewLandmark;
    private AddressCallback mCallback;

    public AddressHolder(View itemView, AddressCallback callback) {
        super(itemView);
        mViewSelected = itemView.findViewById(R.id.selected);
        mTextViewName = itemView.findViewById(R.id.txt_name);
        mTextViewPhone = itemView.findViewById(R.id.txt_phone);
        mTextViewEmail = itemView.findViewById(R.id.txt_email);
        mTextViewAddress = itemView.findViewById(R.id.txt_address);
        mTextViewLandmark = itemView.findViewById(R.id.txt_landmark);
        mCallback = callback;
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == itemView) {
            // getLayoutPosition gives the position from the most recent layout pass, which matches
            // what the user saw when tapping.
            mCallback.onAddressClick(getLayoutPosition());
        }
    }
}
