/*
 * Lists the products of one category as swipeable pages, one per sub-category fetched from the
 * server. The category id and title come from the launching intent: the id drives the sub-category
 * request and the title labels the toolbar. Each sub-category in the response adds a tab and a
 * ProductFragment at the same index. The screen then shows the pager, an empty message or an error
 * panel. The toolbar carries a cart action whose badge shows the count kept in preferences,
 * redrawn whenever the screen resumes.
 */
package com.velberex.user;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import berlin.volders.badger.BadgeShape;
import berlin.volders.badger.Badger;
import berlin.volders.badger.CountBadge;

import com.velberex.user.adapter.MyPagerAdapter;
import com.velberex.user.api.ApiClient;
import com.velberex.user.api.ErrorHandler;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.api.ProductService;
import com.velberex.user.app.MyActivity;
import com.velberex.user.app.MyPreference;
import com.velberex.user.fragment.ProductFragment;
import com.velberex.user.model.SubCategory;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ProductActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {

    private Context mContext;

    private CountBadge.Factory mCircleFactory;

    private FrameLayout mLayoutEmpty;

    private FrameLayout mLayoutOops;

    /**
     * Category id from the intent extra "id". It stays 0 when the intent has no extras.
     */
    private int mId;

    private List<Fragment> mFragmentList;

    private MyPagerAdapter mPagerAdapter;

    private MyPreference mPreference;

    private ProgressBar mProgressBar;

    private TabLayout mTabLayout;

    private TextView mTextViewEmpty;

    /**
     * Toolbar title from the "title" extra. It stays null when the intent has no extras.
     */
    private String mTitle;

    private Toolbar mToolbar;

    private ViewPager mPagerProducts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        initObjects();
        initEmpty();
        initCallbacks();
        // Must run before initToolbar, which shows mTitle, and before getSubCategories, which
        // sends mId.
        processBundle();
        initToolbar();
        initViewPager();
        getSubCategories();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the menu on every resume, so the cart badge picks up a count changed on another
        // screen, such as the cart.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cart, menu);
        // The badge count is read from preferences each time the menu is built.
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
    public void onTabSelected(TabLayout.Tab tab) {
        mPagerProducts.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    private void initObjects() {
        mToolbar = findViewById(R.id.toolbar);
        mTabLayout = findViewById(R.id.tab);
        mProgressBar = findViewById(R.id.progress);
        mPagerProducts = findViewById(R.id.products);
        mLayoutOops = findViewById(R.id.oops);
        mLayoutEmpty = findViewById(R.id.empty);
        mTextViewEmpty = findViewById(R.id.txt_empty);
        mContext = this;
        mFragmentList = new ArrayList<>();
        mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), mFragmentList);
        // Circle badge anchored to the top-end corner of the menu icon.
        mCircleFactory = new CountBadge.Factory(mContext, BadgeShape.circle(0.6f, Gravity.END | Gravity.TOP));
        mPreference = new MyPreference(mContext);
    }

    private void initEmpty() {
        mTextViewEmpty.setText(getString(R.string.error_products));
    }

    private void initCallbacks() {
        mTabLayout.addOnTabSelectedListener(this);
    }

    private void processBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mId = bundle.getInt("id");
            mTitle = bundle.getString("title");
        }
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(mTitle);
        }
    }

    private void initViewPager() {
        mPagerProducts.setAdapter(mPagerAdapter);
        mPagerProducts.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
    }

    /**
     * Requests the sub-categories of mId with the saved user token and turns each one into a tab
     * and a page.
     */
    private void getSubCategories() {
        final ProductService service = ApiClient.getClient().create(ProductService.class);
        Call<List<SubCategory>> call = service.getSubCategories(mPreference.getUserToken(), mId);
        call.enqueue(new Callback<List<SubCategory>>() {
            @Override
            public void onResponse(@NonNull Call<List<SubCategory>> call, @NonNull Response<List<SubCategory>> response) {
                List<SubCategory> subCategoryList = response.body();
                if (response.isSuccessful() && subCategoryList != null) {
                    // Hides the spinner and both message panels before the pages are added.
                    displayProducts();
                    for (SubCategory subCategory : subCategoryList) {
                        mTabLayout.addTab(mTabLayout.newTab().setText(subCategory.getName()));
                        // Tab and fragment are appended together, so tab position i always maps to
                        // page i. For example, three sub-categories yield tabs and pages 0, 1 and
                        // 2.
                        mFragmentList.add(ProductFragment.newInstance(subCategory.getId()));
                    }
                    mPagerAdapter.notifyDataSetChanged();
                    // Called only after all tabs exist, because it styles the tab views present at
                    // that moment.
                    setTabsFont();
                }
                else
                    ErrorHandler.processError(mContext, response.code(), response.errorBody());
                // Runs after both successful and error responses. No pages, whether from an empty
                // list or a failed request, shows the empty message and hides the spinner;
                // otherwise the tab strip is made visible.
                if (mFragmentList.isEmpty())
                    displayEmpty();
                else
                    mTabLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(@NonNull Call<List<SubCategory>> call, @NonNull Throwable t) {
                // Network failures show the error panel instead, and the tab layout's visibility
                // is left as it was.
                displayOops();
                FailureHandler.processFailure(mContext, t);
            }
        });
    }

    // Applies the app font to the text view inside each tab
    private void setTabsFont() {
        // Child 0 of the tab layout holds one view group per tab. Each group's direct TextView
        // children get the asset font, the small_txt size in pixels and mixed case.
        ViewGroup root = (ViewGroup) mTabLayout.getChildAt(0);
        for (int i = 0, rootCount = root.getChildCount(); i < rootCount; i++) {
            ViewGroup viewGroup = (ViewGroup) root.getChildAt(i);
            for (int j = 0, viewGroupCount = viewGroup.getChildCount(); j < viewGroupCount; j++) {
                View viewChild = viewGroup.getChildAt(j);
                if (viewChild instanceof  TextView) {
                    TextView textView = (TextView) viewChild;
                    textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf"), Typeface.NORMAL);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_txt));
                    textView.setAllCaps(false);
                }
            }
        }
    }

    /**
     * Each display method hides the spinner and shows at most one message panel. This one shows
     * neither, leaving the pager in view.
     */
    private void displayProducts() {
        mProgressBar.setVisibility(View.GONE);
        mLayoutOops.setVisibility(View.GONE);
        mLayoutEmpty.setVisibility(View.GONE);
    }

    private void displayOops() {
        mProgressBar.setVisibility(View.GONE);
        mLayoutOops.setVisibility(View.VISIBLE);
        mLayoutEmpty.setVisibility(View.GONE);
    }

    private void displayEmpty() {
        mProgressBar.setVisibility(View.GONE);
        mLayoutOops.setVisibility(View.GONE);
        mLayoutEmpty.setVisibility(View.VISIBLE);
    }

}
