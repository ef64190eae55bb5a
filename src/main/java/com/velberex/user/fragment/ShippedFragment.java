/*
 * Shows the signed-in user's shipped orders in a list that can be refreshed by swiping.
 * onCreateView wires the views, the adapter and the type argument, then posts the fragment itself
 * as a Runnable so the first load starts with the spinner showing. Every load goes through
 * getOrders, whether it comes from that first post, a swipe or refreshView. getOrders asks
 * ProductService for orders with the stored user token, and its callback shows exactly one of
 * three panels: the list, the oops panel or the empty panel. mOrderList is the same list the
 * adapter holds, so it is cleared and refilled in place and then the adapter is notified.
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
import com.velberex.user.adapter.ShippedAdapter;
import com.velberex.user.api.ApiClient;
import com.velberex.user.api.ErrorHandler;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.api.ProductService;
import com.velberex.user.app.MyPreference;
import com.velberex.user.callback.OrderCallback;
import com.velberex.user.model.Order;
import com.velberex.user.model.Shipped;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements Runnable only so the first load can be posted to the refresh layout; onOrderClick is
 * left empty, so a tap on a row does nothing here.
 */
public class ShippedFragment extends Fragment implements OrderCallback, Runnable, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Bundle key written by newInstance and read back by processBundle.
     */
    private static final String ARGUMENT_TYPE = "type";

    private MyPreference mPreference;

    /**
     * Stays 0 when the fragment has no arguments; only the value 1 changes anything, and only the
     * empty-state text.
     */
    private int mType;
    /**
     * Handed to the adapter in initObjects and never reassigned, so every update must mutate this
     * instance rather than replace it.
     */
    private List<Shipped> mOrderList;
    private ShippedAdapter mOrderAdapter;

    private View mRootView;
    private Context mContext;

    private RecyclerView mViewOrders;
    private FrameLayout mLayoutOops, mLayoutEmpty;
    private TextView mTextViewEmpty;
    private SwipeRefreshLayout mRefreshLayout;

    /**
     * Stores the type in the arguments Bundle, not a field, so it is read back through
     * getArguments when Android recreates the fragment.
     */
    public static ShippedFragment newInstance(int type) {
        Log.d("New Instance",String.valueOf(type));
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_TYPE, type);
        ShippedFragment fragment = new ShippedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The init steps run in this order because initObjects creates the views and adapter every
        // later step uses; processBundle runs before initEmpty, so the empty text follows the type.
        mRootView = inflater.inflate(R.layout.fragment_order, container, false);
        initObjects();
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
        // The layout already shows its spinner for a swipe, so only the fetch is needed here.
        getOrders();
    }

    @Override
    public void run() {
        // Runs from the post in initRefresh, after the view is attached, so the spinner is visible
        // during the first load.
        mRefreshLayout.setRefreshing(true);
        getOrders();
    }

    private void initObjects() {
        mViewOrders = (RecyclerView) mRootView.findViewById(R.id.orders);
        mLayoutOops = (FrameLayout) mRootView.findViewById(R.id.oops);
        mLayoutEmpty = (FrameLayout) mRootView.findViewById(R.id.empty);
        mTextViewEmpty = (TextView) mRootView.findViewById(R.id.txt_empty);

        mContext = getActivity();
        mOrderList = new ArrayList<>();
        mPreference = new MyPreference(mContext);
        // The adapter gets the stored token, the shared list and this fragment as its click
        // callback.
        mOrderAdapter = new ShippedAdapter(mContext, mPreference.getUserToken(), mOrderList, this);

        mRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.refresh);

    }

    private void initEmpty() {
        // mType 1 picks error_my_orders; any other value, including the default 0, picks
        // error_orders.
        mTextViewEmpty.setText(getString(mType == 1 ? R.string.error_my_orders : R.string.error_orders));
    }

    private void initCallbacks() {
        mRefreshLayout.setOnRefreshListener(this);
    }

    private void processBundle() {
        Bundle bundle = this.getArguments();
        // Without arguments mType keeps its default of 0.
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
        // Posting defers run until the layout has been attached and measured.
        mRefreshLayout.post(this);
    }

    private void getOrders() {
        Log.d("Entering","GETORDERS METHOD");
        // A new service is created for each call; Retrofit on Android delivers the callback on the
        // main thread, so the views can be touched directly.
        ProductService service = ApiClient.getClient().create(ProductService.class);

        Call<Order> call = service.getOrders(mPreference.getUserToken());
        call.enqueue(new Callback<Order>() {

            @Override
            public void onResponse(Call<Order> call, Response<Order> response) {
                Log.d("Entering","GETORDERS METHOD SUCESS");
                Order orderResponse = response.body();
                // If the fragment was detached before the reply arrived, no view or resource is
                // touched.
                if (isAdded()) {
                    mRefreshLayout.setRefreshing(false);

                    if (response.isSuccessful() && orderResponse != null) {
                        List<Shipped> orderList = orderResponse.getShipped();
                        // The list panel is shown before the refill; if the reply held no orders,
                        // the check below switches to the empty panel.
                        displayOrders();
                        mOrderList.clear();
                        // A null shipped list from the server is treated as no orders.
                        if (orderList != null) mOrderList.addAll(orderList);
                        mOrderAdapter.notifyDataSetChanged();
                    } else {
                        Log.d("Entering","GETORDERS ELSE");
                        // The panels are left as they were here, so orders loaded earlier stay
                        // visible, for example three rows from a previous load survive a later
                        // 500.
                        ErrorHandler.processError(mContext, response.code(), response.errorBody());
                    }

                    // Runs after both branches, so an error reply with nothing loaded before still
                    // ends on the empty panel.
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
                    // A network failure shows the oops panel even when earlier orders are in the
                    // list.
                    displayOops();
                    FailureHandler.processFailure(mContext, t);
                }
            }
        });
    }

    /**
     * Each display method makes exactly one of the three panels visible and hides the other two.
     */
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

    public void refreshView() {
        Log.d("refesh Method called","Order fragemnt");
        // The toast appears at once and does not wait for the reload started by getOrders to
        // finish.
        getOrders();
        Toast.makeText(mContext,"Your has been Order Cancelled",Toast.LENGTH_SHORT).show();
    }

}
