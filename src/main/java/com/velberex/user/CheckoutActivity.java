/*
 * Runs the checkout screen: it loads the user's saved addresses into a horizontal, snapping list,
 * lets one be picked or a new one added through a dialog, and places the order with the chosen
 * payment type. Cash and card orders, and online orders once the reward dialog is confirmed, go to
 * the server's payment-gateway call. A reply carrying a message means the order is already placed;
 * a reply without one opens the payment sheet with the amount and order id the server returned.
 * The payment library then calls onPaymentSuccess or onPaymentError, and a success is reported to
 * the server before the order list opens with the back stack cleared. mSelectedAddress holds the
 * chosen address id across all of these steps and stays 0 until an address is picked.
 */
package com.velberex.user;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velberex.user.adapter.AddressAdapter;
import com.velberex.user.api.ApiClient;
import com.velberex.user.api.CheckoutService;
import com.velberex.user.api.ErrorHandler;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.app.MyActivity;
import com.velberex.user.app.MyPreference;
import com.velberex.user.app.ToastBuilder;
import com.velberex.user.callback.AddAddressCallback;
import com.velberex.user.callback.AddressCallback;
import com.velberex.user.callback.RewardCallback;
import com.velberex.user.fragment.AddAddressDialogFragment;
import com.velberex.user.fragment.RewardDialogFragment;
import com.velberex.user.model.Address;
import com.velberex.user.model.Data;
import com.velberex.user.model.PaymentGateway;
import com.velberex.user.model.PaymentSuccess;
import com.velberex.user.model.RazorpayGateway;
import com.crashlytics.android.Crashlytics;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The activity is its own listener for address taps, new addresses, clicks, refresh, radio
 * changes, reward confirmation and payment results, and its run() doubles as the initial-load task
 * posted to the refresh layout.
 */
public class CheckoutActivity extends AppCompatActivity implements AddressCallback, View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, Runnable, AddAddressCallback, PaymentResultWithDataListener,
        RadioGroup.OnCheckedChangeListener, RewardCallback {
    /**
     * Payment-type codes sent to the server inside PaymentGateway. Online is sent only from
     * onPayNowClick, after the reward dialog, never straight from processCheckout.
     */
    private static final int PAY_ONLINE = 1;
    private static final int PAY_CASH = 2;
    private static final int PAY_CARD = 3;
    /**
     * Holds an address id, not a list position. onClick treats any value above 0 as "an address is
     * selected", so the default 0 blocks checkout.
     */
    private int mSelectedAddress;
    private RadioGroup mGroupPaymentType;
    private RecyclerView mViewAddresses;
    private AddressAdapter mAddressAdapter;
    private List<Address> mAddressList;
    private Context mContext;
    private TextView mTextViewAddAddress, mTextViewTotal, mTextViewCheckout;
    private Toolbar mToolbar;
    private SwipeRefreshLayout mRefreshLayout;
    private MyPreference mPreference;
    /**
     * Order total taken from the launching intent. It is shown in the footer and passed to the
     * reward dialog; this screen never recalculates it.
     */
    private float mPrice;
    private FrameLayout mLayoutLoading;
    private LinearLayout mLayoutAddress, mLayoutEmpty;
    private RelativeLayout mLayoutPayment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        // initObjects must come first because every later init step uses the views, list and
        // adapter it creates.
        initObjects();
        initCallbacks();
        initToolbar();
        initRecyclerView();
        initRefresh();
        processBundle();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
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
     * Clears every flag first so only the tapped address stays selected, then stores its id rather
     * than its position.
     */
    @Override
    public void onAddressClick(int position) {
        resetAddressSelection();
        Address address = mAddressList.get(position);
        mSelectedAddress = address.getId();
        address.setSelected(true);
        mAddressAdapter.notifyItemChanged(position);
    }

    @Override
    public void onClick(View v) {
        // The add-address link opens a dialog whose result comes back through onAddressAdded.
        if (v == mTextViewAddAddress) {
            AddAddressDialogFragment fragment = new AddAddressDialogFragment();
            fragment.show(getSupportFragmentManager(), "add-address");
        } else if (v == mLayoutPayment) {
            // Checkout is refused while no address id has been recorded, for example when the list
            // is empty.
            if (mSelectedAddress > 0) processCheckout();
            else ToastBuilder.build(mContext, "Please add and select delivery address to continue");
        }
    }

    /**
     * A newly created address is appended at the end and becomes the only selected one. The empty
     * placeholder is hidden explicitly because resetAddressSelection checked the list before the
     * add.
     */
    @Override
    public void onAddressAdded(Address address) {
        resetAddressSelection();
        address.setSelected(true);
        mSelectedAddress = address.getId();
        mAddressList.add(address);
        mAddressAdapter.notifyDataSetChanged();
        mLayoutEmpty.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        getAddresses();
    }

    /**
     * Posted from initRefresh so the spinner is shown once the layout is attached; the pull
     * gesture goes through onRefresh instead, which already shows it.
     */
    @Override
    public void run() {
        mRefreshLayout.setRefreshing(true);
        getAddresses();
    }

    /**
     * Only the button label changes here; processCheckout reads the checked id again at the moment
     * of payment.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        if (group == mGroupPaymentType) {
            switch (checkedId) {
                case R.id.radio_card:
                case R.id.radio_cod:
                    mTextViewCheckout.setText(getString(R.string.txt_checkout_now));
                    break;
                case R.id.radio_pay_online:
                    mTextViewCheckout.setText(getString(R.string.txt_proceed_payment));
                    break;
            }
        }
    }

    /**
     * The payment library's own id argument is ignored; the order id, payment id and signature
     * from PaymentData are sent with the selected address id.
     */
    @Override
    public void onPaymentSuccess(String id, PaymentData data) {
        paymentSuccess(new PaymentSuccess(mSelectedAddress, data.getOrderId(), data.getPaymentId(), data.getSignature()));
    }

    /**
     * Hides any loading overlay and shows the library's error text. Nothing is sent to the server,
     * so the user can try again.
     */
    @Override
    public void onPaymentError(int i, String s, PaymentData data) {
        displayProgress(false);
        ToastBuilder.build(mContext, s);
    }

    /**
     * The reward dialog reports whether a reward should be applied, and that flag travels to the
     * server with the online payment type.
     */
    @Override
    public void onPayNowClick(boolean reward) {
        paymentGateway(new PaymentGateway(mSelectedAddress, PAY_ONLINE, reward));
    }

    private void initObjects() {
        mToolbar = findViewById(R.id.toolbar);
        mRefreshLayout = findViewById(R.id.refresh);
        mLayoutAddress = findViewById(R.id.address);
        mTextViewAddAddress = findViewById(R.id.txt_add_address);
        mTextViewTotal = findViewById(R.id.txt_total);
        mTextViewCheckout = findViewById(R.id.txt_checkout);
        mViewAddresses = findViewById(R.id.addresses);
        mGroupPaymentType = findViewById(R.id.grp_payment_type);
        mLayoutPayment = findViewById(R.id.payment);
        mLayoutLoading = findViewById(R.id.loading);
        mLayoutEmpty = findViewById(R.id.empty);
        mContext = this;
        mAddressList = new ArrayList<>();
        // The adapter shares mAddressList itself, so every change to the list must be followed by
        // a notify call on the adapter.
        mAddressAdapter = new AddressAdapter(mAddressList, this);
        mPreference = new MyPreference(mContext);
    }

    private void initCallbacks() {
        mRefreshLayout.setOnRefreshListener(this);
        mTextViewAddAddress.setOnClickListener(this);
        mGroupPaymentType.setOnCheckedChangeListener(this);
        mLayoutPayment.setOnClickListener(this);
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initRecyclerView() {
        mViewAddresses.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mViewAddresses.setAdapter(mAddressAdapter);
        // Snaps the horizontal list so one address card settles in view after a swipe.
        new LinearSnapHelper().attachToRecyclerView(mViewAddresses);
    }

    private void initRefresh() {
        mRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary_dark, R.color.accent);
        mRefreshLayout.post(this);
    }

    private void processBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // If the extra is missing, getFloat yields 0, so the footer shows a zero total.
            mPrice = bundle.getFloat("amount");
            mTextViewTotal.setText(String.format(Locale.getDefault(), getString(R.string.format_price), mPrice));
        }
    }

    private void getAddresses() {
        CheckoutService service = ApiClient.getClient().create(CheckoutService.class);
        service.getAddresses(mPreference.getUserToken()).enqueue(new Callback<List<Address>>() {
            @Override
            public void onResponse(@NonNull Call<List<Address>> call, @NonNull Response<List<Address>> response) {
                mRefreshLayout.setRefreshing(false);
                List<Address> addresses = response.body();
                // A successful reply replaces the list wholesale and selects the first address, so
                // a refresh discards any earlier manual choice.
                if (response.isSuccessful() && addresses != null) {
                    mLayoutAddress.setVisibility(View.VISIBLE);
                    mAddressList.clear();
                    mAddressList.addAll(addresses);
                    mAddressAdapter.notifyDataSetChanged();
                    if (!mAddressList.isEmpty()) {
                        Address address = mAddressList.get(0);
                        address.setSelected(true);
                        mSelectedAddress = address.getId();
                        mAddressAdapter.notifyItemChanged(0);
                    }
                    // The empty placeholder appears only when the server returned no addresses;
                    // with no selection made, mSelectedAddress keeps whatever value it already
                    // had.
                    mLayoutEmpty.setVisibility(mAddressList.isEmpty() ? View.VISIBLE : View.GONE);
                    // The payment library is preloaded only after addresses load, ahead of any
                    // processPayment call.
                    Checkout.preload(mContext);
                } else ErrorHandler.processError(mContext, response.code(), response.errorBody());
            }

            @Override
            public void onFailure(@NonNull Call<List<Address>> call, @NonNull Throwable t) {
                mRefreshLayout.setRefreshing(false);
                FailureHandler.processFailure(mContext, t);
            }
        });
    }

    private void processCheckout() {
        // If no radio button is checked, no case matches and the click does nothing.
        switch (mGroupPaymentType.getCheckedRadioButtonId()) {
            case R.id.radio_card:
                paymentGateway(new PaymentGateway(mSelectedAddress, PAY_CARD));
                break;
            case R.id.radio_cod:
                paymentGateway(new PaymentGateway(mSelectedAddress, PAY_CASH));
                break;
            case R.id.radio_pay_online:
                // Online payment waits for the reward dialog, which receives the total and calls
                // back into onPayNowClick.
                RewardDialogFragment.newInstance(mPrice).show(getSupportFragmentManager(), "reward");
                break;
        }
    }

    private void paymentGateway(PaymentGateway gateway) {
        // The loading overlay covers the screen until the server answers, which stops repeated
        // taps while the call is in flight.
        displayProgress(true);
        CheckoutService service = ApiClient.getClient().create(CheckoutService.class);
        service.paymentGateway(mPreference.getUserToken(), gateway)
                .enqueue(new Callback<RazorpayGateway>() {
                    @Override
                    public void onResponse(@NonNull Call<RazorpayGateway> call, @NonNull Response<RazorpayGateway> response) {
                        displayProgress(false);
                        RazorpayGateway gateway1 = response.body();
                        if (response.isSuccessful() && gateway1 != null) {
                            // A null data field means the order still needs online payment, so the
                            // sheet opens with the server's amount and order id. Otherwise data is
                            // a confirmation message and the order is complete.
                            if (gateway1.getData() == null)
                                processPayment(gateway1.getAmount(), gateway1.getOrderId());
                            else {
                                ToastBuilder.build(mContext, gateway1.getData());
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("launch", true);
                                // Opens the order list with the back stack cleared so Back cannot
                                // return to checkout; the cart counter is then reset to 0.
                                MyActivity.launchClearStackWithBundle(mContext, OrderActivity.class, bundle);
                                mPreference.setCartCount(0);
                            }
                        } else ErrorHandler.processError(mContext, response.code(), response.errorBody());
                    }

                    @Override
                    public void onFailure(@NonNull Call<RazorpayGateway> call, @NonNull Throwable t) {
                        displayProgress(false);
                        FailureHandler.processFailure(mContext, t);
                    }
                });
    }

    /**
     * Builds the options JSON for the payment sheet. The amount and order id are passed through
     * exactly as the server returned them; name, phone and email are taken from stored
     * preferences.
     */
    private void processPayment(int amount, String orderId) {
        final Checkout checkout = new Checkout();
        JSONObject options = new JSONObject();
        try {
            options.put("name", getString(R.string.app_name));
            options.put("description", "Product Shopping");
            options.put("currency", "INR");
            options.put("amount", amount);
            JSONObject theme = new JSONObject();
            theme.put("color", "#003c91");
            theme.put("emi_mode", true);
            options.put("theme", theme);
            JSONObject prefill = new JSONObject();
            prefill.put("name", mPreference.getName());
            prefill.put("contact", mPreference.getPhone());
            prefill.put("email", mPreference.getEmail());
            options.put("prefill", prefill);
            options.put("order_id", orderId);
        } catch (JSONException e) {
            Crashlytics.logException(e);
        }
        // The result comes back asynchronously through onPaymentSuccess or onPaymentError on this
        // activity.
        checkout.open(this, options);
    }

    /**
     * Runs after the payment library reports success. The order counts as placed only once the
     * server accepts these details; on error or failure the user stays on this screen.
     */
    private void paymentSuccess(PaymentSuccess success) {
        displayProgress(true);
        CheckoutService service = ApiClient.getClient().create(CheckoutService.class);
        service.paymentSuccess(mPreference.getUserToken(), success).enqueue(new Callback<Data>() {
            @Override
            public void onResponse(@NonNull Call<Data> call, @NonNull Response<Data> response) {
                displayProgress(false);
                Data data = response.body();
                if (response.isSuccessful() && data != null) {
                    ToastBuilder.build(mContext, data.getData());
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("launch", true);
                    MyActivity.launchClearStackWithBundle(mContext, OrderActivity.class, bundle);
                    mPreference.setCartCount(0);
                } else ErrorHandler.processError(mContext, response.code(), response.errorBody());
            }

            @Override
            public void onFailure(@NonNull Call<Data> call, @NonNull Throwable t) {
                displayProgress(false);
                FailureHandler.processFailure(mContext, t);
            }
        });
    }

    /**
     * Clears every selection flag and redraws the whole list. Callers then mark a single address,
     * which keeps at most one selected.
     */
    private void resetAddressSelection() {
        for (Address address : mAddressList) address.setSelected(false);
        mAddressAdapter.notifyDataSetChanged();
        mLayoutEmpty.setVisibility(mAddressList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Single switch for the full-screen loading overlay used around every server call and the
     * payment hand-off.
     */
    private void displayProgress(boolean progress) {
        mLayoutLoading.setVisibility(progress ? View.VISIBLE : View.GONE);
    }
}
