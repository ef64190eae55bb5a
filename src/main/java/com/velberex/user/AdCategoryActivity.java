/*
 * Shows ad categories in a three-column grid with pull-to-refresh. A tapped category opens its ad
 * list, and the floating button opens the ad-posting screen. The activity is also a Runnable:
 * initRefresh posts it to the refresh layout, and run then shows the spinner and starts the first
 * load. That first load and each pull-down both call getCategories, which fills the list shared
 * with the adapter. A tapped grid item reports its position through AdCategoryCallback, and the
 * category at that position supplies the id and title extras that AdActivity reads.
 */
package com.velberex.user;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.velberex.user.adapter.AdCategoryAdapter;
import com.velberex.user.api.ApiClient;
import com.velberex.user.api.ErrorHandler;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.api.OlxService;
import com.velberex.user.app.MyActivity;
import com.velberex.user.app.MyPreference;
import com.velberex.user.callback.AdCategoryCallback;
import com.velberex.user.model.AdCategory;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AdCategoryActivity extends AppCompatActivity implements View.OnClickListener, AdCategoryCallback,
        Runnable, SwipeRefreshLayout.OnRefreshListener {

    private Context mContext;
    private MyPreference mPreference;
    private Toolbar mToolbar;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mViewCategories;
    private AdCategoryAdapter mCategoryAdapter;
    /**
     * Shared with mCategoryAdapter, so adapter positions are indexes into this list and
     * onAdCategoryClick can look a category up by position.
     */
    private List<AdCategory> mAdCategoryList;
    private FloatingActionButton mButtonAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_category);
        initObjects();
        initCallbacks();
        initToolbar();
        initRecyclerView();
        // Comes last because it posts run, which needs the refresh layout, the adapter and the
        // preference to exist.
        initRefresh();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Only mButtonAdd is given this listener in initCallbacks, but the view is still compared
        // before acting.
        if (v == mButtonAdd) {
            MyActivity.launch(mContext, AdPostActivity.class);
        }
    }

    @Override
    public void onAdCategoryClick(int position) {
        AdCategory adCategory = mAdCategoryList.get(position);
        Bundle bundle = new Bundle();
        // The keys "id" and "title" must match those that AdActivity.processBundle reads, or that
        // screen gets id 0 and a null title.
        bundle.putInt("id", adCategory.getId());
        bundle.putString("title", adCategory.getName());
        Log.d("ONADDCATEGORY CLICK", String.valueOf(position) + "--" + adCategory.getId());
        MyActivity.launchWithBundle(mContext, AdActivity.class, bundle);
    }

    @Override
    public void onRefresh() {
        // The pull gesture already shows the spinner, so unlike run this does not call
        // setRefreshing(true).
        getCategories();
    }

    @Override
    public void run() {
        // The first load starts without a gesture, so the spinner has to be turned on by hand
        // here.
        mRefreshLayout.setRefreshing(true);
        getCategories();
    }

    private void initObjects() {
        mToolbar = findViewById(R.id.toolbar);
        mRefreshLayout = findViewById(R.id.refresh);
        mViewCategories = findViewById(R.id.categories);
        mButtonAdd = findViewById(R.id.fab_add);
        mContext = this;
        mAdCategoryList = new ArrayList<>();
        mCategoryAdapter = new AdCategoryAdapter(mContext, mAdCategoryList, this);
        mPreference = new MyPreference(mContext);
    }

    private void initCallbacks() {
        mRefreshLayout.setOnRefreshListener(this);
        mButtonAdd.setOnClickListener(this);
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initRecyclerView() {
        // Three columns per row.
        mViewCategories.setLayoutManager(new GridLayoutManager(mContext, 3));
        mViewCategories.setAdapter(mCategoryAdapter);
    }

    private void initRefresh() {
        mRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary_dark, R.color.accent);
        // Posting defers run to the view's message queue, so the first load starts after onCreate
        // returns rather than during it.
        mRefreshLayout.post(this);
    }

    /**
     * Used both for the first load and for each pull-to-refresh. On success the list is replaced
     * in place, so the adapter's reference stays valid. Every reply and every failure turns the
     * spinner off.
     */
    private void getCategories() {
        ApiClient.getClient().create(OlxService.class)
                .getAdCategories(mPreference.getUserToken())
                .enqueue(new Callback<List<AdCategory>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<AdCategory>> call, @NonNull Response<List<AdCategory>> response) {
                        List<AdCategory> adCategories = response.body();
                        mRefreshLayout.setRefreshing(false);
                        if (response.isSuccessful() && adCategories != null) {
                            mAdCategoryList.clear();
                            mAdCategoryList.addAll(adCategories);
                            mCategoryAdapter.notifyDataSetChanged();
                        } else {
                            // On an error reply the list is left as it was, so a failed refresh
                            // keeps the previously shown categories.
                            ErrorHandler.processError(mContext, response.code(), response.errorBody());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<AdCategory>> call, @NonNull Throwable t) {
                        mRefreshLayout.setRefreshing(false);
                        FailureHandler.processFailure(mContext, t);
                    }
                });
    }
}
