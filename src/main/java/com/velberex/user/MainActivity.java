/*
 * Fills the home screen from one dashboard request: three bookable service tiles built from the
 * dashboard's counts, a horizontal row of promotions, a fixed grid of four shortcut services and a
 * two-column grid of products. The same request also saves the cart count and redraws the menu
 * badge. Loading starts from the run() that onCreate posts and from each pull to refresh; both end
 * in getDashboard. Booking a service or buying insurance first starts SelectVehicleActivity for a
 * result. onActivityResult then forwards the picked vehicle to the next screen, using the request
 * code to tell which one. On creation the screen also sends the device's FCM token.
 */
package com.velberex.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;

import berlin.volders.badger.BadgeShape;
import berlin.volders.badger.Badger;
import berlin.volders.badger.CountBadge;

import com.velberex.user.adapter.BookServiceAdapter;
import com.velberex.user.adapter.PromotionAdapter;
import com.velberex.user.adapter.ServiceAdapter;
import com.velberex.user.adapter.VendorProductAdapter;
import com.velberex.user.api.ApiClient;
import com.velberex.user.api.AuthService;
import com.velberex.user.api.ErrorHandler;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.api.ProductService;
import com.velberex.user.app.MyActivity;
import com.velberex.user.app.MyPreference;
import com.velberex.user.callback.BookServiceCallback;
import com.velberex.user.callback.ProductCallback;
import com.velberex.user.callback.PromotionCallback;
import com.velberex.user.callback.ServiceCallback;
import com.velberex.user.fragment.LogoutFragment;
import com.velberex.user.helper.Utils;
import com.velberex.user.model.BookService;
import com.velberex.user.model.Dashboard;
import com.velberex.user.model.FcmToken;
import com.velberex.user.model.Promotion;
import com.velberex.user.model.Service;
import com.velberex.user.model.VendorProduct;
import com.velberex.user.model.WishList;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The signed-in home screen: promotions, the three bookable services with their counts, the other
 * services, the best-selling products and the cart badge, all from the dashboard; its menu leads
 * to the user's other screens.
 */
public class MainActivity extends AppCompatActivity implements BookServiceCallback, ServiceCallback,
        ProductCallback, PromotionCallback, SwipeRefreshLayout.OnRefreshListener, Runnable {

    /**
     * Request codes for picking a vehicle: one per service type (1 to 3), and one for insurance.
     */
    private static final int REQUEST_INSURANCE = 10;

    private Context mContext;

    /**
     * Draws a circular count badge at the top end corner of the cart icon; built once and reused
     * on every menu rebuild.
     */
    private CountBadge.Factory mCircleFactory;

    /**
     * Holds the three tiles in id order 1, 2, 3, so a tile's index is its id minus one.
     * onActivityResult relies on this to find the title for a request code.
     */
    private List<BookService> mBookServiceList;

    private List<Promotion> mPromotionList;

    private List<Service> mServiceList;

    /**
     * Shared with the product adapter and refilled in place, so positions from the adapter's
     * callbacks index this list directly.
     */
    private List<VendorProduct> mProductList;

    private BookServiceAdapter mBookServiceAdapter;

    private PromotionAdapter mPromotionAdapter;

    private VendorProductAdapter mVendorProductAdapter;

    private MyPreference mPreference;

    private RecyclerView mViewPromotions, mViewBookServices, mViewServices, mViewProducts;

    private SwipeRefreshLayout mRefreshLayout;

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initObjects must come first, because initToolbar and initRecyclerView use the views and
        // adapters it creates.
        initObjects();
        initToolbar();
        initRecyclerView();
        mRefreshLayout.setOnRefreshListener(this);
        // Posted so run() happens after the layout is attached and the refresh spinner shows
        // during the first load.
        mRefreshLayout.post(this);
        // Runs on every creation but sends nothing when no FCM token is stored or the token is
        // already marked as uploaded.
        uploadFcmToken();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cart may have changed on another screen.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cart, menu);
        // Both menus are inflated into the same Menu, so the cart item and the account items
        // appear together.
        getMenuInflater().inflate(R.menu.main, menu);
        Badger.sett(menu.findItem(R.id.action_cart), mCircleFactory).setCount(mPreference.getCartCount());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_cart:
                MyActivity.launch(mContext, CartActivity.class);
                return true;
            case R.id.action_profile:
                MyActivity.launch(mContext, ProfileActivity.class);
                return true;
            case R.id.action_orders:
                MyActivity.launch(mContext, OrderActivity.class);
                return true;
            case R.id.action_wish_list:
                MyActivity.launch(mContext, WishListActivity.class);
                return true;
            case R.id.action_vehicles:
                MyActivity.launch(mContext, VehicleActivity.class);
                return true;
            case R.id.action_ongoing:
                MyActivity.launch(mContext, OngoingServiceActivity.class);
                return true;
            case R.id.action_completed:
                MyActivity.launch(mContext, CompletedServiceActivity.class);
                return true;
            case R.id.action_my_ads:
                MyActivity.launch(mContext, MyAdsActivity.class);
                return true;
            case R.id.action_notifications:
                MyActivity.launch(mContext, NotificationActivity.class);
                return true;
            case R.id.action_rewards:
                MyActivity.launch(mContext, RewardActivity.class);
                return true;
            case R.id.action_logout:
                new LogoutFragment().show(getSupportFragmentManager(), "logout");
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without extras, does nothing.
        if (resultCode != RESULT_OK || data == null || data.getExtras() == null) return;
        // The picked vehicle comes back as "my_vehicle", "vehicle" and "capacity"; they are passed
        // on under the same keys.
        Bundle bundle = data.getExtras();
        // Example: the insurance shortcut asks with code 10, so the vehicle goes to
        // BuyInsuranceActivity. A General tile asks with code 2, so the extras get type 2 and the
        // category of tile index 1, then go to ServiceCategoryActivity.
        if (requestCode == REQUEST_INSURANCE) {
            MyActivity.launchWithBundle(mContext, BuyInsuranceActivity.class, bundle);
        } else {
            bundle.putInt("type", requestCode);
            bundle.putString("title", mBookServiceList.get(requestCode - 1).getServiceCategory());
            MyActivity.launchWithBundle(mContext, ServiceCategoryActivity.class, bundle);
        }
    }

    @Override
    public void onViewMoreClick(int position) {
        // The service type is the tile's id: 1 Emergency, 2 General, 3 Clean & Wash.
        startActivityForResult(new Intent(mContext, SelectVehicleActivity.class), mBookServiceList.get(position).getId());
    }

    @Override
    public void onServiceClick(int position) {
        // Positions follow the order of the shortcuts added in initObjects: 0 shop now, 1 buy and
        // sell, 2 insurance, 3 petrol bunks. Any other position does nothing.
        switch (position) {
            case 0:
                MyActivity.launch(mContext, CategoryActivity.class);
                break;
            case 1:
                MyActivity.launch(mContext, AdCategoryActivity.class);
                break;
            case 2:
                startActivityForResult(new Intent(mContext, SelectVehicleActivity.class), REQUEST_INSURANCE);
                break;
            case 3:
                MyActivity.launch(mContext, PetrolBunkActivity.class);
                break;
        }
    }

    @Override
    public void onPromotionClick(int position) {
        // Every promotion opens the category list, whichever position was tapped.
        MyActivity.launch(mContext, CategoryActivity.class);
    }

    @Override
    public void onProductClick(int position) {
        // ProductDetailActivity receives only the product's id, under "id".
        Bundle bundle = new Bundle();
        bundle.putInt("id", mProductList.get(position).getId());
        MyActivity.launchWithBundle(mContext, ProductDetailActivity.class, bundle);
    }

    @Override
    public void onWishClick(final int position) {
        // The product is read before the call. Its wish-list flag is then set from the server's
        // reply rather than flipped locally, so the row shows the state the server holds.
        final VendorProduct product = mProductList.get(position);
        ApiClient.getClient().create(ProductService.class).updateWishList(mPreference.getUserToken(), product.getId())
                .enqueue(new Callback<WishList>() {
                    @Override
                    public void onResponse(@NonNull Call<WishList> call, @NonNull Response<WishList> response) {
                        WishList wishList = response.body();
                        if (response.isSuccessful() && wishList != null) {
                            product.setWishList(wishList.isWishList());
                            // Only the tapped row is redrawn, not the whole grid.
                            mVendorProductAdapter.notifyItemChanged(position);
                        } else ErrorHandler.processError(mContext, response.code(), response.errorBody());
                    }

                    @Override
                    public void onFailure(@NonNull Call<WishList> call, @NonNull Throwable t) {
                        FailureHandler.processFailure(mContext, t);
                    }
                });
    }

    @Override
    public void onRefresh() {
        getDashboard();
    }

    @Override
    public void run() {
        mRefreshLayout.setRefreshing(true);
        getDashboard();
    }

    /**
     * Finds the views and creates the lists and adapters. Each adapter is given the same list
     * object that displayDashboard later refills.
     */
    private void initObjects() {
        mToolbar = findViewById(R.id.toolbar);
        mRefreshLayout = findViewById(R.id.refresh);
        mViewPromotions = findViewById(R.id.promotions);
        mViewBookServices = findViewById(R.id.book_services);
        mViewServices = findViewById(R.id.services);
        mViewProducts = findViewById(R.id.products);
        mContext = this;
        mPreference = new MyPreference(mContext);
        mBookServiceList = new ArrayList<>();
        mPromotionList = new ArrayList<>();
        mProductList = new ArrayList<>();
        mServiceList = new ArrayList<>();
        // The four shortcuts are fixed in this order, and onServiceClick's positions depend on it.
        mServiceList.add(new Service(getString(R.string.shop_now), R.drawable.ic_shop));
        mServiceList.add(new Service(getString(R.string.buy_sell), R.drawable.ic_ads));
        mServiceList.add(new Service(getString(R.string.insurance), R.drawable.ic_insurance));
        mServiceList.add(new Service(getString(R.string.petrol_bunks), R.drawable.ic_petrol));
        mBookServiceAdapter = new BookServiceAdapter(mBookServiceList, this);
        mPromotionAdapter = new PromotionAdapter(mContext, mPromotionList, this);
        mVendorProductAdapter = new VendorProductAdapter(mContext, mProductList, this);
        mCircleFactory = new CountBadge.Factory(mContext, BadgeShape.circle(0.6f, Gravity.END | Gravity.TOP));
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);
    }

    private void initRecyclerView() {
        mViewPromotions.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mViewPromotions.setAdapter(mPromotionAdapter);
        mViewBookServices.setLayoutManager(new LinearLayoutManager(mContext));
        mViewBookServices.setAdapter(mBookServiceAdapter);
        // Four columns place all four shortcuts on one row.
        mViewServices.setLayoutManager(new GridLayoutManager(mContext, 4));
        mViewServices.setAdapter(new ServiceAdapter(mServiceList, this));
        // Products are laid out two to a row.
        mViewProducts.setLayoutManager(new GridLayoutManager(mContext, 2));
        mViewProducts.setAdapter(mVendorProductAdapter);
    }

    private void getDashboard() {
        ApiClient.getClient().create(ProductService.class).getDashboard(mPreference.getUserToken())
                .enqueue(new Callback<Dashboard>() {
                    @Override
                    public void onResponse(@NonNull Call<Dashboard> call, @NonNull Response<Dashboard> response) {
                        // Stops the spinner on every response, whether the first load or a pull to
                        // refresh started the call.
                        mRefreshLayout.setRefreshing(false);
                        Dashboard dashboard = response.body();
                        // A successful response with no body is handled like an error and passed
                        // to ErrorHandler with its status code.
                        if (response.isSuccessful() && dashboard != null) {
                            displayDashboard(dashboard);
                        } else ErrorHandler.processError(mContext, response.code(), response.errorBody());
                    }

                    @Override
                    public void onFailure(@NonNull Call<Dashboard> call, @NonNull Throwable t) {
                        mRefreshLayout.setRefreshing(false);
                        // When no response exists, as with a network error, the throwable goes to
                        // FailureHandler.
                        FailureHandler.processFailure(mContext, t);
                    }
                });
    }

    private void displayDashboard(Dashboard dashboard) {
        mBookServiceList.clear();
        // Each count is shown as text. The ids 1 to 3 become the request codes that
        // onViewMoreClick passes to SelectVehicleActivity.
        mBookServiceList.add(new BookService(1, String.valueOf(dashboard.getEmergencyService()), getString(R.string.emergency)));
        mBookServiceList.add(new BookService(2, String.valueOf(dashboard.getGeneralService()), getString(R.string.general)));
        mBookServiceList.add(new BookService(3, String.valueOf(dashboard.getCleanWash()), getString(R.string.clean_wash)));
        mBookServiceAdapter.notifyDataSetChanged();
        mPromotionList.clear();
        // A missing promotion or product list leaves that section empty rather than keeping the
        // old items, because each list is cleared first.
        if (dashboard.getPromotionList() != null) mPromotionList.addAll(dashboard.getPromotionList());
        mPromotionAdapter.notifyDataSetChanged();
        mProductList.clear();
        if (dashboard.getVendorProductList() != null) mProductList.addAll(dashboard.getVendorProductList());
        mVendorProductAdapter.notifyDataSetChanged();
        // Stores the server's cart count, then rebuilds the menu so the badge shows it.
        mPreference.setCartCount(dashboard.getCartCount());
        invalidateOptionsMenu();
    }

    /**
     * Sends the FCM token that FcmNotification kept, once per token.
     */
    private void uploadFcmToken() {
        final String fcmToken = mPreference.getFcmToken();
        // Nothing is sent before a token is stored, or once one has been marked as uploaded.
        if (fcmToken == null || mPreference.isTokenUploaded()) return;
        ApiClient.getClient().create(AuthService.class)
                .updateFcm(mPreference.getUserToken(), new FcmToken(Utils.getMacAddress(), fcmToken))
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                        // Only a successful response sets the flag, so after an error response the
                        // upload is tried again the next time this screen is created.
                        if (response.isSuccessful()) mPreference.setTokenUploaded(true);
                    }

                    @Override
                    public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                        // A network failure is reported and the uploaded flag stays unset.
                        FailureHandler.processFailure(mContext, t);
                    }
                });
    }
}
