/*
 * Shows the user's packed orders in a pull-to-refresh list. While the view is built, it reads the
 * type argument, sets the empty message and posts itself to the refresh layout, so the first load
 * starts with the spinner showing. Later loads come from a swipe or from refreshView. getOrders
 * fetches the order summary, copies its packed entries into the list the adapter holds and
 * switches between the list, empty and oops layouts.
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
import com.velberex.user.adapter.PackedAdapter;
import com.velberex.user.api.ApiClient;
import com.velberex.user.api.ErrorHandler;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.api.ProductService;
import com.velberex.user.app.MyPreference;
import com.velberex.user.callback.OrderCallback;
import com.velberex.user.model.Order;
import com.velberex.user.model.Packed;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runnable only so the fragment can post its first load to the refresh layout.
 */
public class PackedFragment extends Fragment implements OrderCallback, Runnable, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Bundle key for the type, written by newInstance and read by processBundle.
     */
    private static final String ARGUMENT_TYPE = "type";
    /* Data members */
    private int mType;
    /* Instances */
    private Context mContext;
    private PackedAdapter mOrderAdapter;
    private MyPreference mPreference;
    /* Resources */
    private List<Packed> mOrderList;
    /* Widgets */
    private View mRootView;
    private RecyclerView mViewOrders;
    private FrameLayout mLayoutEmpty, mLayoutOops;
    private SwipeRefreshLayout mRefreshLayout;
    private TextView mTextViewEmpty;

    public PackedFragment() {
    }

    /**
     * The type goes into the arguments, which the framework restores when it recreates the
     * fragment.
     */
    public static PackedFragment newInstance(int type) {
        Log.d("New Instance", String.valueOf(type));
        final Bundle args = new Bundle();
        args.putInt(ARGUMENT_TYPE, type);
        final PackedFragment fragment = new PackedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_order, container, false);

        initObjects();
        // Must run before initEmpty, which reads mType to pick its message.
        processBundle();
        initEmpty();
        initCallbacks();
        initRecyclerView();
        initRefresh();

        return mRootView;
    }

    /**
     * Row clicks are accepted but do nothing.
     */
    @Override
    public void onOrderClick(int position) {
    }

    @Override
    public void onRefresh() {
        getOrders();
    }

    @Override
    public void run() {
        // Runs from the posted message, after the layout is attached, so the spinner shows for the
        // first load.
        mRefreshLayout.setRefreshing(true);
        getOrders();
    }

    /**
     * Method to initialize instances
     */
    private void initObjects() {
        mViewOrders = (RecyclerView) mRootView.findViewById(R.id.orders);
        mLayoutOops = (FrameLayout) mRootView.findViewById(R.id.oops);
        mLayoutEmpty = (FrameLayout) mRootView.findViewById(R.id.empty);
        mTextViewEmpty = (TextView) mRootView.findViewById(R.id.txt_empty);

        mContext = getActivity();
        mOrderList = new ArrayList<>();
        mPreference = new MyPreference(mContext);
        // The adapter gets the user token along with the shared order list it displays.
        mOrderAdapter = new PackedAdapter(mContext, mPreference.getUserToken(),mOrderList, this);
        mRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.refresh);
    }

    /**
     * Method to initialize empty layout
     */
    private void initEmpty() {
        // Type 1 picks the my-orders message; any other value, including 0 when there were no
        // arguments, picks the orders message.
        mTextViewEmpty.setText(getString(mType == 1 ? R.string.error_my_orders : R.string.error_orders));
    }

    /**
     * Method to initialize callbacks
     */
    private void initCallbacks() {
        mRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Method to process arguments passed with bundles
     */
    private void processBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) mType = bundle.getInt(ARGUMENT_TYPE);
        Log.d("djlsdj;sdfjspdf", String.valueOf(mType));
    }

    /**
     * Method to initialize RecyclerView
     */
    private void initRecyclerView() {
        mViewOrders.setLayoutManager(new LinearLayoutManager(mContext));
        mViewOrders.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        mViewOrders.setAdapter(mOrderAdapter);
    }

    /**
     * Method to initialize SwipeRefreshLayout
     */
    private void initRefresh() {
        mRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary_dark, R.color.accent);
        // Defers run until the refresh layout has been laid out.
        mRefreshLayout.post(this);
    }

    /**
     * Method to get orders
     */
    private void getOrders() {
        Log.d("Entering", "GETORDERS METHOD");
        ApiClient.getClient()
                .create(ProductService.class)
                .getOrders(mPreference.getUserToken())
                .enqueue(new Callback<Order>() {
                    @Override
                    public void onResponse(Call<Order> call, Response<Order> response) {

                        Log.d("Entering", "GETORDERS METHOD SUCESS");
                        Order order = response.body();
                        // The packed list is read before the isAdded check. It is null when the
                        // order or its key is missing, which leaves the list empty.
                        List<Packed> packed = order != null ? order.getPacked() : null;
                        if (isAdded()) {
                            mRefreshLayout.setRefreshing(false);

                            if (response.isSuccessful() && order != null) {
                                displayOrders();

                                mOrderList.clear();
                                // A null packed list leaves the cleared list empty; for example, a
                                // body with no packed key shows the empty layout.
                                if (packed != null) mOrderList.addAll(packed);
                                mOrderAdapter.notifyDataSetChanged();
                            } else {
                                Log.d("Entering", "GETORDERS ELSE");
                                ErrorHandler.processError(mContext, response.code(), response.errorBody());
                            }

                            // Also checked after an error response, which keeps the rows from the
                            // previous load, so the empty layout shows only if none remain.
                            if (mOrderList.isEmpty()) displayEmpty();
                        }
                    }

                    @Override
                    public void onFailure(Call<Order> call, Throwable t) {
                        Log.d("Entering", "GETORDERS METHOD FAILURE" + t.getMessage());
                        if (isAdded()) {
                            mRefreshLayout.setRefreshing(false);
                            // A network failure always shows the oops layout, hiding any rows
                            // already loaded.
                            displayOops();
                            FailureHandler.processFailure(mContext, t);
                        }
                    }
                });
    }

    /**
     * Method to display orders
     */
    private void displayOrders() {
        Log.d("displayOrdersMethodcall", "Order fragemnt");

        mViewOrders.setVisibility(View.VISIBLE);
        mLayoutOops.setVisibility(View.GONE);
        mLayoutEmpty.setVisibility(View.GONE);
    }

    /**
     * Method to display oops
     */
    private void displayOops() {
        mViewOrders.setVisibility(View.GONE);
        mLayoutOops.setVisibility(View.VISIBLE);
        mLayoutEmpty.setVisibility(View.GONE);
    }

    /**
     * Method to display empty
     */
    private void displayEmpty() {
        mViewOrders.setVisibility(View.GONE);
        mLayoutOops.setVisibility(View.GONE);
        mLayoutEmpty.setVisibility(View.VISIBLE);
    }

    /**
     * Called from outside to reload the list; the toast shows at once, before the reload has
     * returned.
     */
    public void refreshView() {
        Log.d("refesh Method called", "Order fragemnt");
        getOrders();
        Toast.makeText(mContext, "Your has been Order Cancelled", Toast.LENGTH_SHORT).show();
    }
}
