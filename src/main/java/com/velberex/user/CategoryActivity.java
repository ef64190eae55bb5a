/*
 * Loads the shop's categories from the backend into a refreshable list and opens ProductActivity
 * for the tapped row. onCreate wires the views, builds the adapter over mCategoryList and posts
 * run(), which shows the spinner and calls getCategories; a pull to refresh calls the same method.
 * Each successful response refills mCategoryList in place and tells the adapter, so the list and
 * the adapter share one object throughout. The toolbar has a cart item whose badge shows the cart
 * count kept in MyPreference, and the badge is redrawn on each resume.
 */
package com.velberex.user;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;

import berlin.volders.badger.BadgeShape;
import berlin.volders.badger.Badger;
import berlin.volders.badger.CountBadge;

import com.velberex.user.adapter.CategoryAdapter;
import com.velberex.user.api.ApiClient;
import com.velberex.user.api.ErrorHandler;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.api.ProductService;
import com.velberex.user.app.MyActivity;
import com.velberex.user.app.MyPreference;
import com.velberex.user.callback.CategoryCallback;
import com.velberex.user.model.Category;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Lists the shop's categories; a tap opens the category's products.
 */
public class CategoryActivity extends AppCompatActivity implements CategoryCallback,
        SwipeRefreshLayout.OnRefreshListener, Runnable {

    private Context mContext;

    /**
     * Draws a circular count badge at the top end corner of the cart icon; built once and reused
     * each time the menu is rebuilt.
     */
    private CountBadge.Factory mCircleFactory;

    /**
     * The same list object the adapter reads. It is only cleared and refilled, never replaced, so
     * the adapter keeps seeing the current rows.
     */
    private List<Category> mCategoryList;

    private CategoryAdapter mCategoryAdapter;

    private MyPreference mPreference;

    private RecyclerView mViewCategories;

    private SwipeRefreshLayout mRefreshLayout;

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        mToolbar = findViewById(R.id.toolbar);
        mRefreshLayout = findViewById(R.id.refresh);
        mViewCategories = findViewById(R.id.categories);
        mContext = this;
        mPreference = new MyPreference(mContext);
        mCategoryList = new ArrayList<>();
        // This activity is the click callback, so row taps arrive in onCategoryClick with the
        // row's position.
        mCategoryAdapter = new CategoryAdapter(mContext, mCategoryList, this);
        mCircleFactory = new CountBadge.Factory(mContext, BadgeShape.circle(0.6f, Gravity.END | Gravity.TOP));
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mViewCategories.setLayoutManager(new LinearLayoutManager(mContext));
        mViewCategories.setAdapter(mCategoryAdapter);
        mRefreshLayout.setOnRefreshListener(this);
        // Posted rather than called directly, so run() happens once the layout is attached and the
        // refresh spinner can show during the first load.
        mRefreshLayout.post(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the menu so the cart badge picks up a count changed on another screen.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cart, menu);
        // Reads the stored cart count each time the menu is built; it is 0 when none has been
        // saved.
        Badger.sett(menu.findItem(R.id.action_cart), mCircleFactory).setCount(mPreference.getCartCount());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_cart:
                MyActivity.launch(mContext, CartActivity.class);
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onCategoryClick(int position) {
        Bundle bundle = new Bundle();
        // position comes from the adapter and indexes mCategoryList. ProductActivity receives the
        // category id under "id" and its name under "title".
        bundle.putInt("id", mCategoryList.get(position).getId());
        bundle.putString("title", mCategoryList.get(position).getName());
        MyActivity.launchWithBundle(mContext, ProductActivity.class, bundle);
    }

    @Override
    public void onRefresh() {
        getCategories();
    }

    @Override
    public void run() {
        mRefreshLayout.setRefreshing(true);
        getCategories();
    }

    private void getCategories() {
        // getUserToken sends the stored token as the Authorization header, in the form "Token "
        // followed by the token.
        ApiClient.getClient().create(ProductService.class).getCategories(mPreference.getUserToken())
                .enqueue(new Callback<List<Category>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<Category>> call, @NonNull Response<List<Category>> response) {
                        // Stops the spinner on every response, whether the first load or a pull to
                        // refresh started the call.
                        mRefreshLayout.setRefreshing(false);
                        List<Category> categoryList = response.body();
                        // A successful response with no body is handled like an error response and
                        // passed to ErrorHandler with its status code.
                        if (response.isSuccessful() && categoryList != null) {
                            mCategoryList.clear();
                            mCategoryList.addAll(categoryList);
                            mCategoryAdapter.notifyDataSetChanged();
                        } else ErrorHandler.processError(mContext, response.code(), response.errorBody());
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<Category>> call, @NonNull Throwable t) {
                        mRefreshLayout.setRefreshing(false);
                        // When no response exists, as with a network error, the throwable goes to
                        // FailureHandler instead.
                        FailureHandler.processFailure(mContext, t);
                    }
                });
    }
}
