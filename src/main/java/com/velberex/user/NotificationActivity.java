/*
 * Shows the user's notifications in a paged list with pull-to-refresh and scroll-triggered
 * loading. Each fetch requests mUrl, and the reply supplies the items plus the next page URL,
 * which is stored back into mUrl. A null next URL stops further loads. A refresh, or the first
 * load posted to the refresh layout, resets mCount and mUrl so that the next reply replaces the
 * list instead of appending to it. Tapping a row toggles its expanded state, and tapping its image
 * opens PhotoActivity with that one image.
 */
package com.velberex.user;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.velberex.user.adapter.NotificationAdapter;
import com.velberex.user.api.ApiClient;
import com.velberex.user.api.VelbeRexService;
import com.velberex.user.api.ErrorHandler;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.app.MyActivity;
import com.velberex.user.app.MyPreference;
import com.velberex.user.app.ToastBuilder;
import com.velberex.user.callback.NotificationCallback;
import com.velberex.user.model.Image;
import com.velberex.user.model.Notification;
import com.velberex.user.model.NotificationData;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class NotificationActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, Runnable, NotificationCallback {
    private Toolbar mToolbar;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mViewNotifications;
    private Context mContext;
    private List<Notification> mNotificationList;
    private LinearLayoutManager mLayoutManager;
    private NotificationAdapter mNotificationAdapter;

    /**
     * Zero marks a fresh load, so the next successful reply clears the list before adding; after a
     * reply it holds the count the server reports.
     */
    private int mCount = 0;
    /**
     * How many rows from the end the last visible row may reach before the next page is requested.
     */
    private int mVisibleThreshold = 5;
    private int mTotalItemCount;
    private int mLastVisibleItem;
    /**
     * Set while a request is running, so scrolling does not start a second fetch for the same
     * page.
     */
    private boolean mIsLoading;

    private MyPreference mPreference;
    /**
     * URL of the next page to fetch; it becomes null once the server reports no next page, which
     * disables scroll loading.
     */
    private String mUrl;
    /**
     * The request in flight, cancelled by a refresh so that a late page cannot land on the new
     * list.
     */
    private Call<NotificationData> mCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        initObjects();
        initToolbar();
        initCallbacks();
        initRecyclerView();
        setUrl();
        // Comes last because it posts the first load, which needs the adapter, listeners and
        // layout manager already in place.
        initRefresh();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        onBackPressed();
        return true;
    }

    @Override
    public void onRefresh() {
        resetList();
    }

    @Override
    public void run() {
        // Runs through mRefreshLayout.post after the layout is attached, so the spinner can be
        // shown for the initial load, which then proceeds exactly like a manual refresh.
        mRefreshLayout.setRefreshing(true);
        resetList();
    }

    @Override
    public void onNotificationClick(int position) {
        Notification notification = mNotificationList.get(position);
        // Expansion state lives on the Notification model, so the adapter redraws only this row
        // from it.
        notification.setExpand(!notification.isExpand());
        mNotificationAdapter.notifyItemChanged(position);
    }

    @Override
    public void onImageClick(int position) {
        Notification notification = mNotificationList.get(position);

        ArrayList<Image> imageList = new ArrayList<>();
        // PhotoActivity receives a list, but here the list always has a single entry with id 0,
        // shown under the notification's title.
        imageList.add(new Image(0, notification.getImage()));

        Bundle bundle = new Bundle();
        bundle.putString("title", notification.getTitle());
        bundle.putParcelableArrayList("photos", imageList);
        MyActivity.launchWithBundle(this, PhotoActivity.class, bundle);
    }

    private void initObjects() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        mViewNotifications = (RecyclerView) findViewById(R.id.notifications);

        mContext = this;
        mNotificationList = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(mContext);
        mNotificationAdapter = new NotificationAdapter(mContext, mNotificationList, this);
        mPreference = new MyPreference(mContext);
    }

    private void initToolbar(){
        setSupportActionBar(mToolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initCallbacks() {
        mRefreshLayout.setOnRefreshListener(this);
    }

    private void initRecyclerView() {
        mViewNotifications.setLayoutManager(mLayoutManager);
        mViewNotifications.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        mViewNotifications.setAdapter(mNotificationAdapter);
        mViewNotifications.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Example: with 20 items and row 15 the last visible, 20 <= 15 + 5 holds and the
                // next page loads; with row 14 it does not. The check runs on scroll state
                // changes, not on every scroll offset.
                mTotalItemCount = mLayoutManager.getItemCount();
                mLastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

                if(!mIsLoading && mUrl != null && mTotalItemCount <= mLastVisibleItem + mVisibleThreshold) {
                    getNotification();
                }
            }
        });
    }

    private void setUrl() {
        // First page of the list; resetList calls this to rewind paging to the start.
        mUrl = ApiClient.BASE_URL + "notifications/list/";
    }

    private void initRefresh() {
        mRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary_dark, R.color.accent);
        mRefreshLayout.post(this);
    }

    private void resetList() {
        // mCount must be zero before the reply arrives so clearList drops the old items, and mUrl
        // must point at the first page again. A next page still on its way is dropped.
        if (mCall != null) mCall.cancel();
        mCount = 0;
        setUrl();
        getNotification();
    }

    private void clearList() {
        // Only the first page of a fresh load replaces the list, and later pages append; mCount is
        // tested here before the reply's count is stored.
        if(mCount == 0) {
            mNotificationList.clear();
            mNotificationAdapter.notifyDataSetChanged();
        }
    }

    private void checkEmpty() {
        // Runs after each successful page, so the toast appears only when a load ends with no
        // items at all.
        if(mNotificationList.isEmpty()) {
            ToastBuilder.build(mContext, "No notifications found");
        }
    }

    private void getNotification() {
        Log.d("Notification Clicked","sdhfiohsdfpoihjsdf");
        setLoading(true);

        // The full URL is passed on each call so that paging follows the server's next link; the
        // auth header is "Token " followed by the stored token.
        mCall = ApiClient.getClient().create(VelbeRexService.class).getNotification(mUrl, "Token " + mPreference.getToken());
        mCall.enqueue(new Callback<NotificationData>() {
            @Override
            public void onResponse(@NonNull Call<NotificationData> call, @NonNull Response<NotificationData> response) {
                // The loading flag and spinner are cleared in both callbacks, so a failed request
                // does not block later loads.
                setLoading(false);
                mRefreshLayout.setRefreshing(false);

                NotificationData notificationData = response.body();
                if(response.isSuccessful() && notificationData != null) {
                    mRefreshLayout.setRefreshing(false);
                    setLoading(false);
                    clearList();

                    mCount = notificationData.getCount();
                    // The next URL becomes the target of the following request; a null value ends
                    // paging.
                    mUrl = notificationData.getNextUrl();
                    mNotificationList.addAll(notificationData.getNotificationList());
                    mNotificationAdapter.notifyDataSetChanged();
                    checkEmpty();
                } else {
                    // An unsuccessful response, or a successful one with no body, is passed to
                    // ErrorHandler with its status code and error body.
                    ErrorHandler.processError(mContext, response.code(), response.errorBody());
                }
            }

            @Override
            public void onFailure(@NonNull Call<NotificationData> call, @NonNull Throwable t) {
                // A call cancelled by a refresh leaves the loading state to the new one.
                if (call.isCanceled()) return;
                setLoading(false);
                mRefreshLayout.setRefreshing(false);
                // Covers failures where no HTTP response exists, such as network errors.
                FailureHandler.processFailure(mContext, t);
            }
        });
    }

    private void setLoading(boolean isLoading) {
        // Only writer of mIsLoading, which the scroll listener reads before fetching.
        this.mIsLoading = isLoading;
    }
}
