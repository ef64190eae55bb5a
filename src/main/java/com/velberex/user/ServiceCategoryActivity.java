/*
 * Lists the service categories for a type and capacity, and opens the sub-category screen when one
 * is tapped. Intent extras set the type, vehicle and capacity id, the toolbar title and a header
 * image. The first load runs from a Runnable posted to the SwipeRefreshLayout, and later loads
 * come from swipe-to-refresh. Each response replaces the contents of the list shared with
 * ServiceCategoryAdapter. A tap forwards the category's id and name together with the type and
 * vehicle.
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

import com.velberex.user.adapter.ServiceCategoryAdapter;
import com.velberex.user.api.ApiClient;
import com.velberex.user.api.VelbeRexService;
import com.velberex.user.api.ErrorHandler;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.app.MyActivity;
import com.velberex.user.app.MyPreference;
import com.velberex.user.callback.ServiceCategoryCallback;
import com.velberex.user.model.ServiceCategory;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ServiceCategoryActivity extends AppCompatActivity implements ServiceCategoryCallback, SwipeRefreshLayout.OnRefreshListener, Runnable {

    private ImageView mImageViewServiceCategory;
    private RecyclerView mViewServiceCategories;
    private SwipeRefreshLayout mRefreshLayout;

    private Context mContext;
    /**
     * This list is shared with ServiceCategoryAdapter, so responses change it in place rather than
     * replacing it.
     */
    private List<ServiceCategory> mServiceCategoryList;
    private MyPreference mPreference;
    private ServiceCategoryAdapter mCategoryAdapter;
    private Toolbar mToolbar;

    /**
     * All three are read from extras and default to 0. mCapacityId and mType go into the category
     * request, and mType and mVehicle are forwarded on a tap.
     */
    private int mType, mVehicle, mCapacityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_category);
        initObjects();
        initCallbacks();
        initToolbar();
        // Must run after initToolbar, because it sets the action bar title, and
        // getSupportActionBar returns null until setSupportActionBar has run.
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
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onServiceCategoryClick(int position) {
        ServiceCategory category = mServiceCategoryList.get(position);
        Bundle bundle = new Bundle();
        // The category id is sent under the key "id", alongside the unchanged type and vehicle.
        bundle.putInt("id", category.getId());
        bundle.putInt("type", mType);
        bundle.putInt("vehicle", mVehicle);
        bundle.putString("title", category.getName());
        MyActivity.launchWithBundle(mContext, ServiceSubCategoryActivity.class, bundle);
    }

    @Override
    public void run() {
        // Entered from the post in initRefresh. The spinner is turned on here by hand, because
        // this load does not come from a swipe gesture.
        mRefreshLayout.setRefreshing(true);
        getServiceCategories();
    }

    @Override
    public void onRefresh() {
        // A swipe has already shown the spinner, so this only fetches.
        getServiceCategories();
    }

    private void initObjects() {
        mToolbar = findViewById(R.id.toolbar);
        mImageViewServiceCategory = findViewById(R.id.img_service_category);
        mRefreshLayout = findViewById(R.id.refresh);
        mViewServiceCategories = findViewById(R.id.service_categories);
        mContext = this;
        mServiceCategoryList = new ArrayList<>();
        mCategoryAdapter = new ServiceCategoryAdapter(mContext, mServiceCategoryList, this);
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
        mViewServiceCategories.setLayoutManager(new LinearLayoutManager(mContext));
        mViewServiceCategories.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        mViewServiceCategories.setAdapter(mCategoryAdapter);
    }

    private void initRefresh() {
        mRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary_dark, R.color.accent);
        // Posting delays the first fetch until the layout is attached, so the spinner set in run
        // actually appears.
        mRefreshLayout.post(this);
    }

    private void processBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mType = bundle.getInt("type");
            mVehicle = bundle.getInt("vehicle");
            mCapacityId = bundle.getInt("capacity");
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(bundle.getString("title"));
            }
            setServiceImage();
        }
    }

    private void getServiceCategories() {
        ApiClient.getClient().create(VelbeRexService.class).getServiceCategories(mPreference.getUserToken(), mCapacityId, mType).enqueue(new Callback<List<ServiceCategory>>() {
            @Override
            public void onResponse(@NonNull Call<List<ServiceCategory>> call, @NonNull Response<List<ServiceCategory>> response) {
                List<ServiceCategory> list = response.body();
                if (response.isSuccessful() && list != null) {
                    mRefreshLayout.setRefreshing(false);
                    // Clearing and then refilling keeps the adapter's list reference; an empty
                    // server list leaves the screen empty.
                    mServiceCategoryList.clear();
                    mServiceCategoryList.addAll(list);
                    mCategoryAdapter.notifyDataSetChanged();
                }
                else {
                    // The spinner is stopped on every path, including errors and failures, so a
                    // later swipe can start it again.
                    mRefreshLayout.setRefreshing(false);
                    ErrorHandler.processError(mContext, response.code(), response.errorBody());
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<ServiceCategory>> call, @NonNull Throwable t) {
                mRefreshLayout.setRefreshing(false);
                FailureHandler.processFailure(mContext, t);
            }
        });
    }

    private void setServiceImage() {
        // Types 1, 2 and 3 each pick a drawable; any other value leaves the image from the layout
        // unchanged.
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
            default:
                break;
        }
    }

}
