/*
 * Lists the user's cancelled orders, fetched from the product service, with pull-to-refresh. The
 * first fetch is posted onto the refresh layout when the view is built, and each swipe or
 * refreshView call repeats it. A successful response replaces the list with the cancelled entries
 * of the returned Order. Three layers share the screen (the list, an error layer and an empty
 * layer), and each display method shows exactly one of them. The type given to newInstance only
 * chooses which empty-state message appears.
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
import com.velberex.user.adapter.CancelledAdapter;
import com.velberex.user.api.ApiClient;
import com.velberex.user.api.ErrorHandler;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.api.ProductService;
import com.velberex.user.app.MyPreference;
import com.velberex.user.callback.OrderCallback;
import com.velberex.user.model.Cancelled;
import com.velberex.user.model.Order;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements Runnable so that it can post itself to the refresh layout for the first load.
 */
public class CancelledFragment extends Fragment implements OrderCallback, Runnable, SwipeRefreshLayout.OnRefreshListener {

    private static final String ARGUMENT_TYPE = "type";
    private RecyclerView mViewOrders;
    private CancelledAdapter mOrderAdapter;
    private List<Cancelled> mOrderList;
    private FrameLayout mLayoutOops, mLayoutEmpty;
    private TextView mTextViewEmpty;
    private Context mContext;
    private MyPreference mPreference;
    private View mRootView;
    private int mType;
    private SwipeRefreshLayout mRefreshLayout;

    public CancelledFragment() {
        // Required empty public constructor
    }


    /**
     * The type goes into the arguments bundle, which the framework restores when it recreates the
     * fragment.
     */
    public static CancelledFragment newInstance(int type) {
        Log.d("New Instance", String.valueOf(type));

        Bundle bundle = new Bundle();
        bundle.putInt(ARGUMENT_TYPE, type);
        CancelledFragment orderFragment = new CancelledFragment();
        orderFragment.setArguments(bundle);
        return orderFragment;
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
    public void onRefresh() {
        getOrders();
    }

    @Override
    public void run() {
        // Runs from the post in initRefresh, so the indicator is switched on here; a swipe
        // switches it on by itself before onRefresh.
        mRefreshLayout.setRefreshing(true);
        getOrders();
    }

    @Override
    public void onOrderClick(int position) {
    }

    private void initObjects() {
        mViewOrders = mRootView.findViewById(R.id.orders);
        mLayoutOops = mRootView.findViewById(R.id.oops);
        mLayoutEmpty = mRootView.findViewById(R.id.empty);
        mTextViewEmpty = mRootView.findViewById(R.id.txt_empty);
        mContext = getActivity();
        mOrderList = new ArrayList<>();

        mPreference = new MyPreference(mContext);
        // The adapter shares mOrderList, so getOrders updates that list in place and then notifies
        // the adapter.
        mOrderAdapter = new CancelledAdapter(mContext, mPreference.getUserToken(), mOrderList, this);
        mRefreshLayout = mRootView.findViewById(R.id.refresh);
    }

    private void initEmpty() {
        // Type 1 selects the my-orders message. Any other value, including the default 0 when no
        // arguments were set, selects the general one.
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
        Log.d("djlsdj;sdfjspdf", String.valueOf(mType));

    }

    private void initRecyclerView() {
        mViewOrders.setLayoutManager(new LinearLayoutManager(mContext));
        mViewOrders.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        mViewOrders.setAdapter(mOrderAdapter);
    }

    private void initRefresh() {
        mRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary_dark, R.color.accent);
        // Posting defers the first load until the layout is attached, so setRefreshing in run
        // takes effect.
        mRefreshLayout.post(this);
    }

    private void getOrders() {
        Log.d("Entering", "GETORDERS METHOD");
        ProductService productService = ApiClient.getClient().create(ProductService.class);
        Call<Order> call = productService.getOrders(mPreference.getUserToken());
        call.enqueue(new Callback<Order>() {
            @Override
            public void onResponse(Call<Order> call, Response<Order> response) {
                Log.d("Entering", "GETORDERS METHOD SUCESS");

                Order order = response.body();
                // Read before the isAdded check. A successful response with no cancelled list
                // gives null here, which leaves the list empty.
                List<Cancelled> cancelled = order != null ? order.getCancelled() : null;
                if (isAdded()) {
                    mRefreshLayout.setRefreshing(false);
                    // Success shows the list layer first, then clears the list before adding the
                    // cancelled entries, so old rows never mix with new ones.
                    if (response.isSuccessful() && order != null) {
                        displayOrders();
                        mOrderList.clear();
                        if (cancelled != null) mOrderList.addAll(cancelled);
                        mOrderAdapter.notifyDataSetChanged();
                    } else {
                        // An error status leaves the previous rows in place; the empty layer
                        // appears below only if there were none.
                        Log.d("Entering", "GETORDERS ELSE");
                        ErrorHandler.processError(mContext, response.code(), response.errorBody());
                    }
                    // Checked after both branches, so an empty result switches to the empty layer
                    // even after displayOrders ran.
                    if (mOrderList.isEmpty())
                        displayEmpty();
                }
            }

            @Override
            public void onFailure(Call<Order> call, Throwable t) {
                Log.d("Entering", "GETORDERS METHOD FAILURE" + t.getMessage());

                // A network failure shows the error layer whatever the list holds, after stopping
                // the indicator.
                if (isAdded()) {
                    mRefreshLayout.setRefreshing(false);
                    displayOops();
                    FailureHandler.processFailure(mContext, t);
                }
            }
        });
    }

    public void refreshView() {
        Log.d("refesh Method called", "Order fragemnt");
        getOrders();

        // The toast appears as soon as the fetch is queued, before its result is known and
        // whatever that result is.
        Toast.makeText(mContext,"Your has been Order Cancelled",Toast.LENGTH_SHORT).show();
    }

    private void displayOrders() {
        Log.d("displayOrdersMethodcall", "Order fragemnt");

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
}
