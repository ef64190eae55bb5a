/*
 * Shows pages of products for the id passed in its arguments in a two-column grid, with
 * swipe-to-refresh, endless scrolling and a wish-list toggle on each item. onCreateView builds the
 * views. Both the posted refresh runnable and onStart reset the list, which rebuilds the
 * first-page URL and fetches it. Each successful response appends its products and stores the
 * next-page URL in mUrl, and the scroll listener fetches that URL near the end of the grid until
 * it comes back null. mIsLoading allows one page request at a time, and the three display methods
 * switch between the grid, an error layout and an empty layout.
 */
package com.velberex.user.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velberex.user.ProductDetailActivity;
import com.velberex.user.R;
import com.velberex.user.adapter.VendorProductAdapter;
import com.velberex.user.api.ApiClient;
import com.velberex.user.api.ErrorHandler;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.api.ProductService;
import com.velberex.user.app.MyActivity;
import com.velberex.user.app.MyPreference;
import com.velberex.user.callback.ProductCallback;
import com.velberex.user.model.ProductResult;
import com.velberex.user.model.VendorProduct;
import com.velberex.user.model.WishList;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductFragment extends Fragment implements ProductCallback, Runnable, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Argument key for the id; onProductClick reuses the same key when it passes a product id to
     * the detail screen.
     */
    private static final String EXTRA_ID = "id";

    private View mRootView;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mViewProducts;
    private FrameLayout mLayoutOops;
    private FrameLayout mLayoutEmpty;
    private TextView mTextViewEmpty;

    /**
     * Backing list shared with the adapter by reference, so it is only changed in place (cleared,
     * appended, items updated) and then the adapter is notified.
     */
    private List<VendorProduct> mProductList;
    private VendorProductAdapter mVendorProductAdapter;
    private GridLayoutManager mLayoutManager;

    private Context mContext;
    private MyPreference mPreference;

    /**
     * Count from the last response; 0 marks a freshly reset list, which tells the next successful
     * response to clear the old items before appending.
     */
    private int mCount = 0;
    /**
     * Id used to build the first-page URL; stays 0 when no arguments were set.
     */
    private int mId;

    /**
     * URL of the next page to fetch: reset to the first page on refresh and replaced by each
     * response, where null means scrolling has nothing more to load.
     */
    private String mUrl;
    /**
     * True while a page request is in flight; getProductResults returns early while it is set, so
     * refresh and scroll can't start overlapping requests.
     */
    private boolean mIsLoading;

    // Scrolling Variables
    private int mTotalItemCount;
    private int mLastVisibleItem;
    /**
     * How close, in items, the last visible position may come to the end before the next page is
     * fetched.
     */
    private int mVisibleThreshold = 5;

    /**
     * Stores the id in the arguments bundle so processBundle can read it back when the view is
     * created, including after the system recreates the fragment.
     */
    public static ProductFragment newInstance(int id) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_ID, id);
        ProductFragment fragment = new ProductFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_product, container, false);
        initObjects();
        initEmpty();
        initCallbacks();
        processBundle();
        initRecyclerView();
        initRefresh();
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        onRefresh();
    }

    @Override
    public void onProductClick(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_ID, mProductList.get(position).getId());
        MyActivity.launchWithBundle(mContext, ProductDetailActivity.class, bundle);
    }

    @Override
    public void onWishClick(int position) {
        updateWish(mProductList.get(position).getId());
    }

    @Override
    public void onRefresh() {
        resetList();
    }

    @Override
    public void run() {
        mRefreshLayout.setRefreshing(true);
        resetList();
    }

    /**
     * The adapter receives this fragment as its ProductCallback, whose methods are onProductClick
     * and onWishClick.
     */
    private void initObjects() {
        mRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.refresh);
        mViewProducts = (RecyclerView) mRootView.findViewById(R.id.products);
        mLayoutOops = (FrameLayout) mRootView.findViewById(R.id.oops);
        mLayoutEmpty = (FrameLayout) mRootView.findViewById(R.id.empty);
        mTextViewEmpty = (TextView) mRootView.findViewById(R.id.txt_empty);

        mContext = getActivity();

        mProductList = new ArrayList<>();
        mVendorProductAdapter = new VendorProductAdapter(mContext, mProductList, this);
        mLayoutManager = new GridLayoutManager(mContext, 2);

        mPreference = new MyPreference(mContext);
    }

    private void initEmpty() {
        mTextViewEmpty.setText(getString(R.string.error_products));
    }

    private void initCallbacks() {
        mRefreshLayout.setOnRefreshListener(this);
    }

    private void processBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mId = bundle.getInt(EXTRA_ID);
        }
    }

    private void initRecyclerView() {
        mViewProducts.setLayoutManager(mLayoutManager);
        mViewProducts.setAdapter(mVendorProductAdapter);

        // Checked on every scroll: loads the next page when no request is running, a next URL
        // exists and the last visible position is within mVisibleThreshold of the end, e.g. 20
        // items with last visible 15 gives 20 <= 15 + 5, so a request starts.
        mViewProducts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                mTotalItemCount = mLayoutManager.getItemCount();
                mLastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

                if (!mIsLoading
                        && mUrl != null
                        && mTotalItemCount <= (mLastVisibleItem + mVisibleThreshold)) {
                    getProductResults();
                }
            }
        });
    }

    /**
     * Zeroes mCount so the next successful response replaces the list, and points mUrl back at the
     * first page, e.g. mId 7 gives BASE_URL followed by products/list/products/7/.
     */
    private void resetList() {
        mCount = 0;
        mUrl = ApiClient.BASE_URL + "products/list/products/" + mId + "/";
        getProductResults();
    }

    private void initRefresh() {
        mRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary_dark, R.color.accent);
        // Posts run() to the view's message queue instead of calling it directly, so the spinner
        // is set once the view is handled by its own loop.
        mRefreshLayout.post(this);
    }

    private void setLoading(boolean isLoading) {
        mIsLoading = isLoading;
    }

    /**
     * Fetches mUrl with the user token. Results are applied only in the asynchronous callbacks,
     * which also clear mIsLoading.
     */
    private void getProductResults() {
        if (mIsLoading) {
            return;
        }
        setLoading(true);

        ProductService productService = ApiClient.getClient().create(ProductService.class);
        Call<ProductResult> call = productService.getProductResults(mUrl, mPreference.getUserToken());
        call.enqueue(new Callback<ProductResult>() {

            @Override
            public void onResponse(@NonNull Call<ProductResult> call, @NonNull Response<ProductResult> response) {
                // Replies can arrive after the fragment is detached; isAdded skips them so
                // detached views and a missing context are not touched.
                if (isAdded()) {
                    setLoading(false);
                    // The flag and spinner are cleared before either branch, so after success or
                    // error the next scroll or refresh can request again.
                    mRefreshLayout.setRefreshing(false);

                    ProductResult productResult = response.body();

                    if (response.isSuccessful() && productResult != null) {
                        // Change View
                        displayProducts();

                        // Add the items to the list
                        if (mCount == 0) {
                            // Remove all the previous items as the list was reset
                            mProductList.clear();
                        }
                        // The server's count makes mCount non-zero, so later pages append instead
                        // of clearing, and mUrl moves on to the page after this one.
                        mCount = productResult.getCount();
                        mUrl = productResult.getNextUrl();
                        mProductList.addAll(productResult.getVendorProductList());
                        mVendorProductAdapter.notifyDataSetChanged();
                    } else {
                        ErrorHandler.processError(mContext, response.code(), response.errorBody());
                    }

                    // Runs after both branches, so an error with an empty list shows the empty
                    // layout, while an error with loaded items keeps the grid.
                    if (mProductList.isEmpty()) {
                        displayEmpty();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ProductResult> call, @NonNull Throwable throwable) {
                if (isAdded()) {
                    setLoading(false);
                    mRefreshLayout.setRefreshing(false);
                    // A network failure shows the error layout even when earlier pages are already
                    // loaded.
                    displayOops();
                    FailureHandler.processFailure(mContext, throwable);
                }
            }
        });
    }

    /**
     * Sends the product id with the user token; the reply carries the product's new wish-list
     * state.
     */
    private void updateWish(final int id) {
        ProductService productService = ApiClient.getClient().create(ProductService.class);
        Call<WishList> call = productService.updateWishList(mPreference.getUserToken(), id);
        call.enqueue(new Callback<WishList>() {

            @Override
            public void onResponse(@NonNull Call<WishList> call, @NonNull Response<WishList> response) {
                if (isAdded()) {
                    WishList wishList = response.body();
                    if (response.isSuccessful() && wishList != null) {

                        // Updates the first item with that id and redraws only its row; if the
                        // list no longer holds the id, nothing changes.
                        for (int i = 0; i < mProductList.size(); i++) {
                            VendorProduct vendorProduct = mProductList.get(i);
                            // Refresh the vendor product list to update the changes
                            if (vendorProduct.getId() == id) {
                                vendorProduct.setWishList(wishList.isWishList());
                                mVendorProductAdapter.notifyItemChanged(i);
                                break;
                            }
                        }
                    } else {
                        ErrorHandler.processError(mContext, response.code(), response.errorBody());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<WishList> call, @NonNull Throwable throwable) {
                if (isAdded()) {
                    FailureHandler.processFailure(mContext, throwable);
                }
            }
        });
    }

    /**
     * Each of these three methods leaves exactly one of the grid, error and empty layouts visible.
     */
    private void displayProducts() {
        mViewProducts.setVisibility(View.VISIBLE);
        mLayoutOops.setVisibility(View.GONE);
        mLayoutEmpty.setVisibility(View.GONE);
    }

    private void displayOops() {
        mViewProducts.setVisibility(View.GONE);
        mLayoutOops.setVisibility(View.VISIBLE);
        mLayoutEmpty.setVisibility(View.GONE);
    }

    private void displayEmpty() {
        mViewProducts.setVisibility(View.GONE);
        mLayoutOops.setVisibility(View.GONE);
        mLayoutEmpty.setVisibility(View.VISIBLE);
    }
}
