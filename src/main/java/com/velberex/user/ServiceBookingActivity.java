/*
 * Shows a chosen service provider's details and lets the user attach pictures and a note before
 * submitting a booking as a multipart request. processBundle fills the provider views and the
 * type, booking type and vehicle ids from intent extras. The add icon checks storage and camera
 * permissions before opening the image chooser, and the picked files arrive in onActivityResult,
 * where their paths are appended to the list shared with PictureAdapter. Book now turns that list
 * and the text fields into request parts, shows the loading overlay and enqueues the call. Either
 * outcome hides the overlay, and a success opens OngoingServiceActivity.
 */
package com.velberex.user;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velberex.user.adapter.PictureAdapter;
import com.velberex.user.api.ApiClient;
import com.velberex.user.api.VelbeRexService;
import com.velberex.user.api.ErrorHandler;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.app.MyActivity;
import com.velberex.user.app.MyPreference;
import com.velberex.user.app.ToastBuilder;
import com.velberex.user.callback.PictureCallback;
import com.velberex.user.model.Data;
import com.velberex.user.model.ServiceProvider;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ServiceBookingActivity extends AppCompatActivity implements PictureCallback, View.OnClickListener {

    private CircleImageView mImageViewProfile;
    private FrameLayout mLayoutBookNow, mLayoutLoading;
    private ImageView mImageViewAdd;
    private RatingBar mRatingBar;
    private RecyclerView mViewPictures;
    private TextInputEditText mEditTextAdditionalInfo;
    private TextView mTextViewName, mTextViewRating, mTextViewDistance, mTextViewCost, mTextViewLocation;

    private Context mContext;
    /**
     * Paths of the picked images. This same list instance is handed to PictureAdapter in
     * initObjects, so it must be changed in place and followed by a notify call, never reassigned.
     */
    private List<String> mPictureList;
    private MyPreference mPreference;
    private PictureAdapter mPictureAdapter;
    private Toolbar mToolbar;

    private static final int REQUEST_PICTURES = 4;
    private static final int REQUEST_STORAGE_CAMERA_PERMISSION = 4;

    /**
     * Set by processBundle: mId comes from the provider parcelable and the others from int extras.
     * Each stays 0 when its extra or the whole bundle is absent, and all four end up in the
     * booking request.
     */
    private int mId, mType, mBookingType, mVehicle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_booking);
        // Runs first because the later init steps use the views and the adapter it creates.
        initObjects();
        initCallbacks();
        initToolbar();
        initRecyclerView();
        processBundle();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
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
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // EasyImage matches the request code and resolves the picked files. Only onImagesPicked is
        // overridden, so cancellations and errors keep DefaultCallback's behaviour.
        EasyImage.handleActivityResult(requestCode, resultCode, intent, this, new DefaultCallback() {
            @Override
            public void onImagesPicked(@NonNull List<File> imageFileList, EasyImage.ImageSource source, int type) {
                // Multiple gallery picks are allowed, so every returned file is kept.
                if (!imageFileList.isEmpty()) {
                    // New paths go after earlier picks, so repeated choosing accumulates images;
                    // for example, picking 2 and then 3 gives 5 image parts in processBookNow.
                    for (File imageFile : imageFileList)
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
                // The request lists WRITE_EXTERNAL_STORAGE and then CAMERA, so both result slots
                // must be granted. A denial, or an empty result from a dismissed dialog, does
                // nothing until add is tapped again.
                if ((grantResults.length == 2) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    pickImages();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onPictureClick(int position) {

    }

    @Override
    public void onRemoveClick(int position) {
        // Removing by index shifts every later path down one. notifyItemRemoved updates just that
        // row instead of rebinding the whole list.
        mPictureList.remove(position);
        mPictureAdapter.notifyItemRemoved(position);
    }

    @Override
    public void onClick(View v) {
        if (v == mImageViewAdd) {
            processPickImages();
        }
        else if (v == mLayoutBookNow) {
            processBookNow();
        }
    }

    private void initObjects() {
        mToolbar = findViewById(R.id.toolbar);
        mTextViewName = findViewById(R.id.txt_name);
        mTextViewRating = findViewById(R.id.txt_rating);
        mTextViewDistance = findViewById(R.id.txt_distance);
        mTextViewCost = findViewById(R.id.txt_cost);
        mTextViewLocation = findViewById(R.id.txt_location);
        mImageViewProfile = findViewById(R.id.img_profile);
        mRatingBar = findViewById(R.id.rating);
        mEditTextAdditionalInfo = findViewById(R.id.input_additional_info);
        mImageViewAdd = findViewById(R.id.img_add);
        mViewPictures = findViewById(R.id.pictures);
        mLayoutBookNow = findViewById(R.id.book_now);
        mLayoutLoading = findViewById(R.id.loading);
        mContext = this;
        mPictureList = new ArrayList<>();
        // The adapter gets this list and this activity as its PictureCallback, which routes remove
        // taps back to onRemoveClick.
        mPictureAdapter = new PictureAdapter(mContext, mPictureList, this);
        mPreference = new MyPreference(mContext);
    }

    private void initCallbacks() {
        mImageViewAdd.setOnClickListener(this);
        mLayoutBookNow.setOnClickListener(this);
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initRecyclerView() {
        mViewPictures.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mViewPictures.setAdapter(mPictureAdapter);
    }

    private void processBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mType = bundle.getInt("type");
            // The "id" extra is the booking type of the provider's tab, sent as service_type,
            // distinct from the provider id taken from the parcelable below.
            mBookingType = bundle.getInt("id");
            mVehicle = bundle.getInt("vehicle");
            mTextViewLocation.setText(bundle.getString("address"));
            ServiceProvider serviceProvider = bundle.getParcelable("service_provider");
            if (serviceProvider != null) {
                mId = serviceProvider.getId();
                // Reads the picture URL through the provider's user and profile objects, and Glide
                // loads it asynchronously into the circular view.
                Glide.with(mContext).load(serviceProvider.getUser().getUserProfile().getProfilePic()).into(mImageViewProfile);
                mTextViewName.setText(serviceProvider.getUser().getFirstName());
                mTextViewRating.setText(String.valueOf(serviceProvider.getRating()));
                mTextViewCost.setText(String.format(Locale.getDefault(), mContext.getString(R.string.format_price), serviceProvider.getCost()));
                // Divides the raw distance by 1000 for the format_distance string; for example,
                // 2500 becomes 2.5.
                Float kilometer = Float.valueOf(serviceProvider.getDistance()) / 1000;
                mTextViewDistance.setText(String.format(Locale.getDefault(), mContext.getString(R.string.format_distance), kilometer));
                mRatingBar.setRating(serviceProvider.getRating());
            }
        }
    }

    private void processPickImages() {
        if (hasStorageCameraPermission()) {
            pickImages();
        }
        else {
            requestStorageCameraPermission();
        }
    }

    private void pickImages() {
        // Sets the app name as EasyImage's images folder and enables multi-select in the gallery,
        // which is why onImagesPicked loops over every returned file.
        EasyImage.configuration(mContext).setImagesFolderName(getString(R.string.app_name)).setAllowMultiplePickInGallery(true);
        EasyImage.openChooserWithGallery(this, "Select Images", REQUEST_PICTURES);
    }

    private void processBookNow() {
        Map<String, RequestBody> params = new HashMap<>();
        params.put("vehicle", RequestBody.create(MediaType.parse("text/plain"), String.valueOf(mVehicle)));
        // The note is trimmed, so a blank field is sent as an empty description part.
        params.put("description", RequestBody.create(MediaType.parse("text/plain"), mEditTextAdditionalInfo.getText().toString().trim()));
        // Latitude and longitude are sent as the strings stored in preferences, not read from the
        // device at this point.
        params.put("latitude", RequestBody.create(MediaType.parse("text/plain"), mPreference.getLat()));
        params.put("longitude", RequestBody.create(MediaType.parse("text/plain"), mPreference.getLng()));
        // Builds one part per stored path, all under the form name images. An empty list gives a
        // zero-length array, so the booking is sent with text fields only.
        MultipartBody.Part images[] = new MultipartBody.Part[mPictureList.size()];
        for (int index = 0; index < mPictureList.size(); index++) {
            File file = new File(mPictureList.get(index));
            // OkHttp reads the file only when the request body is written, so the file's contents
            // at send time are what gets uploaded.
            RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
            images[index] = MultipartBody.Part.createFormData("images", file.getName(), body);
        }
        // The overlay is shown before enqueueing, and both callbacks hide it again, so every
        // outcome of bookNow restores the screen.
        displayProgress(true);
        bookNow(params, images);
    }

    private void bookNow(Map<String, RequestBody> params, MultipartBody.Part images[]) {
        // The token, provider id, type and booking type travel as separate call arguments, next to
        // the text part map and the image parts.
        ApiClient.getClient().create(VelbeRexService.class).bookNow(mPreference.getUserToken(), mId, mType, mBookingType, params, images).enqueue(new Callback<Data>() {
            @Override
            public void onResponse(@NonNull Call<Data> call, @NonNull Response<Data> response) {
                displayProgress(false);
                Data data = response.body();
                if (response.isSuccessful() && data != null) {
                    // On success the server's data text is shown as a toast, and only the type is
                    // passed on to OngoingServiceActivity.
                    ToastBuilder.build(mContext, data.getData());
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", mType);
                    MyActivity.launchClearStackWithBundle(mContext, OngoingServiceActivity.class, bundle);
                }
                else {
                    // Non-2xx responses, and 2xx responses with no body, both go to ErrorHandler
                    // with the status code and error body.
                    ErrorHandler.processError(mContext, response.code(), response.errorBody());
                }
            }

            @Override
            public void onFailure(@NonNull Call<Data> call, @NonNull Throwable t) {
                displayProgress(false);
                FailureHandler.processFailure(mContext, t);
            }
        });
    }

    private void displayProgress(boolean display) {
        mLayoutLoading.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    private boolean hasStorageCameraPermission() {
        // Both permissions must already be granted, because the chooser can both open the camera
        // and save into the images folder.
        return ((ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED));
    }

    private void requestStorageCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA }, REQUEST_STORAGE_CAMERA_PERMISSION);
    }

}
