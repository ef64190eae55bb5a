/*
 * Shows the signed-in user's profile and lets the user replace the profile picture or open a
 * password-change dialog. On creation the views are bound and listeners attached, then a refresh
 * is posted so run() shows the spinner and getProfile() fetches the user with the token stored in
 * MyPreference. A pull-to-refresh repeats the fetch. A successful response is written back to
 * MyPreference and also shown in the views. Editing the picture first checks storage and camera
 * permissions, then opens EasyImage's chooser; the result arrives in onActivityResult and
 * updateProfilePic uploads it as a multipart part.
 */
package com.velberex.user;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.Space;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velberex.user.api.ApiClient;
import com.velberex.user.api.ErrorHandler;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.api.ProfileService;
import com.velberex.user.app.GlideApp;
import com.velberex.user.app.MyPreference;
import com.velberex.user.app.ToastBuilder;
import com.velberex.user.fragment.ChangePassDialogFragment;
import com.velberex.user.model.User;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as its own click, refresh and Runnable listener; run() is the first-load entry point that
 * initRefresh() posts.
 */
public class ProfileActivity extends AppCompatActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, Runnable {

    /**
     * Request code for the combined storage and camera permission request;
     * onRequestPermissionsResult matches on it.
     */
    private static final int REQUEST_STORAGE_CAMERA_PERMISSION = 4;
    /**
     * Request code passed to EasyImage when its chooser opens; the result comes back through
     * onActivityResult.
     */
    private static final int REQUEST_PICTURE = 4;

    private Toolbar mToolbar;
    private Space mSpace;
    private SwipeRefreshLayout mRefreshLayout;
    private LinearLayout mLayoutProfile;
    private FrameLayout mLayoutPic;
    private CircleImageView mImageViewProfile;
    private ProgressBar mProgressBar;
    private TextView mTextViewName, mTextViewPhone, mTextViewEmail;
    private FloatingActionMenu mActionMenu;
    private FloatingActionButton mButtonEditPicture, mButtonChangePassword;

    /**
     * Set to this activity in initObjects; the response callbacks use it for toasts, error
     * handling and Glide.
     */
    private Context mContext;
    /**
     * Supplies the token for every request and caches the profile fields after a successful fetch
     * or upload.
     */
    private MyPreference mPreference;
    /** The profile request in flight, cancelled when the screen is destroyed. */
    private Call<User> mProfileCall;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Views must be bound before the toolbar, listeners and refresh use them, and initRefresh
        // comes last because it starts the first request.
        initObjects();
        initToolbar();
        initCallbacks();
        initRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the call stored last is cancelled, and its onFailure then sees isCanceled() and
        // returns early.
        if (mProfileCall != null) mProfileCall.cancel();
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

        // EasyImage checks the request code itself and calls onImagesPicked only for its own
        // results.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagesPicked(@NonNull List<File> imagesFiles, EasyImage.ImageSource source, int type) {
                // Only the first picked file is uploaded, even though the gallery allows picking
                // several. A new File is built from that file's URI.
                File file = new File(imagesFiles.get(0).toURI());
                RequestBody fileRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                // The part is sent under the form field name profile_pic, with the file's own
                // name.
                MultipartBody.Part filePart = MultipartBody.Part.createFormData("profile_pic", file.getName(), fileRequestBody);
                updateProfilePic(filePart);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE_CAMERA_PERMISSION:
                // The results follow the order used in requestStorageCameraPermission: [0] is
                // write storage and [1] is camera. An empty array, as when the prompt is
                // dismissed, or any denial leaves the picker closed.
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    pickImage();
                }
                return;
        }
        // Any other request code is passed to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void run() {
        // This runs through mRefreshLayout.post, so the spinner is turned on from the message
        // queue after creation. onRefresh skips this step because the swipe gesture already shows
        // the spinner.
        mRefreshLayout.setRefreshing(true);
        getProfile();
    }

    @Override
    public void onRefresh() {
        getProfile();
    }

    @Override
    public void onClick(View view) {
        // The menu closes on every click, including a tap on the profile image, which has no other
        // action here.
        mActionMenu.close(true);

        if (view == mButtonEditPicture) processPickImage();
        else if (view == mButtonChangePassword)
            new ChangePassDialogFragment().show(getSupportFragmentManager(), "change-pass");
    }

    private void initObjects() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mSpace = (Space) findViewById(R.id.space);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        mLayoutProfile = (LinearLayout) findViewById(R.id.profile);
        mLayoutPic = (FrameLayout) findViewById(R.id.pic);
        mImageViewProfile = (CircleImageView) findViewById(R.id.img_profile);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mTextViewName = (TextView) findViewById(R.id.txt_name);
        mTextViewPhone = (TextView) findViewById(R.id.txt_phone);
        mTextViewEmail = (TextView) findViewById(R.id.txt_email);
        mActionMenu = (FloatingActionMenu) findViewById(R.id.fab_menu);
        mButtonEditPicture = (FloatingActionButton) findViewById(R.id.fab_edit_picture);
        mButtonChangePassword = (FloatingActionButton) findViewById(R.id.fab_change_password);

        mContext = this;
        mPreference = new MyPreference(mContext);
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initCallbacks() {
        mRefreshLayout.setOnRefreshListener(this);
        mImageViewProfile.setOnClickListener(this);
        mButtonEditPicture.setOnClickListener(this);
        mButtonChangePassword.setOnClickListener(this);
    }

    private void initRefresh() {
        mRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary_dark, R.color.accent);
        // Posting defers run() to the UI thread's queue instead of calling it inside onCreate.
        mRefreshLayout.post(this);
    }

    private void getProfile() {
        ProfileService profileService = ApiClient.getClient().create(ProfileService.class);
        // Each fetch replaces mProfileCall, and onDestroy cancels whichever call was stored last.
        mProfileCall = profileService.getUserProfile(mPreference.getUserToken());
        mProfileCall.enqueue(new Callback<User>() {
            @Override
            public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                // The spinner stops whether or not the response succeeded.
                mRefreshLayout.setRefreshing(false);
                User user = response.body();

                if (response.isSuccessful() && user != null) {
                    // The containers are made visible only on a successful fetch; an error
                    // response leaves their visibility unchanged.
                    mSpace.setVisibility(View.VISIBLE);
                    mLayoutProfile.setVisibility(View.VISIBLE);
                    mLayoutPic.setVisibility(View.VISIBLE);
                    mActionMenu.setVisibility(View.VISIBLE);

                    // The username is stored and shown as the phone number. The same four values
                    // go to both the preference cache and the views.
                    mPreference.setName(user.getFirstName());
                    mPreference.setPhone(user.getUsername());
                    mPreference.setEmail(user.getEmail());
                    mPreference.setProfilePic(user.getUserProfile().getProfilePic());

                    mTextViewName.setText(user.getFirstName());
                    mTextViewPhone.setText(user.getUsername());
                    mTextViewEmail.setText(user.getEmail());

                    // The placeholder drawable is shown until Glide finishes loading the picture
                    // URL.
                    GlideApp.with(mContext).load(user.getUserProfile().getProfilePic()).placeholder(R.drawable.user_placeholder).into(mImageViewProfile);
                } else
                    ErrorHandler.processError(mContext, response.code(), response.errorBody());
            }

            @Override
            public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                // Cancelled with the screen: nothing is left to update.
                if (call.isCanceled()) return;
                // A network failure stops the spinner and is reported through FailureHandler; the
                // containers stay as they were.
                mRefreshLayout.setRefreshing(false);
                FailureHandler.processFailure(mContext, t);
            }
        });
    }

    private void updateProfilePic(MultipartBody.Part profilePic) {
        // The progress bar stays up until one of the callbacks hides it. This call is not kept in
        // a field, so onDestroy does not cancel it.
        displayProgress(true);

        ProfileService profileService = ApiClient.getClient().create(ProfileService.class);
        Call<User> call = profileService.updateProfilePic(mPreference.getUserToken(), profilePic);
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                displayProgress(false);
                User user = response.body();

                if (response.isSuccessful() && user != null) {
                    // Confirms the upload before the new picture URL is cached and shown.
                    ToastBuilder.build(mContext, "Profile pic updated");

                    mPreference.setProfilePic(user.getUserProfile().getProfilePic());

                    // The upload runs on when the screen is left; only a live screen shows it.
                    if (!isDestroyed())
                        GlideApp.with(mContext).load(user.getUserProfile().getProfilePic()).placeholder(R.drawable.user_placeholder).into(mImageViewProfile);
                } else
                    ErrorHandler.processError(mContext, response.code(), response.errorBody());
            }

            @Override
            public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                displayProgress(false);
                FailureHandler.processFailure(mContext, t);
            }
        });
    }

    private void processPickImage() {
        // With both permissions granted the chooser opens at once. Otherwise the permissions are
        // requested, and onRequestPermissionsResult opens the chooser only if both are granted.
        if (hasStorageCameraPermission()) pickImage();
        else requestStorageCameraPermission();
    }

    private void pickImage() {
        // Sets EasyImage's image folder name to the app name before the chooser opens.
        EasyImage.configuration(mContext)
                .setImagesFolderName(getString(R.string.app_name))
                .setAllowMultiplePickInGallery(true);

        EasyImage.openChooserWithGallery(this, "Select Image", REQUEST_PICTURE);
    }

    private boolean hasStorageCameraPermission() {
        int write = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int camera = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
        // Both permissions must be granted; either one missing sends the flow to the permission
        // request.
        return write == PackageManager.PERMISSION_GRANTED && camera == PackageManager.PERMISSION_GRANTED;
    }

    private void requestStorageCameraPermission() {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        ActivityCompat.requestPermissions(this, permissions, REQUEST_STORAGE_CAMERA_PERMISSION);
    }

    private void displayProgress(boolean show) {
        // GONE also removes the bar from layout, not just from view.
        if (show) mProgressBar.setVisibility(View.VISIBLE);
        else mProgressBar.setVisibility(View.GONE);
    }
}
