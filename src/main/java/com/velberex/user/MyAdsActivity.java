/*
 * Shows the user's ads in two swipeable tabs and handles the result of a payment made through the
 * Razorpay checkout. onCreate sets up views, toolbar, pager and tabs in a fixed order. Tab
 * selection moves the pager, and pager swipes move the tab indicator back. A successful payment
 * starts three server calls in sequence, each started from the previous call's callback.
 * paymentSuccess posts the payment fields, a "success" reply leads to getUserPaymentStatus, and a
 * reported payment id leads to upgradeToPremimum, which restarts the activity once the server
 * confirms the upgrade.
 */
package com.velberex.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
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
import android.widget.TextView;
import android.widget.Toast;

import com.velberex.user.adapter.MyPagerAdapter;
import com.velberex.user.api.ApiClient;
import com.velberex.user.api.CheckoutService;
import com.velberex.user.api.OlxService;
import com.velberex.user.app.MyActivity;
import com.velberex.user.app.MyPreference;
import com.velberex.user.callback.RewardCallback;
import com.velberex.user.fragment.MyAdFragment;
import com.velberex.user.model.AdPaymentResponse;
import com.velberex.user.model.PaymentStatus;
import com.crashlytics.android.Crashlytics;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MyAdsActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener, PaymentResultWithDataListener, RewardCallback {
    private TabLayout mTabLayout;
    private ViewPager mPagerAds;
    private MyPreference mPreference;
    /**
     * Backing list shared by reference with mPagerAdapter, so fragments added here become pages
     * once the adapter is notified.
     */
    private List<Fragment> mFragmentList;
    private MyPagerAdapter mPagerAdapter;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ads);

        // initObjects must run first because every later step uses the views and adapter it
        // creates; setTabsFont must come after initTabs because it walks the tab views that addTab
        // creates.
        initObjects();
        initCallbacks();
        initToolbar();
        initViewPager();
        initTabs();
        setTabsFont();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply custom fonts to views
        // inflated by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // When this activity is the only one in its task, going back would leave the app, so the
        // main activity is launched before this one finishes.
        if(isTaskRoot()) {
            MyActivity.launchMainActivity(this);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled here, and it behaves exactly like the back
        // button, including the task-root case.
        if(item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        onBackPressed();
        return true;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab positions match fragment indexes in mFragmentList, so position 0 shows "Selling" and
        // position 1 shows "Sold".
        mPagerAds.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onPayNowClick(boolean isChecked) {

    }

    private void initObjects() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTabLayout = (TabLayout) findViewById(R.id.tab);
        mPagerAds = (ViewPager) findViewById(R.id.my_ads);
        mPreference = new MyPreference(this);
        mFragmentList = new ArrayList<>();
        // The adapter receives the list while it is still empty; initTabs fills it later.
        mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), mFragmentList);
    }

    private void initCallbacks() {
        mTabLayout.addOnTabSelectedListener(this);
    }

    private void initToolbar(){
        setSupportActionBar(mToolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initViewPager() {
        mPagerAds.setAdapter(mPagerAdapter);
        // Reverse direction of the sync: swiping the pager updates the selected tab, and together
        // with onTabSelected this keeps the two in step.
        mPagerAds.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
    }

    private void initTabs() {
        // Each tab is paired with a fragment added right after it, so tab index i and page index i
        // match, and MyAdFragment.newInstance receives that same index.
        mTabLayout.addTab(mTabLayout.newTab().setText("Selling"));
        mFragmentList.add(MyAdFragment.newInstance(0));

        mTabLayout.addTab(mTabLayout.newTab().setText("Sold"));
        mFragmentList.add(MyAdFragment.newInstance(1));

        // The pager was given the adapter while the list was empty, so without this notification
        // the two new fragments would not appear.
        mPagerAdapter.notifyDataSetChanged();
    }

    private void setTabsFont() {
        // Assumes the TabLayout's first child is a ViewGroup that holds one ViewGroup per tab,
        // with the title as a TextView inside each.
        ViewGroup vg = (ViewGroup) mTabLayout.getChildAt(0);
        int tabCount = vg.getChildCount();
        for (int j = 0; j < tabCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                // Only TextView children are restyled; the font is loaded from assets for each
                // title found, and all-caps is turned off so titles show as written.
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf"), Typeface.NORMAL);
                    ((TextView) tabViewChild).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_txt));
                    ((TextView) tabViewChild).setAllCaps(false);
                }
            }
        }
    }


    @Override
    public void onPaymentSuccess(String razorpayPaymentID, PaymentData paymentData) {
        // getData() supplies the JSON object holding the order id, payment id and signature that
        // paymentSuccess forwards.
        paymentSuccess(paymentData.getData());
    }

    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {

    }
    private void paymentSuccess(JSONObject paymentData){
        // If any of the three reads throws, the exception is logged and the map is still sent with
        // only the keys that were put before the failure.
        Map<String, String> paymentDataMap = new HashMap<String, String>();

        try {
            paymentDataMap.put("razorpay_signature",String.valueOf(paymentData.get("razorpay_signature")));
            paymentDataMap.put("razorpay_order_id",String.valueOf(paymentData.get("razorpay_order_id")));
            paymentDataMap.put("razorpay_payment_id",String.valueOf(paymentData.get("razorpay_payment_id")));
        } catch (JSONException e) {
            Crashlytics.logException(e);
        }

        // The user token from MyPreference is sent with the request; Retrofit runs the callback on
        // the main thread, so the callback can show toasts directly.
        Call<AdPaymentResponse> call = ApiClient.getClient().create(CheckoutService.class).adPaymentResponse(mPreference.getUserToken(),paymentDataMap);

        call.enqueue(new Callback<AdPaymentResponse>() {
            @Override
            public void onResponse(Call<AdPaymentResponse> call, Response<AdPaymentResponse> response) {
                AdPaymentResponse adPaymentResponse = response.body();
                if(response.isSuccessful()){
                    Log.d("ENTERING","paymentSuccess if loop");
                    // String.valueOf turns a null data field into the text "null", which does not
                    // equal "success" and so takes the failure branch.
                    String res = String.valueOf(adPaymentResponse.getData());
                    if (res.equals("success")){
                        Toast.makeText(MyAdsActivity.this, res, Toast.LENGTH_SHORT).show();
                        // Only a confirmed "success" moves on to the status check; any other value
                        // shows "Payment Failed" and ends the chain.
                        getUserPaymentStatus();
                    }
                    else {
                        Log.d("ENTERING","paymentSuccess else loop");
                        Toast.makeText(MyAdsActivity.this, "Payment Failed", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<AdPaymentResponse> call, Throwable t) {

            }
        });
    }
    private void getUserPaymentStatus(){
        Log.d("ENTERING","getUserPaymentStatus");
        // Second step of the chain: asks the server whether this user has a payment that can be
        // applied.
        Call<PaymentStatus> call = ApiClient.getClient().create(OlxService.class).getPaymentStatus(mPreference.getUserToken());
        call.enqueue(new Callback<PaymentStatus>() {
            @Override
            public void onResponse(Call<PaymentStatus> call, Response<PaymentStatus> response) {
                Log.d("USER PAYMENT STATUS",response.raw().toString());
                PaymentStatus paymentStatus = response.body();
                // Error responses carry no body
                if (paymentStatus == null) {
                    return;
                }
                // A null payment becomes the string "null", meaning nothing to apply and no
                // further calls; a payment value of 42 becomes "42" and is passed on as the
                // payment id.
                String paymentID = String.valueOf(paymentStatus.getPayment());
                if (paymentID.equals("null")){
                    Log.d("ENTERING","getUserPaymentStatus if loop");
                }
                else {
                    Log.d("ENTERING","getUserPaymentStatus else loop");
                    upgradeToPremimum(paymentID);

                }

            }

            @Override
            public void onFailure(Call<PaymentStatus> call, Throwable t) {

            }
        });

    }
    private void upgradeToPremimum(String paymentID){
        Log.d("ENTERING","upgradeToPremimum");
        Map<String, String> map = new HashMap<String, String>();
        map.put("payment_id", paymentID);
        // The post to upgrade is read from the "PAYMENTPRO" entry of the "MyPreferences" store,
        // which is parsed with Integer.parseInt and so must hold an integer string.
        SharedPreferences prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

       String paymentPro = prefs.getString("PAYMENTPRO",null);

        // Sends the parsed post id as an int, with the payment id in the body under "payment_id".
        Call<AdPaymentResponse> call = ApiClient.getClient().create(CheckoutService.class).getPremimumResponse(mPreference.getUserToken(),Integer.parseInt(paymentPro),map);

        call.enqueue(new Callback<AdPaymentResponse>() {
            @Override
            public void onResponse(Call<AdPaymentResponse> call, Response<AdPaymentResponse> response) {
                AdPaymentResponse adPaymentResponse = response.body();
                if (response.isSuccessful()) {
                    // Only this exact server message counts as success; any other reply leaves the
                    // screen unchanged.
                    if (adPaymentResponse.getData().equals("Post upgraded as premium.")) {
                        Log.d("ENTERING","upgradeToPremimum if loop");
                        // Finishing and restarting with the same intent rebuilds the activity with
                        // new fragments, so the lists load again after the upgrade.
                        finish();
                        startActivity(getIntent());
                        Toast.makeText(MyAdsActivity.this, "Sucessfully updated to Premium", Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onFailure(Call<AdPaymentResponse> call, Throwable t) {

            }
        });


    }
}
