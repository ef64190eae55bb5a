/*
 * Shows a user's orders as five swipeable pages (Pending, Packed, Shipped, Delivered and
 * Cancelled), each backed by its own fragment. onCreate builds the views, adds the five tabs and
 * attaches the pager, and only then fills the fragment list, so tab index and page index stay
 * equal. Tapping a tab moves the pager through onTabSelected. Swiping moves the tab highlight
 * through the page change listener, so both stay in step. Pressing back from a screen that is the
 * root of its task opens the main screen instead of leaving the app.
 */
package com.velberex.user;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velberex.user.adapter.MyPagerAdapter;
import com.velberex.user.app.MyActivity;
import com.velberex.user.fragment.CancelledFragment;
import com.velberex.user.fragment.DeliveredFragment;
import com.velberex.user.fragment.OrderFragment;
import com.velberex.user.fragment.PackedFragment;
import com.velberex.user.fragment.ShippedFragment;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class OrderActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {

    /**
     * The list given to the pager adapter. It is filled in populateData, and notifyDataSetChanged
     * is called afterwards.
     */
    private List<Fragment> mFragmentList;

    private MyPagerAdapter mPagerAdapter;

    private Toolbar mToolbar;

    private TabLayout mTabLayout;

    private ViewPager mPagerOrders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        initObjects();
        initCallbacks();
        initToolbar();
        initTabs();
        initViewPager();
        // Runs after initViewPager has attached the adapter, so notifyDataSetChanged reaches a
        // pager that is already showing it.
        populateData();
        // Must follow initTabs, because it styles only the tab views that exist when it runs. Tabs
        // added later would keep the default font.
        setTabsFont();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to views inflated
        // by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // When nothing is beneath this activity in its task, a plain back would close the app, so
        // MyActivity.launchMainActivity is called first and this screen is finished.
        if (isTaskRoot()) {
            MyActivity.launchMainActivity(this);
            finish();
        }
        else
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves exactly like the back key, including the
                // task-root case.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab position maps straight to page index because tabs and fragments are added in the
        // same order.
        mPagerOrders.setCurrentItem(tab.getPosition());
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
        mPagerOrders = findViewById(R.id.orders);
        mFragmentList = new ArrayList<>();
        mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), mFragmentList);
    }

    private void initCallbacks() {
        mTabLayout.addOnTabSelectedListener(this);
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initTabs() {
        mTabLayout.addTab(mTabLayout.newTab().setText("Pending"));
        mTabLayout.addTab(mTabLayout.newTab().setText("Packed"));
        mTabLayout.addTab(mTabLayout.newTab().setText("Shipped"));
        mTabLayout.addTab(mTabLayout.newTab().setText("Delivered"));
        mTabLayout.addTab(mTabLayout.newTab().setText("Cancelled"));
    }

    private void initViewPager() {
        mPagerOrders.setAdapter(mPagerAdapter);
        // Feeds swipes back to the tab layout so the selected tab follows the visible page.
        mPagerOrders.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        // With five pages, a limit of four keeps every other page alive, so switching tabs never
        // rebuilds a fragment. For example, from page 0, pages 1 to 4 are all within four.
        mPagerOrders.setOffscreenPageLimit(4);
    }

    private void populateData() {
        // The argument passed to each newInstance equals the fragment's slot, 0 to 4, matching the
        // tab order in initTabs.
        mFragmentList.add(OrderFragment.newInstance(0));
        mFragmentList.add(PackedFragment.newInstance(1));
        mFragmentList.add(ShippedFragment.newInstance(2));
        mFragmentList.add(DeliveredFragment.newInstance(3));
        mFragmentList.add(CancelledFragment.newInstance(4));
        mPagerAdapter.notifyDataSetChanged();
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

}
