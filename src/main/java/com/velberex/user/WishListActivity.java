/*
 * Shows the signed-in user's wish list as a two-column grid of vendor products and keeps it
 * current through pull-to-refresh and one automatic load when the screen opens. getMyWishList
 * fetches the list with the stored user token and refills mProductList, which the adapter reads
 * directly, then shows exactly one of three views: the grid, the empty panel or the error panel.
 * Tapping a cell opens its detail screen with the product id. Tapping its wish toggle calls
 * updateWish, which removes the matching row locally on success instead of fetching the list
 * again.
 */
package com.velberex.user;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velberex.user.adapter.VendorProductAdapter;
import com.velberex.user.api.ApiClient;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.api.ProductService;
import com.velberex.user.app.MyActivity;
import com.velberex.user.app.MyPreference;
import com.velberex.user.callback.ProductCallback;
import com.velberex.user.model.ProductWishList;
import com.velberex.user.model.VendorProduct;
import com.velberex.user.model.WishList;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class WishListActivity extends AppCompatActivity implements
        ProductCallback, SwipeRefreshLayout.OnRefreshListener, Runnable {

    private Context mContext;

    /**
     * The adapter holds this same list object, so it must only be changed in place (clear, add,
     * remove) and never reassigned, or the grid would stop tracking it.
     */
    private List<VendorProduct> mProductList;

    private VendorProductAdapter mVendorProductAdapter;

    private Toolbar mToolbar;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mViewWishLists;

    private FrameLayout mLayoutOops, mLayoutEmpty;

    private TextView mTextViewEmpty;

    private MyPreference mPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_list);
        // Must run first: the other init steps use the views, adapter and preference it creates.
        initObjects();
        initEmpty();
        initCallbacks();
        initToolbar();
        initRecyclerView();
        initRefresh();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its font settings to every view this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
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

    /**
     * ProductCallback implementation methods
     * */

    @Override
    public void onProductClick(int position) {
        Bundle bundle = new Bundle();
        // The position comes from the adapter and indexes mProductList; only the product id is
        // passed, under the key "id".
        bundle.putInt("id", mProductList.get(position).getId());
        MyActivity.launchWithBundle(mContext, ProductDetailActivity.class, bundle);
    }

    @Override
    public void onWishClick(int position) {
        // Every wish tap on this screen is handled as a removal once the server replies; see
        // updateWish.
        updateWish(mProductList.get(position).getId());
    }

    @Override
    public void onRefresh() {
        getMyWishList();
    }

    @Override
    public void run() {
        // Calling setRefreshing from code does not trigger onRefresh, so the spinner is switched
        // on here and the fetch is started directly.
        mRefreshLayout.setRefreshing(true);
        getMyWishList();
    }

    private void initObjects() {

        mToolbar = findViewById(R.id.toolbar);
        mRefreshLayout = findViewById(R.id.refresh);
        mViewWishLists = findViewById(R.id.wish_lists);
        mLayoutOops = findViewById(R.id.oops);
        mLayoutEmpty = findViewById(R.id.empty);
        mTextViewEmpty = findViewById(R.id.txt_empty);

        mContext = this;

        mProductList = new ArrayList<>();

        mVendorProductAdapter = new VendorProductAdapter(mContext, mProductList, this);

        mPreference = new MyPreference(mContext);
    }

    private void initEmpty() {
        mTextViewEmpty.setText(getString(R.string.error_wish_list));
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

    /**
     * This method will set up the RecyclerView for the Wish List
     * */

    private void initRecyclerView() {
        mViewWishLists.setLayoutManager(new GridLayoutManager(mContext, 2));
        mViewWishLists.setAdapter(mVendorProductAdapter);
    }

    private void initRefresh() {
        mRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary_dark, R.color.accent);
        // Posting the activity as a Runnable delays the first load until the layout is attached,
        // so the spinner can draw; run() then starts it.
        mRefreshLayout.post(this);
    }

    private void getMyWishList() {

        ProductService productService =
                ApiClient.getClient().create(ProductService.class);

        Call<List<ProductWishList>> wishListCall =
                productService.getMyWishList(mPreference.getUserToken());

        wishListCall.enqueue(new Callback<List<ProductWishList>>() {
            @Override
            public void onResponse(@NonNull Call<List<ProductWishList>> call,
                                   @NonNull Response<List<ProductWishList>> response) {

                // The spinner is cleared on every reply, including HTTP error codes.
                mRefreshLayout.setRefreshing(false);

                List<ProductWishList> wishLists = response.body();

                // On an HTTP error or a null body the current list is left as it is and the view
                // is not switched.
                if (response.isSuccessful() && wishLists != null) {
                    // The grid is shown before it is filled; the empty check below switches to the
                    // empty panel if the reply held no items.
                    displayProducts();
                    mProductList.clear();
                    // Each ProductWishList entry holds one VendorProduct, so a reply with 3
                    // entries gives 3 grid cells.
                    for (int i=0; i<wishLists.size(); i++) {
                        mProductList.add(wishLists.get(i).getVendorProduct());
                    }
                    mVendorProductAdapter.notifyDataSetChanged();
                }

                // This also runs after an error reply, so an error on the first load shows the
                // empty panel, not the error panel.
                if (mProductList.isEmpty()) {
                    displayEmpty();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<ProductWishList>> call,
                                  @NonNull Throwable t) {

                mRefreshLayout.setRefreshing(false);
                // The error panel replaces the grid even if products were loaded earlier;
                // mProductList itself is kept.
                displayOops();

                FailureHandler.processFailure(mContext, t);
            }

        });
    }

    private void updateWish(int id) {

        ProductService productService =
                ApiClient.getClient().create(ProductService.class);

        Call<WishList> wishCall = productService.updateWishList(mPreference.getUserToken(), id);

        wishCall.enqueue(new Callback<WishList>() {
            @Override
            public void onResponse(@NonNull Call<WishList> call,
                                   @NonNull Response<WishList> response) {

                WishList wishList = response.body();

                if (response.isSuccessful() && wishList != null) {
                    // The row is found by product id and not by the tapped position, because the
                    // list may change before the reply arrives. Only the first match is removed,
                    // and notifyItemRemoved animates that single cell.
                    for (int i=0; i<mProductList.size(); i++) {
                        if (mProductList.get(i).getId()==id) {
                            mProductList.remove(i);
                            mVendorProductAdapter.notifyItemRemoved(i);
                            break;
                        }
                    }
                }

                // Removing the last item switches to the empty panel.
                if (mProductList.isEmpty()) {
                    displayEmpty();
                }
            }

            @Override
            public void onFailure(@NonNull Call<WishList> call,
                                  @NonNull Throwable t) {
                // On failure the list and the visible view stay as they were; only the failure
                // handler runs.
                FailureHandler.processFailure(mContext, t);
            }

        });
    }

    /**
     * The three display methods always leave exactly one of the grid, error and empty views
     * visible.
     */
    private void displayProducts() {
        mViewWishLists.setVisibility(View.VISIBLE);
        mLayoutOops.setVisibility(View.GONE);
        mLayoutEmpty.setVisibility(View.GONE);
    }

    private void displayOops() {
        mViewWishLists.setVisibility(View.GONE);
        mLayoutOops.setVisibility(View.VISIBLE);
        mLayoutEmpty.setVisibility(View.GONE);
    }

    private void displayEmpty() {
        mViewWishLists.setVisibility(View.GONE);
        mLayoutOops.setVisibility(View.GONE);
        mLayoutEmpty.setVisibility(View.VISIBLE);
    }
}
