/*
 * Lists the sub-categories for the id and type received in the intent, loads them from the server
 * at start and on pull-to-refresh, and opens the provider screen for the tapped one. onCreate
 * reads the extras, also choosing the header image by type, and sets up the list. It then posts
 * the activity itself to the refresh layout as a Runnable, so the first load starts with the
 * spinner visible. mServiceSubCategoryList is shared with the adapter and refilled in place on
 * each success, and click positions index into it.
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
import android.view.MenuItem;
import android.widget.ImageView;

import com.velberex.user.adapter.ServiceSubCategoryAdapter;
import com.velberex.user.api.ApiClient;
import com.velberex.user.api.VelbeRexService;
import com.velberex.user.api.ErrorHandler;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.app.MyActivity;
import com.velberex.user.app.MyPreference;
import com.velberex.user.callback.ServiceSubCategoryCallback;
import com.velberex.user.model.ServiceSubCategory;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Runnable is implemented only so initRefresh can post the first load.
 */
public class ServiceSubCategoryActivity extends AppCompatActivity
        implements ServiceSubCategoryCallback, SwipeRefreshLayout.OnRefreshListener, Runnable {
    private Toolbar mToolbar;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mViewServiceSubCategories;
    private ImageView mImageViewServiceCategory;

    private Context mContext;
    private MyPreference mPreference;
    private ServiceSubCategoryAdapter mSubCategoryAdapter;
    /**
     * Shared with mSubCategoryAdapter and refilled in place, never reassigned.
     */
    private List<ServiceSubCategory> mServiceSubCategoryList;

    private int mId;
    private int mType;
    private int mVehicle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_sub_category);

        // processBundle runs before initRefresh so mId and mType are set before the posted first
        // load reads them.
        initObjects();
        initCallbacks();
        initToolbar();
        processBundle();
        initRecyclerView();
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
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onServiceSubCategoryClick(int position) {
        // The position indexes the list as last loaded; the extras sent match the keys
        // ServiceProviderActivity.processBundle reads: the sub-category id as "id", the unchanged
        // type and vehicle, and the name as title.
        ServiceSubCategory category = mServiceSubCategoryList.get(position);

        Bundle bundle = new Bundle();
        bundle.putInt("id", category.getId());
        bundle.putInt("type", mType);
        bundle.putInt("vehicle", mVehicle);
        bundle.putString("title", category.getName());

        MyActivity.launchWithBundle(mContext, ServiceProviderActivity.class, bundle);
    }

    @Override
    public void run() {
        // Called after the refresh layout is attached, where setRefreshing shows the spinner; the
        // swipe gesture path does not need it.
        mRefreshLayout.setRefreshing(true);
        getServiceSubCategories();
    }

    @Override
    public void onRefresh() {
        getServiceSubCategories();
    }

    private void initObjects() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mImageViewServiceCategory = (ImageView) findViewById(R.id.img_service_category);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        mViewServiceSubCategories = (RecyclerView) findViewById(R.id.service_sub_categories);

        mContext = this;
        mServiceSubCategoryList = new ArrayList<>();
        mSubCategoryAdapter = new ServiceSubCategoryAdapter(mContext, mServiceSubCategoryList, this);
        mPreference = new MyPreference(mContext);
    }

    private void initCallbacks() {
        mRefreshLayout.setOnRefreshListener(this);
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initRecyclerView() {
        mViewServiceSubCategories.setLayoutManager(new LinearLayoutManager(mContext));
        mViewServiceSubCategories.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));
        mViewServiceSubCategories.setAdapter(mSubCategoryAdapter);
    }

    private void initRefresh() {
        mRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary_dark, R.color.accent);
        // Posting runs the first load on the UI thread once the view is laid out.
        mRefreshLayout.post(this);
    }

    /**
     * Missing keys read as 0; with no extras at all, no header image is set.
     */
    private void processBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mId = bundle.getInt("id");
            mType = bundle.getInt("type");
            mVehicle = bundle.getInt("vehicle");

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(bundle.getString("title"));
            }

            setServiceImage();
        }
    }

    /**
     * A success replaces the whole list; an error or failure keeps the previous items and only
     * stops the spinner.
     */
    private void  getServiceSubCategories() {
        ApiClient.getClient().create(VelbeRexService.class)
                .getServiceSubCategories(mPreference.getUserToken(), mId, mType)
                .enqueue(new Callback<List<ServiceSubCategory>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<ServiceSubCategory>> call,
                                           @NonNull Response<List<ServiceSubCategory>> response) {
                        List<ServiceSubCategory> list = response.body();

                        if (response.isSuccessful() && list != null) {
                            mRefreshLayout.setRefreshing(false);
                            mServiceSubCategoryList.clear();
                            mServiceSubCategoryList.addAll(list);
                            mSubCategoryAdapter.notifyDataSetChanged();
                        } else {
                            mRefreshLayout.setRefreshing(false);
                            ErrorHandler.processError(mContext, response.code(), response.errorBody());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<ServiceSubCategory>> call,
                                          @NonNull Throwable throwable) {
                        mRefreshLayout.setRefreshing(false);
                        FailureHandler.processFailure(mContext, throwable);
                    }
                });
    }

    /**
     * Types 1, 2 and 3 each pick a drawable; any other value leaves the image unchanged.
     */
    private void setServiceImage() {
        switch (mType) {
            case 1:
                mImageViewServiceCategory.setImageResource(R.drawable.ic_flat_tire);
                break;

            case 2:
                mImageViewServiceCategory.setImageResource(R.drawable.ic_oil_refill);
                break;

            case 3:
                mImageViewServiceCategory.setImageResource(R.drawable.ic_car_wash);
                break;
        }
    }
}
