/*
 * A fragment that fetches the user's orders and lists the delivered ones, with pull-to-refresh.
 * The type passed to newInstance only picks the empty-state message. The first fetch is posted to
 * run once the view is laid out, with the spinner shown; a swipe or refreshView fetches again.
 * Each successful response replaces the list contents in place. Exactly one of three panels is
 * visible at a time: the list, an error panel, or an empty panel.
 */
package com.velberex.user.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velberex.user.R;
import com.velberex.user.adapter.DeliveredAdapter;
import com.velberex.user.api.ApiClient;
import com.velberex.user.api.ErrorHandler;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.api.ProductService;
import com.velberex.user.app.MyPreference;
import com.velberex.user.callback.OrderCallback;
import com.velberex.user.model.Delivered;
import com.velberex.user.model.Order;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * My orders.
 */

public class DeliveredFragment extends Fragment implements OrderCallback, Runnable,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Bundle key shared by newInstance and processBundle.
     */
    private static final String ARGUMENT_TYPE = "type";

    private Context mContext;

    private View mRootView;

    private RecyclerView mViewOrders;
    private FrameLayout mLayoutOops;
    private FrameLayout mLayoutEmpty;
    private SwipeRefreshLayout mRefreshLayout;
    private TextView mTextViewEmpty;

    private List<Delivered> mOrderList;

    private DeliveredAdapter mOrderAdapter;

    private MyPreference mPreference;

    /**
     * Stays 0 without arguments; only 1 selects the my-orders empty message.
     */
    private int mType;

    /**
     * The type is stored in the arguments rather than a field, so it survives the system
     * recreating the fragment.
     */
    public static DeliveredFragment newInstance(int type) {
        Log.d("New Instance",String.valueOf(type));

        Bundle args = new Bundle();
        args.putInt(ARGUMENT_TYPE, type);

        DeliveredFragment fragment = new DeliveredFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public DeliveredFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_order, container, false);

        initObjects();
        // processBundle runs first, so initEmpty reads the type passed to newInstance.
        processBundle();
        initEmpty();
        initCallbacks();
        initRecyclerView();
        initRefresh();

        return mRootView;
    }

    @Override
    public void onOrderClick(int position) {

    }

    @Override
    public void onRefresh() {
        // The swipe gesture has already shown the spinner, so only the fetch is needed.
        getOrders();
    }

    @Override
    public void run() {
        // A programmatic fetch does not show the spinner on its own, so it is turned on here
        // first.
        mRefreshLayout.setRefreshing(true);
        getOrders();
    }

    private void initObjects() {
        mViewOrders = mRootView.findViewById(R.id.orders);
        mLayoutOops = mRootView.findViewById(R.id.oops);
        mLayoutEmpty = mRootView.findViewById(R.id.empty);
        mTextViewEmpty = mRootView.findViewById(R.id.txt_empty);

        mContext = getActivity();

        mOrderList = new ArrayList<>();
        mPreference = new MyPreference(mContext);
        // The adapter gets the user token as well as the list, and shares this list object.
        mOrderAdapter = new DeliveredAdapter(mContext, mPreference.getUserToken(), mOrderList, this);
        mRefreshLayout = mRootView.findViewById(R.id.refresh);
    }

    private void initEmpty() {
        // For example, type 1 gives error_my_orders, while 0, 2 or any other value gives
        // error_orders.
        mTextViewEmpty.setText(getString(mType == 1 ? R.string.error_my_orders : R.string.error_orders));
    }

    private void initCallbacks() {
        mRefreshLayout.setOnRefreshListener(this);
    }

    private void processBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mType = bundle.getInt(ARGUMENT_TYPE);
        }
        Log.d("djlsdj;sdfjspdf",String.valueOf(mType));

    }

    private void initRecyclerView() {
        mViewOrders.setLayoutManager(new LinearLayoutManager(mContext));
        mViewOrders.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        mViewOrders.setAdapter(mOrderAdapter);
    }

    private void initRefresh() {
        mRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary_dark, R.color.accent);
        // Posting this fragment as a Runnable delays the first fetch until the refresh layout is
        // attached, so the spinner can appear.
        mRefreshLayout.post(this);
    }

    private void getOrders() {
        Log.d("Entering","GETORDERS METHOD");
        Call<Order> call = ApiClient.getClient()
                .create(ProductService.class)
                .getOrders(mPreference.getUserToken());
        call.enqueue(new Callback<Order>() {
            @Override
            public void onResponse(Call<Order> call, Response<Order> response) {
                Log.d("Entering","GETORDERS METHOD SUCESS");

                Order order = response.body();
                // A null body or a null delivered list is treated as no entries.
                List<Delivered> deliveredlist = order != null ? order.getDelivered() : null;
                if (isAdded()) {
                    // The spinner stops on both success and error.
                    mRefreshLayout.setRefreshing(false);
                    if (response.isSuccessful() && order != null) {
                        displayOrders();
                        // clear plus addAll keeps the same list object the adapter holds;
                        // replacing it would leave the adapter showing stale data.
                        mOrderList.clear();
                        if (deliveredlist != null) mOrderList.addAll(deliveredlist);
                        mOrderAdapter.notifyDataSetChanged();
                    } else {
                        Log.d("Entering","GETORDERS ELSE");

                        // Visibility is not changed here, so entries from an earlier load stay on
                        // screen after a failed refresh.
                        ErrorHandler.processError(mContext, response.code(), response.errorBody());
                    }
                    // Runs after both branches: a successful reply with no deliveries, or an error
                    // with nothing loaded before, shows the empty panel instead of the list.
                    if (mOrderList.isEmpty()) {
                        displayEmpty();
                    }
                }
            }

            @Override
            public void onFailure(Call<Order> call, Throwable t) {
                Log.d("Entering","GETORDERS METHOD FAILURE"+t.getMessage());

                if (isAdded()) {
                    mRefreshLayout.setRefreshing(false);
                    // A network failure shows the error panel even if entries were loaded before.
                    displayOops();
                    FailureHandler.processFailure(mContext, t);
                }
            }
        });
    }

    private void displayOrders() {
        Log.d("displayOrdersMethodcall","Order fragemnt");

        mViewOrders.setVisibility(View.VISIBLE);
        mLayoutOops.setVisibility(View.GONE);
        mLayoutEmpty.setVisibility(View.GONE);
    }

    private void displayOops() {
        mViewOrders.setVisibility(View.GONE);
        mLayoutOops.setVisibility(View.VISIBLE);
        mLayoutEmpty.setVisibility(View.GONE);
    }

    private void displayEmpty() {
        mViewOrders.setVisibility(View.GONE);
        mLayoutOops.setVisibility(View.GONE);
        mLayoutEmpty.setVisibility(View.VISIBLE);
    }

    /**
     * Called by the host; needs onCreateView to have run, since it uses mPreference and mContext.
     * The toast shows at once, before the fetch returns, and the spinner is not turned on.
     */
    public void refreshView(){
        Log.d("refesh Method called","Order fragemnt");
        getOrders();
        Toast.makeText(mContext,"Your has been Order Cancelled",Toast.LENGTH_SHORT).show();
    }

}
