/*
 * onCreateView builds the adapter over an empty list, attaches it to the RecyclerView and only
 * then copies the providers from the arguments into that same list. Because the adapter holds that
 * list instance, notifyDataSetChanged is enough to show the providers. The adapter reports taps by
 * position through onServiceProviderClick, and that position indexes the shared list. The host
 * must be a ServiceProviderActivity, or onAttach throws.
 */
package com.velberex.user.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velberex.user.R;
import com.velberex.user.ServiceProviderActivity;
import com.velberex.user.adapter.ServiceProviderAdapter;
import com.velberex.user.callback.ServiceProviderCallback;
import com.velberex.user.callback.ServiceSelectionCallback;
import com.velberex.user.model.ServiceProvider;

import java.util.ArrayList;

/**
 * Shows the service providers passed in through the arguments as a list. A tap reports the chosen
 * provider to the host activity together with the booking type this fragment was created with.
 */
public class ServiceProviderFragment extends Fragment implements ServiceProviderCallback {

    /**
     * The key is "id", but the value stored under it is the booking type.
     */
    private static final String ARGUMENT_ID = "id";
    private static final String ARGUMENT_SERVICE_PROVIDERS = "service_providers";

    private ServiceSelectionCallback mCallback;

    private View mRootView;
    private RecyclerView mViewServiceProviders;
    private FrameLayout mLayoutEmpty;
    private TextView mTextViewEmpty;

    private Context mContext;
    private ServiceProviderAdapter mServiceProviderAdapter;
    /**
     * This is the same list instance the adapter displays. Replacing it with a new list would
     * leave the adapter showing the old one.
     */
    private ArrayList<ServiceProvider> mServiceProviderList;

    /**
     * Defaults to 0 when there are no arguments.
     */
    private int mBookingType;

    /**
     * The providers travel as a Parcelable list in the arguments, so the framework can restore
     * them if it recreates the fragment.
     */
    public static ServiceProviderFragment newInstance(int bookingType,
                                                      ArrayList<ServiceProvider> serviceProviderList) {
        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_ID, bookingType);
        arguments.putParcelableArrayList(ARGUMENT_SERVICE_PROVIDERS, serviceProviderList);

        ServiceProviderFragment fragment = new ServiceProviderFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_service_provider, container, false);

        initObjects();
        initEmpty();
        initRecyclerView();
        processBundle();

        return mRootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The check tests the concrete activity class. The cast relies on ServiceProviderActivity
        // implementing ServiceSelectionCallback.
        if (context instanceof ServiceProviderActivity) {
            mCallback = (ServiceSelectionCallback) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ServiceSelectionCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public void onServiceProviderClick(int position) {
        // The position comes from the adapter built over mServiceProviderList, so it indexes the
        // same rows shown on screen.
        mCallback.onServiceProviderSelected(mBookingType, mServiceProviderList.get(position));
    }

    private void initObjects() {
        mViewServiceProviders = mRootView.findViewById(R.id.service_providers);
        mLayoutEmpty = mRootView.findViewById(R.id.empty);
        mTextViewEmpty = mRootView.findViewById(R.id.txt_empty);

        mContext = getActivity();
        mServiceProviderList = new ArrayList<>();
        // The fragment passes itself as the adapter's click callback.
        mServiceProviderAdapter = new ServiceProviderAdapter(mContext, mServiceProviderList, this);
    }

    private void initEmpty() {
        // The empty-state text is set up front, but the empty view only appears if displayEmpty
        // runs.
        mTextViewEmpty.setText(getString(R.string.error_providers));
    }

    private void initRecyclerView() {
        mViewServiceProviders.setLayoutManager(new LinearLayoutManager(mContext));
        mViewServiceProviders.addItemDecoration(new DividerItemDecoration(mContext,
                DividerItemDecoration.VERTICAL));
        mViewServiceProviders.setAdapter(mServiceProviderAdapter);
    }

    private void processBundle() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // This must run after initObjects, because the list and adapter it fills are created
            // there.
            mBookingType = arguments.getInt(ARGUMENT_ID);
            ArrayList<ServiceProvider> serviceProviderList =
                    arguments.getParcelableArrayList(ARGUMENT_SERVICE_PROVIDERS);
            if (serviceProviderList != null) {
                // The providers are added to the existing list rather than assigned, which keeps
                // the adapter's reference valid.
                mServiceProviderList.addAll(serviceProviderList);
                mServiceProviderAdapter.notifyDataSetChanged();
            }
        }

        // The empty view also appears when there are no arguments at all or the provider list is
        // missing.
        if (mServiceProviderList.isEmpty()) displayEmpty();
    }

    private void displayEmpty() {
        // The list and the empty view swap visibility, so only one of them shows.
        mViewServiceProviders.setVisibility(View.GONE);
        mLayoutEmpty.setVisibility(View.VISIBLE);
    }

}
