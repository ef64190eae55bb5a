/*
 * Shows the signed-in user's orders in a pull-to-refresh list and lets each order be cancelled
 * from its row. onCreateView binds the views, reads the type argument, builds the adapter and
 * posts a first load, and every load (first, pull-down or after a cancel) goes through getOrders.
 * The fragment and its inner OrderAdapter share one order list object, so getOrders refills it in
 * place and notifies the adapter. Exactly one of three views is visible at a time: the list, the
 * error ("oops") layout or the empty layout.
 */
package com.velberex.user.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.velberex.user.R;
import com.velberex.user.api.ApiClient;
import com.velberex.user.api.ErrorHandler;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.api.ProductService;
import com.velberex.user.app.MyPreference;
import com.velberex.user.callback.OrderCallback;
import com.velberex.user.holder.OrderHolder;
import com.velberex.user.model.Cancelorder;
import com.velberex.user.model.Order;
import com.velberex.user.model.Pending;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderFragment extends Fragment implements OrderCallback ,Runnable,SwipeRefreshLayout.OnRefreshListener {

    /**
     * Bundle key under which newInstance stores the type and processBundle reads it back.
     */
    private static final String ARGUMENT_TYPE = "type";

    private Context mContext;
    private View mRootView;

    private FrameLayout mLayoutOops, mLayoutEmpty;
    private RecyclerView mViewOrders;
    private TextView mTextViewEmpty;
    private SwipeRefreshLayout mRefreshLayout;
    private OrderAdapter mOrderAdapter;
    private List<Pending> mOrderList;
    private MyPreference mPreference;
    /**
     * Read from the arguments; 1 selects the "my orders" empty message, any other value (including
     * the default 0 when no arguments are set) selects the general one.
     */
    private int mType;

    public OrderFragment() {
    }

    /**
     * Passing the type through arguments rather than a constructor keeps it when the system
     * recreates the fragment with the empty constructor.
     */
    public static OrderFragment newInstance(int type) {
        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_TYPE, type);
        OrderFragment orderFragment = new OrderFragment();
        orderFragment.setArguments(arguments);
        return orderFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The order below matters: initObjects must find mRefreshLayout before initCallbacks
        // registers on it, and processBundle must set mType before initEmpty picks the message.
        mRootView = inflater.inflate(R.layout.fragment_order,
                container,
                false);
        initObjects();
        initCallbacks();
        processBundle();
        initEmpty();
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
        // Runs from the post in initRefresh, so the spinner is switched on once the layout is
        // attached, then the first load starts.
        mRefreshLayout.setRefreshing(true);
        getOrders();      }

    private void initObjects() {
        mViewOrders = mRootView.findViewById(R.id.orders);
        mLayoutOops = mRootView.findViewById(R.id.oops);
        mLayoutEmpty = mRootView.findViewById(R.id.empty);
        mTextViewEmpty = mRootView.findViewById(R.id.txt_empty);
        mContext = getActivity();
        mOrderList = new ArrayList<>();
        mPreference = new MyPreference(mContext);
        // The adapter keeps a reference to this same mOrderList, so later clear and addAll calls
        // change what it displays.
        mOrderAdapter = new OrderAdapter(mContext,mPreference.getUserToken(),mOrderList, this);
        mRefreshLayout = mRootView.findViewById(R.id.refresh);
    }

    private void initEmpty() {
        mTextViewEmpty.setText(getString(mType == 1
                ? R.string.error_my_orders
                : R.string.error_orders));
    }

    private void initCallbacks() {
        mRefreshLayout.setOnRefreshListener(this);
    }

    private void processBundle() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            mType = arguments.getInt(ARGUMENT_TYPE);
        }
    }

    private void initRecyclerView() {
        mViewOrders.setLayoutManager(new LinearLayoutManager(mContext));
        mViewOrders.addItemDecoration(new DividerItemDecoration(mContext,
                DividerItemDecoration.VERTICAL));
        mViewOrders.setAdapter(mOrderAdapter);
    }

    private void initRefresh() {
        mRefreshLayout.setColorSchemeResources(R.color.primary,
                R.color.primary_dark,
                R.color.accent);
        // Posting this fragment as a Runnable defers run() until the refresh layout has been laid
        // out.
        mRefreshLayout.post(this);
    }

    private void getOrders() {
        ApiClient.getClient()
                .create(ProductService.class)
                .getOrders(mPreference.getUserToken())
                .enqueue(new Callback<Order>() {
                    @Override
                    public void onResponse(@NonNull Call<Order> call,
                                           @NonNull Response<Order> response) {
                        Order order = response.body();
                        // Responses can arrive after the fragment is detached; this check keeps
                        // views, resources and the context from being used then.
                        if (isAdded()) {
                            mRefreshLayout.setRefreshing(false);
                            if (response.isSuccessful() && order != null) {
                                // getPending is null when its key is missing, which leaves the
                                // list empty; the list is only replaced after the views are
                                // switched to the order list.
                                List<Pending> orders = order.getPending();
                                displayOrders();
                                mOrderList.clear();
                                if (orders != null) mOrderList.addAll(orders);
                                mOrderAdapter.notifyDataSetChanged();
                            }
                                  else {
                                // A failed HTTP response leaves the previous list in place; if
                                // that list is empty the check below still switches to the empty
                                // view.
                                ErrorHandler.processError(mContext, response.code(), response.errorBody());
                            }
                            // Also covers a successful reply with no pending orders, e.g. a null
                            // getPending leaves the list cleared, so the empty layout replaces the
                            // list shown just above.
                            if (mOrderList.isEmpty()) {
                                displayEmpty();
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Order> call,
                                          @NonNull Throwable throwable) {
                        if (isAdded()) {
                            mRefreshLayout.setRefreshing(false);
                            // A network failure hides the list even if earlier data is still held
                            // in mOrderList.
                            displayOops();
                            FailureHandler.processFailure(mContext, throwable);
                        }
                    }
                });
    }


    @Override
    public void onOrderClick(int position) {
    }

    /**
     * Inner (non-static) class so its cancel callback can call the enclosing fragment's
     * refreshView; it reads rows from the list handed to it and the token captured when it was
     * built.
     */
    public class OrderAdapter extends RecyclerView.Adapter<OrderHolder> {

        private Context mContext;
        private String userToken;
        private List<Pending> mOrderList;
        private OrderFragment mCallback;

        OrderAdapter(Context context,String usertoken , List<Pending> orders, OrderFragment callback) {
            mContext = context;
            userToken = usertoken;
            mOrderList = orders;
            mCallback = callback;
        }

        @NonNull
        @Override
        public OrderHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                              int viewType) {
            return new OrderHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_order, parent, false), mCallback);
        }

        @Override
        public void onBindViewHolder(@NonNull OrderHolder holder, int position) {
            final Pending order = mOrderList.get(position);
            // Each row assumes getProduct() and its inner product are present.
            Glide.with(mContext).load(order.getProduct().getImage()).into(holder.mImageViewProduct);
            holder.mTextViewProduct.setText(order.getProduct().getProductInner().getName());
            holder.mTextViewOrderId.setText(String.format(Locale.getDefault(),
                    mContext.getString(R.string.format_order_id), order.getId()));

            // The total is unit price times quantity, e.g. an actual price of 250 with quantity 3
            // is formatted as 750.
            holder.mTextViewPrice.setText(String.format(Locale.getDefault(),
                    mContext.getString(R.string.format_price), (order.getProduct().getActualPrice()) * (order.getQuantity())));
            // Quantity is passed twice: once to choose the plural form and once as the number
            // filled into it.
            holder.mTextViewQuantity.setText(mContext.getResources().getQuantityString(R.plurals.format_items,
                    order.getQuantity(), order.getQuantity()));
            holder.mTextViewOrderedOn.setText(order.getCreatedOn());

            // A new listener is set on every bind, so a recycled row always cancels the order it
            // currently shows.
            holder.mOrderCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                   AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                    alert .setMessage("Are you sure want to cancel the Order?");
                    alert .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The cancel request asks the server to set status "6"; the reply
                            // counts as a success only when it reports that same status back.
                            Map<String, String> payload = new HashMap<>();
                            payload.put("status", String.valueOf(6));

                            Call<Cancelorder> call =
                                    ApiClient.getClient()
                                            .create(ProductService.class)
                                            .cancelorder(userToken,order.getId(),payload);

                            call.enqueue(new Callback<Cancelorder>() {
                                @Override
                                public void onResponse(@NonNull Call<Cancelorder> call, @NonNull Response<Cancelorder> response) {
                                    final Cancelorder cancelorder = response.body();

                                    if (response.isSuccessful() && cancelorder != null
                                            && String.valueOf(cancelorder.getStatus()).contentEquals("6")) {
                                        // On confirmed cancel the whole list is reloaded from the
                                        // server rather than removing the row locally.
                                        refreshView();
                                    } else {
                                        ErrorHandler.processError(mContext, response.code(), response.errorBody());

                                    }
                                }
                                // A failed cancel leaves the list as it was and says why.
                                @Override
                                public void onFailure(@NonNull Call<Cancelorder> call, @NonNull Throwable throwable) {
                                    FailureHandler.processFailure(mContext, throwable);
                                }
                            });
                        }
                    });
                    alert .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();                        }
                    });
                    alert .create().show();
                }
            });


        }

        @Override
        public int getItemCount() {
            // Reads the shared list directly, so the count follows each refill done by getOrders.
            return mOrderList.size();
        }

    }
    /**
     * displayOrders, displayOops and displayEmpty each set all three views so no two states are
     * ever visible together.
     */
    private void displayOrders() {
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
     * The toast appears right away, while the reload it starts is still running.
     */
    public void refreshView(){
        mRefreshLayout.setRefreshing(true);
        getOrders();
        Toast.makeText(mContext, "Your has been Order Cancelled", Toast.LENGTH_SHORT).show();

    }
}
