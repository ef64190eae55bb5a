/*
 * A dialog that lists the vendors for a product, read as a parcelable list from its arguments.
 * Tapping a row passes that vendor's id to the hosting activity through ChangeVendorCallback and
 * closes the dialog. The cancel text closes it without passing anything. The host must be
 * ProductDetailActivity; attaching to anything else throws.
 */
package com.velberex.user.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.velberex.user.ProductDetailActivity;
import com.velberex.user.R;
import com.velberex.user.adapter.ProductVendorAdapter;
import com.velberex.user.callback.ChangeVendorCallback;
import com.velberex.user.callback.ProductVendorCallback;
import com.velberex.user.model.ProductVendor;

import java.util.ArrayList;
import java.util.List;

/**
 * Change Vendor.
 */

public class ChangeVendorDialogFragment extends DialogFragment implements View.OnClickListener,
        ProductVendorCallback {

    private Context mContext;
    /**
     * Set in onAttach and cleared in onDetach; row taps are ignored while it is null.
     */
    private ChangeVendorCallback mCallback;

    private View mRootView;

    private TextView mTextViewCancel;
    private RecyclerView mViewProductVendors;

    /**
     * The adapter holds this same list, so processBundle fills it in place and the adapter sees
     * the entries.
     */
    private List<ProductVendor> mProductVendorList;

    private ProductVendorAdapter mVendorAdapter;

    public ChangeVendorDialogFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.dialog_change_vendor, container, false);

        initObjects();
        initCallbacks();
        // The recycler is set up before processBundle fills the list, and the notify call then
        // redraws it.
        initRecyclerView();
        processBundle();

        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host context throws a RuntimeException, so this dialog can only be shown from
        // that activity.
        if (context instanceof ProductDetailActivity) {
            mCallback = (ChangeVendorCallback) context;
        } else throw new RuntimeException(context.toString() + " must implement ChangeVendorCallback");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference so a late tap cannot reach a detached activity.
        mCallback = null;
    }

    @Override
    public void onClick(View view) {
        if (view == mTextViewCancel) {
            dismiss();
        }
    }

    @Override
    public void onProductVendor(int position) {
        if (mCallback != null) {
            // Reports the vendor's id, not its position, then closes.
            mCallback.onVendorChanged(mProductVendorList.get(position).getId());
            dismiss();
        }
    }

    private void initObjects() {
        mTextViewCancel = mRootView.findViewById(R.id.txt_cancel);
        mViewProductVendors = mRootView.findViewById(R.id.product_vendors);

        mContext = getActivity();

        mProductVendorList = new ArrayList<>();

        mVendorAdapter = new ProductVendorAdapter(mContext, mProductVendorList, this);
    }

    private void initCallbacks() {
        mTextViewCancel.setOnClickListener(this);
    }

    private void initRecyclerView() {
        mViewProductVendors.setLayoutManager(new LinearLayoutManager(mContext));
        mViewProductVendors.setAdapter(mVendorAdapter);
    }

    private void processBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Reads the "vendors" key; with no arguments or no key, the list stays empty and no
            // rows show.
            ArrayList<ProductVendor> vendors = bundle.getParcelableArrayList("vendors");
            if (vendors != null) {
                mProductVendorList.addAll(vendors);
                mVendorAdapter.notifyDataSetChanged();
            }
        }
    }

}
