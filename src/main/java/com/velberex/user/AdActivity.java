/*
 * Shows the ads of one category as swipeable pages, one page for each subcategory, with a tab
 * strip kept in step with the pager. onCreate finds the views, reads the category id and title
 * from the launching intent, and then requests the subcategory list using the stored user token.
 * When the reply arrives, each subcategory adds one tab and one AdFragment to a list the pager
 * adapter already holds, so notifying the adapter is enough to show the new pages. Selecting a tab
 * moves the pager, and swiping moves the tab indicator.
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
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velberex.user.adapter.MyPagerAdapter;
import com.velberex.user.api.ApiClient;
import com.velberex.user.api.ErrorHandler;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.api.OlxService;
import com.velberex.user.app.MyPreference;
import com.velberex.user.fragment.AdFragment;
import com.velberex.user.model.AdSubcategory;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AdActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {

    /**
     * Category id from the "id" extra, sent with the subcategory request; it stays 0 when the
     * intent has no extras.
     */
    private int mId;
    private String mTitle;
    private Context mContext;
    private MyPreference mPreference;
    private Toolbar mToolbar;
    private ViewPager mPagerAds;
    private ProgressBar mProgressBar;
    private TabLayout mTabLayout;
    /**
     * The same list instance given to mPagerAdapter, so pages appended to it later become visible
     * to the adapter without handing over a new list.
     */
    private List<Fragment> mFragmentList;
    private MyPagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        // Views must be found before listeners, toolbar and pager use them, and the bundle must be
        // read before the toolbar title is set and before the request needs mId.
        initObjects();
        initCallbacks();
        processBundle();
        initToolbar();
        initViewPager();
        getSubCategories();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled in initToolbar, and it acts as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Only the tab-to-pager direction is handled here; the pager-to-tab direction comes from
        // the listener added in initViewPager.
        mPagerAds.setCurrentItem(tab.getPosition());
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
        mPagerAds = findViewById(R.id.ads);
        mContext = this;
        mFragmentList = new ArrayList<>();
        mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), mFragmentList);
        mPreference = new MyPreference(mContext);
    }

    private void initCallbacks() {
        mTabLayout.addOnTabSelectedListener(this);
    }

    private void processBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing key yields 0 here, and a missing title leaves mTitle null, so the toolbar
            // title is then null.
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
        mPagerAds.setAdapter(mPagerAdapter);
        mPagerAds.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
    }

    private void getSubCategories() {
        ApiClient.getClient().create(OlxService.class)
                .getAdSubcategories(mPreference.getUserToken(), mId)
                .enqueue(new Callback<List<AdSubcategory>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<AdSubcategory>> call, @NonNull Response<List<AdSubcategory>> response) {
                        Log.d("ADACTIVITYCATEGORYLIST", response.raw().toString());
                        List<AdSubcategory> adSubcategoryList = response.body();
                        // Hidden before the result is checked, so the spinner disappears on error
                        // replies as well as on success.
                        mProgressBar.setVisibility(View.GONE);
                        // A non-2xx code or a null body goes to ErrorHandler; for example, a 200
                        // reply with no body is reported with code 200.
                        if (response.isSuccessful() && adSubcategoryList != null) {
                            mTabLayout.setVisibility(View.VISIBLE);
                            // The tab and the fragment for a subcategory are appended in the same
                            // pass, so tab i and page i always belong to the same subcategory; an
                            // empty list shows the strip with no tabs.
                            for (AdSubcategory adSubcategory : adSubcategoryList) {
                                mTabLayout.addTab(mTabLayout.newTab().setText(adSubcategory.getName()));
                                mFragmentList.add(AdFragment.newInstance(adSubcategory.getId()));
                            }
                            mPagerAdapter.notifyDataSetChanged();
                            // Runs after the loop because it only styles tab views that already
                            // exist.
                            setTabsFont();
                        } else {
                            ErrorHandler.processError(mContext, response.code(), response.errorBody());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<AdSubcategory>> call, @NonNull Throwable t) {
                        // Reached when no HTTP reply arrives at all, so the spinner must be hidden
                        // here too.
                        mProgressBar.setVisibility(View.GONE);
                        FailureHandler.processFailure(mContext, t);
                    }
                });
    }

    /**
     * Styles each tab's label by walking the TabLayout's view tree. Child 0 is taken as the strip
     * holding one ViewGroup per tab, and any TextView inside a tab gets the font, size and case.
     * The font is loaded from assets once per label. getDimension returns pixels, so the size is
     * set in pixels.
     */
    private void setTabsFont() {
        ViewGroup viewGroup = (ViewGroup) mTabLayout.getChildAt(0);
        int tabsCount = viewGroup.getChildCount();
        for (int i = 0; i < tabsCount; i++) {
            ViewGroup viewGroupTabViewChild = (ViewGroup) viewGroup.getChildAt(i);
            int tabChildCount = viewGroupTabViewChild.getChildCount();
            for (int j = 0; j < tabChildCount; j++) {
                View tabViewChild = viewGroupTabViewChild.getChildAt(j);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf"), Typeface.NORMAL);
                    ((TextView) tabViewChild).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_txt));
                    ((TextView) tabViewChild).setAllCaps(false);
                }
            }
        }
    }
}
