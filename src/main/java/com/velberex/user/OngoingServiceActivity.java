/*
 * Shows the user's ongoing service bookings for one of three fixed categories and handles the
 * actions on each booking: expand, cancel, call, pay and photo upload. The category and order
 * lists feed adapters that call back into this activity. Each action that changes a booking ends
 * by calling run(), which shows the refresh spinner and refetches the orders for the selected
 * category. Payment runs in steps: the booking id is saved in MyPreference, a reward dialog
 * reports its choice, the server returns a gateway order, Razorpay Checkout opens, and a
 * successful payment is posted back to the server. Notifications arrive through EventBus while the
 * activity is started, or as an intent extra, and switch to or refresh the matching category.
 */
package com.velberex.user;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velberex.user.adapter.FilterCategoryAdapter;
import com.velberex.user.adapter.OngoingServiceAdapter;
import com.velberex.user.api.ApiClient;
import com.velberex.user.api.BookingService;
import com.velberex.user.api.VelbeRexService;
import com.velberex.user.api.ErrorHandler;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.app.MyActivity;
import com.velberex.user.app.MyPreference;
import com.velberex.user.app.ToastBuilder;
import com.velberex.user.callback.CategoryCallback;
import com.velberex.user.callback.OngoingServiceCallback;
import com.velberex.user.callback.RewardCallback;
import com.velberex.user.fragment.RewardDialogFragment;
import com.velberex.user.model.Category;
import com.velberex.user.model.Data;
import com.velberex.user.model.NotificationMessage;
import com.velberex.user.model.RazorpayGateway;
import com.velberex.user.model.ServiceOrder;
import com.velberex.user.model.ServicePaymentSuccess;
import com.crashlytics.android.Crashlytics;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements Runnable so the same instance can be posted to the refresh layout and reused as the
 * single entry point for refetching orders.
 */
public class OngoingServiceActivity extends AppCompatActivity implements
        CategoryCallback,
        OngoingServiceCallback,
        SwipeRefreshLayout.OnRefreshListener,
        Runnable, PaymentResultWithDataListener, RewardCallback {

    private Toolbar mToolbar;
    private SwipeRefreshLayout mRefreshLayout;

    private RecyclerView mViewCategories;
    private RecyclerView mViewOrders;

    private Context mContext;

    /**
     * Holds exactly three categories built in setCategories; the entry at index i has id i + 1,
     * which is the value stored as the selected type.
     */
    private List<Category> mCategoryList;
    /**
     * The adapter holds this same list instance, so it is only changed in place with clear and
     * addAll, never replaced.
     */
    private List<ServiceOrder> mOrderList;

    private FilterCategoryAdapter mCategoryAdapter;
    private OngoingServiceAdapter mOrderAdapter;

    private MyPreference mPreference;
    private Call<List<ServiceOrder>> mCall;

    private FrameLayout mLayoutLoading;
    private FrameLayout mLayoutOops;
    private FrameLayout mLayoutEmpty;

    private TextView mTextViewEmpty;

    private static final int REQUEST_PICTURES = 4;

    /**
     * Id of the order picked for a photo upload; set before the picker opens and read later in
     * uploadPhotos, after any permission prompt and the activity result. It is kept in the saved
     * state, as the activity may be recreated while the camera is open.
     */
    private int mUploadServiceId;
    private static final int REQUEST_STORAGE_PERMISSION = 4;

    /**
     * Index into mCategoryList of the highlighted category; getOrders reads that entry's id. It
     * starts at 0 to match Emergency, which is created already selected.
     */
    private int mLastSelectedCategory = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ongoing_service);
        if (savedInstanceState != null) mUploadServiceId = savedInstanceState.getInt("upload_service_id");

        // initObjects must run first because every later step uses the views, lists and adapters
        // it creates; processBundle runs last so a notification can override the restored
        // category.
        initObjects();
        initToolbar();
        initEmpty();
        initCallbacks();
        initRecyclerView();
        initRefresh();

        setCategories();

        processBundle(getIntent());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("upload_service_id", mUploadServiceId);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the custom fonts apply to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper
                .wrap(newBase));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Notifications are delivered to onNotificationReceived only between onStart and onStop;
        // events posted while the activity is stopped are not handled by this subscription.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // With nothing below this activity in the task, back would leave the app, so the main
        // activity is launched first.
        if (isTaskRoot()) {
            MyActivity.launchMainActivity(mContext);
            finish();
        } else
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every picked file is uploaded. The loading overlay shown here stays until uploadPhotos'
        // callback hides it.
        EasyImage.handleActivityResult(requestCode, resultCode, data,
                this, new DefaultCallback() {
                    @Override
                    public void onImagesPicked(@NonNull List<File> imagesFiles, EasyImage.ImageSource source, int type) {
                        List<String> pathList = new ArrayList<>();
                        for (File imageFile : imagesFiles)
                            pathList.add(imageFile.getPath());
                        setLoading(true);
                        uploadPhotos(pathList);
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE_PERMISSION:
                // Both grants must be present in the order they were requested (storage, then
                // camera); if either is denied nothing happens and the user has to tap add photos
                // again.
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    pickImages();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A later intent delivered to this running instance goes through the same notification
        // handling as the launch intent.
        processBundle(intent);
    }

    @Override
    public void onImageClick(int orderId, int imageIndex) {

    }

    @Override
    public void onCategoryClick(int position) {
        // Tapping the current category is ignored, so it neither refetches nor deselects itself.
        if (position == mLastSelectedCategory)
            return;

        // Stores the 1-based type that matches the Category ids, so setCategories restores this
        // choice next time. Example: position 1 stores 2, which is General.
        mPreference.setSelectedType(position + 1);

        // Marks the new entry before clearing the old one; because the early return above rules
        // out equal positions, the new category always ends up selected.
        mCategoryList.get(position).setSelected(true);
        mCategoryList.get(mLastSelectedCategory).setSelected(false);
        mCategoryAdapter.notifyDataSetChanged();
        mLastSelectedCategory = position;

        run();
    }

    @Override
    public void onExpandClick(int position) {
        ServiceOrder serviceOrder = mOrderList.get(position);
        // Only local state is toggled; the flag is lost when the next refetch replaces the list.
        serviceOrder.setExpand(!serviceOrder.isExpand());
        mOrderAdapter.notifyItemChanged(position);
    }

    @Override
    public void onCancelClick(int position) {
        ServiceOrder serviceOrder = mOrderList.get(position);
        promptCancelBooking(serviceOrder.getId());
    }

    @Override
    public void onCallNowClick(int position) {
        ServiceOrder serviceOrder = mOrderList.get(position);
        MyActivity.launchDialPad(mContext, serviceOrder.getUser().getUsername());
    }

    @Override
    public void onPayNowClick(int position) {
        ServiceOrder serviceOrder = mOrderList.get(position);
        // The booking id is kept in preferences because the payment flow spans a dialog, a network
        // call and the Checkout callback; enableProgress, disableProgress, paymentGateway and
        // onPaymentSuccess all read it back.
        mPreference.setBooking(serviceOrder.getId());

        RewardDialogFragment dialogFragment = RewardDialogFragment.newInstance(serviceOrder.getCost());
        dialogFragment.show(getSupportFragmentManager(), "reward");
    }

    @Override
    public void onAddPhotosClick(int position) {
        ServiceOrder serviceOrder = mOrderList.get(position);
        mUploadServiceId = serviceOrder.getId();

        processPickImages();
    }

    @Override
    public void onRefresh() {
        // The swipe gesture already shows the spinner, so this calls getOrders directly, while run
        // turns the spinner on for refreshes started in code.
        getOrders();
    }

    @Override
    public void run() {
        mRefreshLayout.setRefreshing(true);
        getOrders();
    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentId, PaymentData paymentData) {
        // Sends the stored booking id together with Checkout's order id, payment id and signature;
        // the overlay is hidden in paymentSuccess's callback.
        setLoading(true);
        paymentSuccess(new ServicePaymentSuccess(
                mPreference.getBooking(),
                paymentData.getOrderId(),
                paymentData.getPaymentId(),
                paymentData.getSignature()));
    }

    @Override
    public void onPaymentError(int errorCode, String description, PaymentData paymentData) {
        // Clears the row spinner of the stored booking and shows Checkout's error description.
        disableProgress();
        ToastBuilder.build(mContext, description);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationReceived(NotificationMessage message) {

        // The notification type is a 1-based category id. Example: type 3 gives position 2, Clean
        // & Wash. Types outside 1 to 3 are ignored.
        int pos = message.getType() - 1;
        if (pos < 0 || pos >= mCategoryList.size())
            return;

        // For the current category only a refetch is needed; for any other, onCategoryClick
        // switches the selection and then fetches.
        if (pos == mLastSelectedCategory) {
            run();
        } else onCategoryClick(pos);
    }

    @Override
    public void onPayNowClick(boolean use) {
        enableProgress();
        paymentGateway(use);
    }

    private void initObjects() {
        mToolbar = findViewById(R.id.toolbar);
        mRefreshLayout = findViewById(R.id.refresh);

        mViewCategories = findViewById(R.id.categories);
        mViewOrders = findViewById(R.id.orders);

        mLayoutLoading = findViewById(R.id.loading);
        mLayoutOops = findViewById(R.id.oops);
        mLayoutEmpty = findViewById(R.id.empty);

        mTextViewEmpty = findViewById(R.id.txt_empty);

        // The activity itself serves as the context for adapters, dialogs, toasts and preferences.
        mContext = this;

        mCategoryList = new ArrayList<>();
        mOrderList = new ArrayList<>();

        // Both adapters take this activity as their click callback and share the list instances
        // created above.
        mCategoryAdapter = new FilterCategoryAdapter(mContext, mCategoryList, this);
        mOrderAdapter = new OngoingServiceAdapter(mContext, mOrderList, this);

        mPreference = new MyPreference(mContext);
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initEmpty() {
        mTextViewEmpty.setText(getString(R.string.error_orders));
    }

    private void processBundle(Intent intent) {
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            // A notification reaches this activity as a parcelable under the "notification" key;
            // a new booking (ServiceBookingActivity) passes its category under "type".
            NotificationMessage message = bundle.getParcelable("notification");

            if (message != null) {
                onNotificationReceived(message);
                Log.i("notificationmessage", message.toString());
            } else if (bundle.containsKey("type")) onCategoryClick(bundle.getInt("type") - 1);
        }
    }

    private void initCallbacks() {
        mRefreshLayout.setOnRefreshListener(this);
    }

    private void initRecyclerView() {
        // Three columns place the three fixed categories in a single row.
        mViewCategories.setLayoutManager(
                new GridLayoutManager(mContext, 3));
        mViewCategories.addItemDecoration(new DividerItemDecoration(mContext,
                DividerItemDecoration.HORIZONTAL));
        mViewCategories.setAdapter(mCategoryAdapter);

        mViewOrders.setLayoutManager(new LinearLayoutManager(mContext));
        mViewOrders.setAdapter(mOrderAdapter);
    }

    private void initRefresh() {
        mRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary_dark, R.color.accent);
        // Posting defers the first run until the refresh layout is attached, which is after
        // onCreate has finished, including the category restore.
        mRefreshLayout.post(this);
    }

    private void setCategories() {
        mCategoryList.add(new Category(1, "Emergency", true));
        mCategoryList.add(new Category(2, "General", false));
        mCategoryList.add(new Category(3, "Clean & Wash", false));
        mCategoryAdapter.notifyDataSetChanged();

        // Restores the saved category. When the saved type is 1, position 0 is already selected
        // and onCategoryClick returns early; the posted run still performs the first fetch.
        onCategoryClick(mPreference.getSelectedType() - 1);
    }

    private void getOrders() {
        String token = mPreference.getUserToken();
        // Sends the category's id, not its list index.
        int selectedType = mCategoryList.get(mLastSelectedCategory).getId();

        // A call still on its way is for a category no longer chosen, so it is cancelled.
        if (mCall != null) mCall.cancel();
        mCall = ApiClient.getClient().create(BookingService.class)
                .getOrders(token, selectedType, 1);
        mCall.enqueue(new Callback<List<ServiceOrder>>() {
            @Override
            public void onResponse(@NonNull Call<List<ServiceOrder>> call,
                                   @NonNull Response<List<ServiceOrder>> response) {

                // The spinner is cleared whatever the outcome.
                mRefreshLayout.setRefreshing(false);

                List<ServiceOrder> orderList = response.body();

                if (response.isSuccessful() && orderList != null) {
                    // The orders view is shown before the list is filled; the empty check below
                    // replaces it with the empty view when the server returns no orders.
                    displayOrders();
                    mOrderList.clear();
                    mOrderList.addAll(orderList);
                    mOrderAdapter.notifyDataSetChanged();

                } else
                    ErrorHandler.processError(mContext, response.code(), response.errorBody());

                // On an error response the previous orders stay, so the empty view appears only if
                // the list was already empty.
                if (mOrderList.isEmpty())
                    displayEmpty();
            }

            @Override
            public void onFailure(@NonNull Call<List<ServiceOrder>> call, @NonNull Throwable t) {
                if (call.isCanceled()) return;
                mRefreshLayout.setRefreshing(false);

                // On network failure the oops view hides the list but keeps its contents for the
                // next successful fetch.
                displayOops();
                FailureHandler.processFailure(mContext, t);
            }
        });
    }

    private void processPickImages() {
        // Both permissions are needed because the chooser offers the camera as well as the
        // gallery.
        if (hasStorageCameraPermission())
            pickImages();
        else requestStorageCameraPermission();
    }

    private void pickImages() {
        // Picked images are stored in a folder named after the app.
        EasyImage.configuration(mContext)
                .setImagesFolderName(getString(R.string.app_name))
                .setAllowMultiplePickInGallery(true);

        EasyImage.openChooserWithGallery(this, "Select Images",
                REQUEST_PICTURES);
    }

    private void paymentGateway(boolean use) {
        String token = mPreference.getUserToken();
        int bookingId = mPreference.getBooking();

        Call<RazorpayGateway> paymentGatewayCall = ApiClient.getClient().create(BookingService.class)
                .paymentGateway(token, bookingId, use ? 1 : 0);
        paymentGatewayCall.enqueue(new Callback<RazorpayGateway>() {
            @Override
            public void onResponse(@NonNull Call<RazorpayGateway> call,
                                   @NonNull Response<RazorpayGateway> response) {

                RazorpayGateway gateway = response.body();
                if (response.isSuccessful() && gateway != null) {

                    // When the server returns a data message, no Checkout is opened: the message
                    // is shown and orders are refetched. Otherwise the amount and order id go to
                    // Checkout.
                    if (gateway.getData() != null) {
                        ToastBuilder.build(mContext, gateway.getData());
                        run();
                    } else processPayment(gateway.getAmount(), gateway.getOrderId());
                } else {
                    // Any failure clears the spinner on the booking's row.
                    disableProgress();
                    ErrorHandler.processError(mContext, response.code(), response.errorBody());
                }
            }

            @Override
            public void onFailure(@NonNull Call<RazorpayGateway> call, @NonNull Throwable t) {
                disableProgress();
                FailureHandler.processFailure(mContext, t);
            }
        });
    }

    private void promptCancelBooking(final int bookingId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("Are you sure you want to cancel the booking?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The overlay stays visible until cancelBooking's callback hides it.
                setLoading(true);
                cancelBooking(bookingId);
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void cancelBooking(int bookingId) {
        String token = mPreference.getUserToken();

        Call<Data> cancelBookingCall = ApiClient.getClient().create(VelbeRexService.class)
                .cancelBooking(token, bookingId);
        cancelBookingCall.enqueue(new Callback<Data>() {
            @Override
            public void onResponse(@NonNull Call<Data> call, @NonNull Response<Data> response) {

                // The overlay is hidden first in both branches; a successful cancel shows the
                // server message and refetches.
                setLoading(false);
                Data data = response.body();

                if (response.isSuccessful() && data != null) {
                    ToastBuilder.build(mContext, data.getData());
                    run();
                } else ErrorHandler.processError(mContext, response.code(), response.errorBody());
            }

            @Override
            public void onFailure(@NonNull Call<Data> call, @NonNull Throwable t) {
                setLoading(false);
                FailureHandler.processFailure(mContext, t);
            }
        });
    }

    private void processPayment(int payAmount, String orderId) {
        final Checkout checkout = new Checkout();

        JSONObject options = new JSONObject();
        try {
            options.put("name", getString(R.string.app_name));
            options.put("description", "Services");
            options.put("currency", "INR");
            // The amount is passed unchanged from the gateway response.
            options.put("amount", payAmount);

            JSONObject theme = new JSONObject();
            theme.put("color", "#003c91");
            theme.put("emi_mode", true);
            options.put("theme", theme);

            JSONObject prefill = new JSONObject();
            prefill.put("name", mPreference.getName());
            prefill.put("contact", mPreference.getPhone());
            prefill.put("email", mPreference.getEmail());
            options.put("prefill", prefill);

            // The server-created order id links this Checkout to the booking; Checkout returns it
            // in PaymentData, and onPaymentSuccess sends it back.
            options.put("order_id", orderId);
        } catch (JSONException e) {
            // A JSON error is only logged; Checkout still opens with whatever options were added
            // before the exception.
            Crashlytics.logException(e);
        }

        // The outcome comes back through onPaymentSuccess or onPaymentError on this activity.
        checkout.open(this, options);
    }

    private void paymentSuccess(ServicePaymentSuccess paymentSuccess) {
        String token = mPreference.getUserToken();

        Call<Data> paymentSuccessCall = ApiClient.getClient().create(BookingService.class)
                .paymentSuccess(token, paymentSuccess);
        paymentSuccessCall.enqueue(new Callback<Data>() {
            @Override
            public void onResponse(@NonNull Call<Data> call, @NonNull Response<Data> response) {
                // The overlay is hidden in both branches; success shows the server message and
                // refetches the orders, an error clears the row spinner.
                setLoading(false);
                Data data = response.body();

                if (response.isSuccessful() && data != null) {
                    ToastBuilder.build(mContext, data.getData());
                    run();
                } else {
                    disableProgress();
                    ErrorHandler.processError(mContext, response.code(), response.errorBody());
                }
            }

            @Override
            public void onFailure(@NonNull Call<Data> call, @NonNull Throwable t) {
                setLoading(false);
                // A network failure also clears the row spinner that was set when the reward
                // choice was made.
                disableProgress();
                FailureHandler.processFailure(mContext, t);
            }
        });
    }

    private void uploadPhotos(List<String> imagesPathList) {
        // Creates one multipart part per path, all under the form field "images", with each file
        // keeping its own name.
        okhttp3.MultipartBody.Part[] fileToUpload =
                new okhttp3.MultipartBody.Part[imagesPathList.size()];

        for (int index = 0; index < imagesPathList.size(); ++index) {
            File file = new File(imagesPathList.get(index));

            RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
            fileToUpload[index] = MultipartBody.Part.createFormData("images",
                    file.getName(), requestFile);
        }

        String token = mPreference.getUserToken();

        Call<Data> uploadPhotosCall = ApiClient.getClient().create(VelbeRexService.class)
                .updatePhotos(token, mUploadServiceId, fileToUpload);
        uploadPhotosCall.enqueue(new Callback<Data>() {
            @Override
            public void onResponse(@NonNull Call<Data> call, @NonNull Response<Data> response) {
                setLoading(false);
                Data data = response.body();

                if (response.isSuccessful() && data != null) {
                    ToastBuilder.build(mContext, data.getData());
                    run();
                } else ErrorHandler.processError(mContext, response.code(), response.errorBody());
            }

            @Override
            public void onFailure(@NonNull Call<Data> call, @NonNull Throwable t) {
                setLoading(false);
                FailureHandler.processFailure(mContext, t);
            }
        });
    }

    private void enableProgress() {
        int bookingId = mPreference.getBooking();
        // Searches linearly for the row whose id matches the stored booking and stops at the first
        // match; if a refetch has removed that booking, nothing changes.
        for (int position = 0; position < mOrderList.size(); ++position) {

            ServiceOrder serviceOrder = mOrderList.get(position);
            if (bookingId == serviceOrder.getId()) {

                serviceOrder.setLoading(true);
                mOrderAdapter.notifyItemChanged(position);
                break;
            }
        }
    }

    private void disableProgress() {
        // Mirrors enableProgress and clears the flag on the same row.
        int bookingId = mPreference.getBooking();
        for (int position = 0; position < mOrderList.size(); ++position) {

            ServiceOrder serviceOrder = mOrderList.get(position);
            if (bookingId == serviceOrder.getId()) {

                serviceOrder.setLoading(false);
                mOrderAdapter.notifyItemChanged(position);
                break;
            }
        }
    }

    private boolean hasStorageCameraPermission() {
        return (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    private void requestStorageCameraPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA}, REQUEST_STORAGE_PERMISSION);
    }

    /**
     * Controls the full-screen loading overlay, which is separate from the swipe spinner and the
     * per-row spinners.
     */
    private void setLoading(boolean flag) {
        mLayoutLoading.setVisibility(flag ? FrameLayout.VISIBLE : FrameLayout.GONE);
    }

    /**
     * The three display methods each show exactly one of the order list, the oops view and the
     * empty view.
     */
    private void displayOrders() {
        mViewOrders.setVisibility(RecyclerView.VISIBLE);
        mLayoutOops.setVisibility(FrameLayout.GONE);
        mLayoutEmpty.setVisibility(FrameLayout.GONE);
    }

    private void displayOops() {
        mViewOrders.setVisibility(RecyclerView.GONE);
        mLayoutOops.setVisibility(FrameLayout.VISIBLE);
        mLayoutEmpty.setVisibility(FrameLayout.GONE);
    }

    private void displayEmpty() {
        mViewOrders.setVisibility(RecyclerView.GONE);
        mLayoutOops.setVisibility(FrameLayout.GONE);
        mLayoutEmpty.setVisibility(FrameLayout.VISIBLE);
    }
}
