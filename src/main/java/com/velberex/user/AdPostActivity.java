/*
 * Lets a user fill in an ad form, attach pictures and send the ad to the server after a paid
 * package is confirmed. On start it loads cascaded categories into two linked spinners and
 * pre-fills name and phone from stored preferences. Pictures come from EasyImage, after storage
 * and camera permissions are granted, as file paths in a list shared with PictureAdapter.
 * Submitting validates the form and hands the multipart fields to PackageDialogFragment. When
 * Razorpay reports success, the payment is confirmed with the server, then the form is
 * re-validated and posted with a payment id, and the user is sent to MyAdsActivity.
 */
package com.velberex.user;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.velberex.user.adapter.PictureAdapter;
import com.velberex.user.api.ApiClient;
import com.velberex.user.api.ErrorHandler;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.api.OlxService;
import com.velberex.user.app.MyActivity;
import com.velberex.user.app.MyPreference;
import com.velberex.user.app.ToastBuilder;
import com.velberex.user.callback.PictureCallback;
import com.velberex.user.fragment.PackageDialogFragment;
import com.velberex.user.model.AdCategory;
import com.velberex.user.model.AdSubcategory;
import com.velberex.user.model.Data;
import com.velberex.user.model.OlxPaymentSuccess;
import com.crashlytics.android.Crashlytics;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AdPostActivity extends AppCompatActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, Runnable, AdapterView.OnItemSelectedListener, PictureCallback, PaymentResultWithDataListener {
    /**
     * Given to the EasyImage chooser as its request code; onActivityResult does not check it and
     * passes every result to EasyImage.handleActivityResult.
     */
    private static final int REQUEST_PICTURES = 4;
    /**
     * Request code for the joint storage and camera permission request, matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_STORAGE_CAMERA_PERMISSION = 4;

    private Context mContext;
    private MyPreference mPreference;

    private Toolbar mToolbar;
    private SwipeRefreshLayout mRefreshLayout;
    private LinearLayout mLayoutAd;
    private TextInputLayout mLayoutTitle, mLayoutDesc, mLayoutPrice, mLayoutName, mLayoutPhone, mLayoutCity;
    private TextInputEditText mEditTextTitle, mEditTextDesc, mEditTextPrice, mEditTextName, mEditTextPhone, mEditTextCity;
    private Spinner mSpinnerCategories, mSpinnerSubcategories;
    private ImageView mImageViewAdd;
    private RecyclerView mViewPictures;
    private Button mButtonSubmit;
    private FrameLayout mLayoutLoading;

    /**
     * Backing list of the category spinner adapter. After a successful load, index 0 is a "Select
     * Category" placeholder, so a spinner position is also an index into this list. Change it only
     * together with a notifyDataSetChanged call.
     */
    private List<AdCategory> mAdCategoryList;
    private ArrayAdapter<AdCategory> mAdCategoryArrayAdapter;
    /**
     * Rebuilt on every category selection: empty when the placeholder category is chosen,
     * otherwise a "Select Subcategory" placeholder followed by the real subcategories.
     */
    private List<AdSubcategory> mAdSubcategoryList;
    private ArrayAdapter<AdSubcategory> mAdSubcategoryArrayAdapter;

    /**
     * File paths of the picked images. The same list instance is given to PictureAdapter, so every
     * change here must be followed by an adapter notify call.
     */
    private List<String> mPictureList;
    private PictureAdapter mPictureAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initObjects must run first because the later init steps use the views and adapters it
        // creates. initRefresh comes last because it posts the first category load.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_post);
        initObjects();
        initToolbar();
        initCallbacks();
        initSpinner();
        initRecyclerView();
        initRefresh();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its custom fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EasyImage decides whether the result belongs to it. Each picked file's path is appended
        // to the shared list, so pictures from later picks add to earlier ones instead of
        // replacing them.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagesPicked(@NonNull List<File> imageFiles, EasyImage.ImageSource source, int type) {
                for (File imageFile : imageFiles) {
                    mPictureList.add(imageFile.getPath());
                    mPictureAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE_CAMERA_PERMISSION:
                // Both permissions are asked for in one request, so two results are expected and
                // both must be granted. If either is denied, or the result array is empty, nothing
                // happens and the user has to tap the add button again.
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    pickImages();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh only reloads the categories. It can be triggered only until the first
        // successful load, which disables the refresh layout.
        getCategories();
    }

    @Override
    public void run() {
        // Runs once, posted from initRefresh. The indicator is switched on by hand because
        // setRefreshing from code does not call onRefresh.
        mRefreshLayout.setRefreshing(true);
        getCategories();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A category at position 0 is the placeholder, so the subcategory spinner is hidden and
        // its list stays empty. Otherwise, for example at position 3, the list gets a new
        // placeholder followed by the subcategories of mAdCategoryList.get(3).
        if (parent == mSpinnerCategories) {
            mAdSubcategoryList.clear();
            if (position == 0) {
                mSpinnerSubcategories.setVisibility(View.GONE);
            } else {
                mSpinnerSubcategories.setVisibility(View.VISIBLE);
                mAdSubcategoryList.add(new AdSubcategory("Select Subcategory"));
                mAdSubcategoryList.addAll(mAdCategoryList.get(position).getAdSubcategoryList());
            }
            mAdSubcategoryArrayAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View view) {
        // Before a submit, the errors of the previous attempt are cleared so that only this
        // attempt's first failing field is marked.
        if (view == mImageViewAdd) {
            processPickImages();
        } else if (view == mButtonSubmit) {
            disableErrors();
            processAd();
        }
    }

    @Override
    public void onPictureClick(int position) {

    }

    @Override
    public void onRemoveClick(int position) {
        // Removes the item from the shared list first and then notifies that single position, so
        // the adapter's item count matches the list when it animates the removal.
        mPictureList.remove(position);
        mPictureAdapter.notifyItemRemoved(position);
    }

    @Override
    public void onPaymentSuccess(String razorPayId, PaymentData data) {
        // Only the order id, payment id and signature from PaymentData are sent on for
        // confirmation with the server.
        paymentSuccess(new OlxPaymentSuccess(data.getOrderId(), data.getPaymentId(), data.getSignature()));
    }

    @Override
    public void onPaymentError(int errorCode, String response, PaymentData data) {
        // Shows Razorpay's response text as a toast. The form is left unchanged, so the user can
        // submit again.
        ToastBuilder.build(mContext, response);
    }

    private void initObjects() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        mLayoutAd = (LinearLayout) findViewById(R.id.ad);
        mLayoutTitle = (TextInputLayout) findViewById(R.id.title);
        mLayoutDesc = (TextInputLayout) findViewById(R.id.desc);
        mLayoutPrice = (TextInputLayout) findViewById(R.id.price);
        mLayoutName = (TextInputLayout) findViewById(R.id.name);
        mLayoutPhone = (TextInputLayout) findViewById(R.id.phone);
        mLayoutCity = (TextInputLayout) findViewById(R.id.city);
        mEditTextTitle = (TextInputEditText) findViewById(R.id.input_title);
        mEditTextDesc = (TextInputEditText) findViewById(R.id.input_desc);
        mEditTextPrice = (TextInputEditText) findViewById(R.id.input_price);
        mEditTextName = (TextInputEditText) findViewById(R.id.input_name);
        mEditTextPhone = (TextInputEditText) findViewById(R.id.input_phone);
        mEditTextCity = (TextInputEditText) findViewById(R.id.input_city);
        mSpinnerCategories = (Spinner) findViewById(R.id.categories);
        mSpinnerSubcategories = (Spinner) findViewById(R.id.subcategories);
        mImageViewAdd = (ImageView) findViewById(R.id.img_add);
        mViewPictures = (RecyclerView) findViewById(R.id.pictures);
        mButtonSubmit = (Button) findViewById(R.id.btn_submit);
        mLayoutLoading = (FrameLayout) findViewById(R.id.loading);

        // Has to be set before the adapters and the preference below are built, since they all
        // receive this context.
        mContext = this;
        mAdCategoryList = new ArrayList<>();
        mAdSubcategoryList = new ArrayList<>();
        mPictureList = new ArrayList<>();
        mAdCategoryArrayAdapter = new ArrayAdapter<>(mContext, R.layout.item_spinner, mAdCategoryList);
        mAdSubcategoryArrayAdapter = new ArrayAdapter<>(mContext, R.layout.item_spinner, mAdSubcategoryList);
        // PictureAdapter shares mPictureList and reports clicks back through this activity's
        // PictureCallback methods.
        mPictureAdapter = new PictureAdapter(mContext, mPictureList, this);
        mPreference = new MyPreference(mContext);
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initCallbacks() {
        mRefreshLayout.setOnRefreshListener(this);
        mSpinnerCategories.setOnItemSelectedListener(this);
        mImageViewAdd.setOnClickListener(this);
        mButtonSubmit.setOnClickListener(this);
    }

    private void initSpinner() {
        // The closed spinner uses item_spinner while the open dropdown rows use the platform
        // layout.
        mAdCategoryArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerCategories.setAdapter(mAdCategoryArrayAdapter);
        mAdSubcategoryArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerSubcategories.setAdapter(mAdSubcategoryArrayAdapter);
    }

    private void initRecyclerView() {
        // Shows the picked pictures as one horizontal strip.
        mViewPictures.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mViewPictures.setAdapter(mPictureAdapter);
    }

    private void initRefresh() {
        mRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary_dark, R.color.accent);
        // Posting defers run() until the view is attached, so the refresh indicator can actually
        // appear.
        mRefreshLayout.post(this);
    }

    private void getCategories() {
        ApiClient.getClient()
                .create(OlxService.class)
                .getCascadedAdCategories(mPreference.getUserToken())
                .enqueue(new Callback<List<AdCategory>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<AdCategory>> call, @NonNull Response<List<AdCategory>> response) {
                        List<AdCategory> adCategoryList = response.body();
                        // The indicator is stopped on every outcome before the result is checked.
                        mRefreshLayout.setRefreshing(false);
                        if (response.isSuccessful() && adCategoryList != null) {
                            // After the first successful load, pull-to-refresh is switched off and
                            // the hidden form is shown. Name and phone are pre-filled from
                            // preferences, so a reload would overwrite what the user typed.
                            mRefreshLayout.setEnabled(false);
                            mLayoutAd.setVisibility(View.VISIBLE);
                            // The list is cleared before the placeholder is added, so a repeated
                            // load does not duplicate entries.
                            mAdCategoryList.clear();
                            mAdCategoryList.add(new AdCategory("Select Category"));
                            mAdCategoryList.addAll(adCategoryList);
                            mAdCategoryArrayAdapter.notifyDataSetChanged();
                            mEditTextName.setText(mPreference.getName());
                            mEditTextPhone.setText(mPreference.getPhone());
                        } else {
                            // On a non-2xx code or a null body the form stays hidden and
                            // pull-to-refresh stays enabled, so the user can retry.
                            ErrorHandler.processError(mContext, response.code(), response.errorBody());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<AdCategory>> call, @NonNull Throwable t) {
                        mRefreshLayout.setRefreshing(false);
                        FailureHandler.processFailure(mContext, t);
                    }
                });
    }

    private void processPickImages() {
        if (hasStorageCameraPermission()) {
            pickImages();
        } else {
            requestStorageCameraPermission();
        }
    }

    private void pickImages() {
        // EasyImage is configured on every call: files go to a folder named after the app, and
        // several gallery images can be picked at once. The result arrives in onActivityResult.
        EasyImage.configuration(mContext).setImagesFolderName(getString(R.string.app_name)).setAllowMultiplePickInGallery(true);
        EasyImage.openChooserWithGallery(this, "Select Images", REQUEST_PICTURES);
    }

    private void disableErrors() {
        mLayoutTitle.setErrorEnabled(false);
        mLayoutDesc.setErrorEnabled(false);
        mLayoutPrice.setErrorEnabled(false);
        mLayoutName.setErrorEnabled(false);
        mLayoutPhone.setErrorEnabled(false);
        mLayoutCity.setErrorEnabled(false);
    }

    private void processAd() {
        // Each field is trimmed, so input made only of spaces counts as empty in validateInput.
        String title = mEditTextTitle.getText().toString().trim();
        String desc = mEditTextDesc.getText().toString().trim();
        String price = mEditTextPrice.getText().toString().trim();
        String name = mEditTextName.getText().toString().trim();
        String phone = mEditTextPhone.getText().toString().trim();
        String city = mEditTextCity.getText().toString().trim();

        if (validateInput(title, desc, price, name, phone, city)) {
            HashMap<String, RequestBody> requestBodyHashMap = new HashMap<>();
            requestBodyHashMap.put("title", RequestBody.create(MediaType.parse("text/plain"), title));
            // validateInput has already ensured a subcategory position of 1 or more, so the
            // placeholder id is never sent. For example, position 2 sends the id of the second
            // real subcategory.
            requestBodyHashMap.put("sub_category_id", RequestBody.create(MediaType.parse("text/plain"), String.valueOf(mAdSubcategoryList.get(mSpinnerSubcategories.getSelectedItemPosition()).getId())));
            requestBodyHashMap.put("description", RequestBody.create(MediaType.parse("text/plain"), desc));
            requestBodyHashMap.put("price", RequestBody.create(MediaType.parse("text/plain"), price));
            requestBodyHashMap.put("name", RequestBody.create(MediaType.parse("text/plain"), name));
            requestBodyHashMap.put("mobile_number", RequestBody.create(MediaType.parse("text/plain"), phone));
            requestBodyHashMap.put("city", RequestBody.create(MediaType.parse("text/plain"), city));

            // Every picture becomes a part named "images" carrying its own file name. The array
            // cannot be empty here because validateInput rejects an empty picture list.
            int pictureLength = mPictureList.size();
            MultipartBody.Part[] multipartBodyParts = new MultipartBody.Part[pictureLength];
            for (int i = 0; i < pictureLength; i++) {
                File file = new File(mPictureList.get(i));
                // Each picture is sent with the generic "image/*" media type. The server gets the
                // actual format from the file name.
                RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
                multipartBodyParts[i] = MultipartBody.Part.createFormData("images", file.getName(), requestBody);
            }
            // Nothing is posted at this point: the fields and parts go to the package dialog.
            // Checkout.preload prepares Razorpay ahead of a possible payment.
            PackageDialogFragment.newInstance(requestBodyHashMap, multipartBodyParts).show(getSupportFragmentManager(), "package");
            Checkout.preload(getApplicationContext());
        }
    }

    private boolean validateInput(String title, String desc, String price, String name, String phone, String city) {
        float priceFloat;
        // A price that fails to parse, such as "12abc", is logged to Crashlytics and treated as 0.
        // The "less than 1" check then reports it as invalid rather than empty.
        try {
            priceFloat = Float.parseFloat(price);
        } catch (Exception e) {
            Crashlytics.logException(e);
            priceFloat = 0;
        }

        // The checks run in a fixed order (title, category, subcategory, description, pictures,
        // price, name, phone, city) and stop at the first failure. Only that field gets an error
        // or toast and focus.
        if (title.isEmpty()) {
            mLayoutTitle.setError(String.format(Locale.getDefault(), getString(R.string.error_empty), mLayoutTitle.getHint()));
            mEditTextTitle.requestFocus();
            return false;
        }
        // Position 0 of each spinner is its placeholder, so a position below 1 means nothing real
        // has been chosen.
        if (mSpinnerCategories.getSelectedItemPosition() < 1) {
            ToastBuilder.build(mContext, "Please select the category");
            return false;
        }
        if (mSpinnerSubcategories.getSelectedItemPosition() < 1) {
            ToastBuilder.build(mContext, "Please select the subcategory");
            return false;
        }
        if (desc.isEmpty()) {
            mLayoutDesc.setError(String.format(Locale.getDefault(), getString(R.string.error_empty), mLayoutDesc.getHint()));
            mEditTextDesc.requestFocus();
            return false;
        }
        if (mPictureList.isEmpty()) {
            ToastBuilder.build(mContext, "Please add pictures");
            return false;
        }
        if (price.isEmpty()) {
            mLayoutPrice.setError(String.format(Locale.getDefault(), getString(R.string.error_empty), mLayoutPrice.getHint()));
            mEditTextPrice.requestFocus();
            return false;
        } if (priceFloat < 1) {
            mLayoutPrice.setError(String.format(Locale.getDefault(), getString(R.string.error_invalid), mLayoutPrice.getHint()));
            mEditTextPrice.requestFocus();
            return false;
        }
        if (name.isEmpty()) {
            mLayoutName.setError(String.format(Locale.getDefault(), getString(R.string.error_empty), mLayoutName.getHint()));
            mEditTextName.requestFocus();
            return false;
        }
        if (phone.isEmpty()) {
            mLayoutPhone.setError(String.format(Locale.getDefault(), getString(R.string.error_empty), mLayoutPhone.getHint()));
            mEditTextPhone.requestFocus();
            return false;
        }
        // The rule counts characters of the trimmed text. For example, "98765" has 5 and fails,
        // and the error_length message is filled with the hint, 10 and "digits".
        if (phone.length() < 10) {
            mLayoutPhone.setError(String.format(Locale.getDefault(), getString(R.string.error_length), mLayoutPhone.getHint(), 10, "digits"));
            mEditTextPhone.requestFocus();
            return false;
        }
        if (city.isEmpty()) {
            mLayoutCity.setError(String.format(Locale.getDefault(), getString(R.string.error_empty), mLayoutCity.getHint()));
            mEditTextCity.requestFocus();
            return false;
        }
        return true;
    }

    private boolean hasStorageCameraPermission() {
        // Only true when both storage writing and camera use are granted.
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestStorageCameraPermission() {
        // The answer comes back in onRequestPermissionsResult under
        // REQUEST_STORAGE_CAMERA_PERMISSION.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, REQUEST_STORAGE_CAMERA_PERMISSION);
    }

    private void paymentSuccess(OlxPaymentSuccess olxPaymentSuccess) {
        // The loading overlay covers the form while the server confirms the payment, and it is
        // hidden on both the response and the failure path.
        mLayoutLoading.setVisibility(View.VISIBLE);

        ApiClient.getClient()
                .create(OlxService.class)
                .paymentSuccess(mPreference.getUserToken(), olxPaymentSuccess)
                .enqueue(new Callback<Data>() {
                    @Override
                    public void onResponse(@NonNull Call<Data> call, @NonNull Response<Data> response) {
                        mLayoutLoading.setVisibility(View.GONE);
                        Data data = response.body();
                        if (response.isSuccessful() && data != null) {
                            ToastBuilder.build(mContext, data.getData());
                            // The ad is posted only after the server accepts the payment and
                            // returns a non-null body.
                            processPremiumPost();
                        } else {
                            ErrorHandler.processError(mContext, response.code(), response.errorBody());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Data> call, @NonNull Throwable t) {
                        mLayoutLoading.setVisibility(View.GONE);
                        FailureHandler.processFailure(mContext, t);
                    }
                });
    }

    private void processPremiumPost() {
        // Re-reads and re-validates the form at the moment the payment is confirmed, building the
        // same fields and parts as processAd. If validation fails now, no post is sent and the
        // failing field is marked.
        String title = mEditTextTitle.getText().toString().trim();
        String desc = mEditTextDesc.getText().toString().trim();
        String price = mEditTextPrice.getText().toString().trim();
        String name = mEditTextName.getText().toString().trim();
        String phone = mEditTextPhone.getText().toString().trim();
        String city = mEditTextCity.getText().toString().trim();

        if (validateInput(title, desc, price, name, phone, city)) {
            HashMap<String, RequestBody> requestBodyHashMap = new HashMap<>();
            requestBodyHashMap.put("title", RequestBody.create(MediaType.parse("text/plain"), title));
            requestBodyHashMap.put("sub_category_id", RequestBody.create(MediaType.parse("text/plain"), String.valueOf(mAdSubcategoryList.get(mSpinnerSubcategories.getSelectedItemPosition()).getId())));
            requestBodyHashMap.put("description", RequestBody.create(MediaType.parse("text/plain"), desc));
            requestBodyHashMap.put("price", RequestBody.create(MediaType.parse("text/plain"), price));
            requestBodyHashMap.put("name", RequestBody.create(MediaType.parse("text/plain"), name));
            requestBodyHashMap.put("mobile_number", RequestBody.create(MediaType.parse("text/plain"), phone));
            requestBodyHashMap.put("city", RequestBody.create(MediaType.parse("text/plain"), city));
            // payment_id holds the package id stored in MyPreference, not the Razorpay payment id.
            requestBodyHashMap.put("payment_id", RequestBody.create(MediaType.parse("text/plain"), String.valueOf(mPreference.getPackageId())));

            int pictureLength = mPictureList.size();
            MultipartBody.Part[] multipartBodyParts = new MultipartBody.Part[pictureLength];
            for (int i = 0; i < pictureLength; i++) {
                File file = new File(mPictureList.get(i));
                RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
                multipartBodyParts[i] = MultipartBody.Part.createFormData("images", file.getName(), requestBody);
            }
            createPost(requestBodyHashMap, multipartBodyParts);
        }
    }

    private void createPost(HashMap<String, RequestBody> requestBodyHashMap, MultipartBody.Part[] multipartBodyParts) {
        // The overlay stays up until the upload either returns or fails.
        mLayoutLoading.setVisibility(View.VISIBLE);
        ApiClient.getClient()
                .create(OlxService.class)
                .postAd(mPreference.getUserToken(), requestBodyHashMap, multipartBodyParts)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                        mLayoutLoading.setVisibility(View.GONE);
                        // Any 2xx code counts as success; the body is Void and is not read.
                        if (response.isSuccessful()) {
                            ToastBuilder.build(mContext, "Ad posted successfully");
                            // Opens MyAdsActivity and then finishes this one, so pressing back
                            // does not return to the submitted form.
                            MyActivity.launch(mContext, MyAdsActivity.class);
                            finish();
                        } else {
                            ErrorHandler.processError(mContext, response.code(), response.errorBody());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                        mLayoutLoading.setVisibility(View.GONE);
                        FailureHandler.processFailure(mContext, t);
                    }
                });
    }
}
