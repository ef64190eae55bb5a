/*
 * Lists the user's completed service orders, filtered by one of three fixed categories shown in a
 * three-column grid. The chosen category is saved in preferences as its position plus one, which
 * equals the category id, so the last choice comes back on launch. Changing category reloads the
 * list through run(). A notification message, whether it arrives on the event bus while the screen
 * is started or as a "notification" extra on a launching or new intent, selects the category given
 * by its type and reloads it. Rows can be expanded or opened in a rating dialog, and a submitted
 * rating is merged back into the matching order.
 */
package com.velberex.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velberex.user.adapter.CompletedServiceAdapter;
import com.velberex.user.adapter.FilterCategoryAdapter;
import com.velberex.user.api.ApiClient;
import com.velberex.user.api.BookingService;
import com.velberex.user.api.ErrorHandler;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.app.MyActivity;
import com.velberex.user.app.MyPreference;
import com.velberex.user.callback.CategoryCallback;
import com.velberex.user.callback.CompletedServiceCallback;
import com.velberex.user.callback.RateServiceCallback;
import com.velberex.user.fragment.RatingDialogFragment;
import com.velberex.user.model.Category;
import com.velberex.user.model.NotificationMessage;
import com.velberex.user.model.Rating;
import com.velberex.user.model.ServiceOrder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CompletedServiceActivity extends AppCompatActivity implements CategoryCallback, CompletedServiceCallback,
        SwipeRefreshLayout.OnRefreshListener, Runnable, RateServiceCallback {
    private RecyclerView mViewCategories, mViewOrders;
    private FrameLayout mLayoutOops, mLayoutEmpty;
    private TextView mTextViewEmpty;
    private FilterCategoryAdapter mCategoryAdapter;
    private CompletedServiceAdapter mOrderAdapter;
    private List<Category> mCategoryList;
    private List<ServiceOrder> mOrderList;
    private Context mContext;
    private Toolbar mToolbar;
    private SwipeRefreshLayout mRefreshLayout;
    private MyPreference mPreference;
    private Call<List<ServiceOrder>> mCall;
    /**
     * Index into mCategoryList, not a category id. It starts at 0 to match the "Emergency" entry,
     * which is created already selected.
     */
    private int mLastSelectedCategory = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completed_service);
        initObjects();
        initEmpty();
        initToolbar();
        initCallbacks();
        initRecyclerView();
        initRefresh();
        // Categories must exist before processBundle, because a notification in the intent is
        // mapped onto mCategoryList by index.
        setCategories();
        processBundle(getIntent());
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(context));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop; while the screen is stopped,
        // updates arrive only through intents.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // When this screen is the only one in its task, such as after opening from a notification,
        // Back launches the main screen instead of leaving the app.
        if (isTaskRoot()) {
            MyActivity.launchMainActivity(mContext);
            finish();
        } else super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        processBundle(intent);
    }

    @Override
    public void onCategoryClick(int position) {
        // The early return also stops the code below from clearing the flag it just set when both
        // indexes are equal.
        if (position == mLastSelectedCategory) return;
        // Stored as position plus one; setCategories reads it back by subtracting one.
        mPreference.setSelectedType(position + 1);
        // The new flag is set before the old one is cleared. For example, moving from 0 to 2 marks
        // "Clean & Wash" and unmarks "Emergency".
        mCategoryList.get(position).setSelected(true);
        mCategoryList.get(mLastSelectedCategory).setSelected(false);
        mCategoryAdapter.notifyDataSetChanged();
        mLastSelectedCategory = position;
        // Calls run() directly so the spinner shows and orders for the new category are fetched.
        run();
    }

    /**
     * Image taps have no effect on this screen.
     */
    @Override
    public void onImageClick(int orderId, int index) {

    }

    @Override
    public void onRateNowClick(int position) {
        ServiceOrder order = mOrderList.get(position);
        // The dialog gets the order id and any existing rating; its result comes back through
        // onRatingSubmit.
        RatingDialogFragment fragment = RatingDialogFragment.newInstance(order.getId(), order.getRating());
        fragment.show(getSupportFragmentManager(), "rating");
    }

    @Override
    public void onExpandClick(int position) {
        ServiceOrder order = mOrderList.get(position);
        // The expand flag lives on the model, so it survives row recycling but is lost when
        // getOrders reloads the list.
        order.setExpand(!order.isExpand());
        mOrderAdapter.notifyItemChanged(position);
    }

    @Override
    public void onRefresh() {
        getOrders();
    }

    @Override
    public void run() {
        mRefreshLayout.setRefreshing(true);
        getOrders();
    }

    @Override
    public void onRatingSubmit(Rating rating) {
        // Finds the first order whose id equals the rating's booking and redraws only that row. An
        // unmatched rating changes nothing.
        for (int i = 0; i < mOrderList.size(); i++) {
            ServiceOrder order = mOrderList.get(i);
            if (order.getId() == rating.getBooking()) {
                order.setRating(rating);
                mOrderAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationReceived(NotificationMessage message) {
        // A message type is 1-based like the stored selection. For example, type 2 maps to index
        // 1, "General", and types outside 1..3 are ignored.
        int selected = message.getType() - 1;
        if (selected < 0 || selected >= mCategoryList.size()) return;
        // The category already shown is simply reloaded; any other one goes through
        // onCategoryClick, which also reloads.
        if (selected == mLastSelectedCategory) run();
        else onCategoryClick(selected);
    }

    private void initObjects() {
        mToolbar = findViewById(R.id.toolbar);
        mRefreshLayout = findViewById(R.id.refresh);
        mViewCategories = findViewById(R.id.categories);
        mViewOrders = findViewById(R.id.orders);
        mLayoutOops = findViewById(R.id.oops);
        mLayoutEmpty = findViewById(R.id.empty);
        mTextViewEmpty = findViewById(R.id.txt_empty);
        mContext = this;
        mCategoryList = new ArrayList<>();
        mOrderList = new ArrayList<>();
        mCategoryAdapter = new FilterCategoryAdapter(mContext, mCategoryList, this);
        mOrderAdapter = new CompletedServiceAdapter(mContext, mOrderList, this);
        mPreference = new MyPreference(mContext);
    }

    private void initEmpty() {
        mTextViewEmpty.setText(getString(R.string.error_orders));
    }

    private void processBundle(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            NotificationMessage message = bundle.getParcelable("notification");
            if (message != null) onNotificationReceived(message);
        }
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initCallbacks() {
        mRefreshLayout.setOnRefreshListener(this);
    }

    private void initRecyclerView() {
        mViewCategories.setLayoutManager(new GridLayoutManager(mContext, 3));
        // The grid shows all three categories on one row, with dividers between them.
        mViewCategories.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.HORIZONTAL));
        mViewCategories.setAdapter(mCategoryAdapter);
        mViewOrders.setLayoutManager(new LinearLayoutManager(mContext));
        mViewOrders.setAdapter(mOrderAdapter);
    }

    private void initRefresh() {
        mRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary_dark, R.color.accent);
        // Posts the first load so the spinner appears after layout, even when setCategories
        // skipped run() because the stored category was already index 0.
        mRefreshLayout.post(this);
    }

    private void setCategories() {
        mCategoryList.add(new Category(1, "Emergency", true));
        mCategoryList.add(new Category(2, "General", false));
        mCategoryList.add(new Category(3, "Clean & Wash", false));
        mCategoryAdapter.notifyDataSetChanged();
        // Restores the saved category. A stored 1 maps to index 0 and returns early; a stored 3
        // selects index 2 and fetches at once.
        onCategoryClick(mPreference.getSelectedType() - 1);
    }

    private void getOrders() {
        BookingService service = ApiClient.getClient().create(BookingService.class);
        // The request uses the category's id, not its list index, together with the fixed value 2
        // sent to getOrders.
        int categoryId = mCategoryList.get(mLastSelectedCategory).getId();
        // A call still on its way is for a category no longer chosen, so it is cancelled.
        if (mCall != null) mCall.cancel();
        mCall = service.getOrders(mPreference.getUserToken(), categoryId, 2);
        mCall.enqueue(new Callback<List<ServiceOrder>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<ServiceOrder>> call, @NonNull Response<List<ServiceOrder>> response) {
                        mRefreshLayout.setRefreshing(false);
                        List<ServiceOrder> orders = response.body();
                        if (response.isSuccessful() && orders != null) {
                            // The list is made visible before the data is replaced, and the empty
                            // layout replaces it when the reply holds no orders.
                            displayOrders();
                            mOrderList.clear();
                            mOrderList.addAll(orders);
                            mOrderAdapter.notifyDataSetChanged();
                            if (mOrderList.isEmpty()) displayEmpty();
                        } else ErrorHandler.processError(mContext, response.code(), response.errorBody());
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<ServiceOrder>> call, @NonNull Throwable t) {
                        if (call.isCanceled()) return;
                        mRefreshLayout.setRefreshing(false);
                        // A network failure hides the list behind the oops layout but keeps
                        // mOrderList, so a later success shows fresh data.
                        displayOops();
                        FailureHandler.processFailure(mContext, t);
                    }
                });
    }

    /**
     * displayOrders, displayOops and displayEmpty each show exactly one of the three content areas
     * and hide the other two.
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
}
