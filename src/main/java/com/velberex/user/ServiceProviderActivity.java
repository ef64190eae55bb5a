/*
 * Finds the user's position, then loads nearby service providers for the id and type received in
 * the intent and shows them in three tabbed pages. onCreate wires the views and reads the extras,
 * then checks the device location settings. A passing check starts onRefresh, which needs
 * fine-location permission; it saves the last known fix into preferences, reverse-geocodes it into
 * the location label and requests the providers. The search icon opens a place picker whose choice
 * replaces the saved coordinates and repeats both lookups. Each successful response refills the
 * fragment list shared with the pager adapter, and tapping a provider asks for confirmation before
 * opening the booking screen.
 */
package com.velberex.user;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velberex.user.adapter.MyPagerAdapter;
import com.velberex.user.api.ApiClient;
import com.velberex.user.api.VelbeRexService;
import com.velberex.user.api.ErrorHandler;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.app.AppController;
import com.velberex.user.app.MyActivity;
import com.velberex.user.app.MyPreference;
import com.velberex.user.app.ToastBuilder;
import com.velberex.user.callback.ServiceSelectionCallback;
import com.velberex.user.fragment.ServiceProviderFragment;
import com.velberex.user.model.ServiceProvider;
import com.velberex.user.model.ServiceProviderType;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The activity is its own listener for the search icon, tab selection, pull-to-refresh and the
 * provider taps reported by the fragments.
 */
public class ServiceProviderActivity extends AppCompatActivity
        implements View.OnClickListener, TabLayout.OnTabSelectedListener,
        SwipeRefreshLayout.OnRefreshListener, ServiceSelectionCallback {
    private Toolbar mToolbar;
    private LinearLayout mLayoutServiceProvider;
    /**
     * Shown in place of the provider layout only after a network failure; displayProviders and
     * displayOops always set the two layouts to opposite visibility.
     */
    private FrameLayout mLayoutOops;
    private SwipeRefreshLayout mRefreshLayout;
    private ImageView mImageViewSearch;
    private TextView mTextViewLocation;
    private ProgressBar mProgressBarLocation;
    private TabLayout mTabLayout;
    private ViewPager mPagerServiceProviders;

    private Context mContext;
    private MyPreference mPreference;
    /**
     * Handed to mPagerAdapter; getServiceProviders clears and refills this same list object before
     * notifying the adapter, so the field is never reassigned.
     */
    private List<Fragment> mFragmentList;
    private MyPagerAdapter mPagerAdapter;
    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * Read from the intent extras in processBundle; a missing key, or no extras at all, leaves the
     * value 0.
     */
    private int mId;
    private int mType;
    private int mVehicle;

    /**
     * Each code routes its result back to the right branch in onActivityResult or
     * onRequestPermissionsResult.
     */
    private static final int
            REQUEST_PLACE_PICKER = 1,
            REQUEST_LOCATION_PERMISSION = 2,
            REQUEST_ENABLE_GPS = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_provider);

        // Order matters: initObjects finds the views that every later step uses, initToolbar
        // installs the action bar that processBundle titles, and the settings check runs last
        // because it starts the first load.
        initObjects();
        initCallbacks();
        initToolbar();
        initRefresh();
        initTabs();
        initViewPager();
        processBundle();
        displayLocationSettingsRequest();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its custom fonts to the views inflated
        // by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picker result needs RESULT_OK and non-null data; a cancelled picker (code 1,
        // RESULT_CANCELED) fails both branches and nothing happens.
        if ((resultCode == RESULT_OK) && (requestCode == REQUEST_PLACE_PICKER) && (data != null)) {
            Place place = PlaceAutocomplete.getPlace(mContext, data);
            if (place != null) {
                double lat = place.getLatLng().latitude;
                double lng = place.getLatLng().longitude;
                // The picked point becomes the saved position, stored as strings like a GPS fix,
                // so processServiceProvider can fall back on it when no fix is available.
                mPreference.setLat(String.valueOf(lat));
                mPreference.setLng(String.valueOf(lng));
                // The address label and the provider list are fetched independently; either can
                // finish first.
                setAddressAsync(lat, lng);
                getServiceProviders(lat, lng);
            }
        } else if (requestCode == REQUEST_ENABLE_GPS) {
            if (resultCode == RESULT_OK) {
                processServiceProvider();
            } else {
                ToastBuilder.build(mContext, "Please enable GPS");
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION: {
                // An empty grantResults means the request was cancelled; a denial leaves the
                // screen idle, with nothing loaded, no new prompt and the spinner stopped.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Re-running the settings check leads, on success, to onRefresh, and this time
                    // processServiceProvider passes its permission check.
                    displayLocationSettingsRequest();
                } else mRefreshLayout.setRefreshing(false);
                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the search icon is registered with this listener, in initCallbacks.
        if (view == mImageViewSearch) {
            startPlacePickerActivity();
        }
    }

    @Override
    public void onRefresh() {
        // Both the swipe gesture and a successful settings check arrive here.
        processServiceProvider();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab to page sync; the page to tab direction is handled by the listener added in
        // initViewPager.
        mPagerServiceProviders.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onServiceProviderSelected(int bookingType, ServiceProvider provider) {
        final Bundle bundle = new Bundle();
        // The key "id" carries the booking type of the tapped tab here, not the sub-category id
        // that this activity received as mId.
        bundle.putInt("id", bookingType);
        bundle.putInt("type", mType);
        bundle.putInt("vehicle", mVehicle);
        bundle.putString("address", mTextViewLocation.getText().toString().trim());
        bundle.putParcelable("service_provider", provider);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle("Service Description");
        alertDialogBuilder.setMessage(provider.getDescription());
        alertDialogBuilder.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The anonymous listener captures the final bundle, so Proceed sends the values
                // taken when the provider was tapped.
                MyActivity.launchWithBundle(mContext, ServiceBookingActivity.class, bundle);
            }
        });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Finds the views and creates the objects shared by the rest of the activity; it must run
     * before any other init method.
     */
    private void initObjects() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        mLayoutServiceProvider = (LinearLayout) findViewById(R.id.service_provider);
        mImageViewSearch = (ImageView) findViewById(R.id.img_search);
        mTextViewLocation = (TextView) findViewById(R.id.txt_location);
        mProgressBarLocation = (ProgressBar) findViewById(R.id.progress_location);
        mTabLayout = (TabLayout) findViewById(R.id.tab);
        mPagerServiceProviders = (ViewPager) findViewById(R.id.service_providers);
        mLayoutOops = (FrameLayout) findViewById(R.id.oops);

        mContext = this;
        mFragmentList = new ArrayList<>();
        // The adapter gets the list that getServiceProviders later refills in place.
        mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), mFragmentList);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mPreference = new MyPreference(mContext);
    }

    private void initCallbacks() {
        mImageViewSearch.setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(this);
        mTabLayout.addOnTabSelectedListener(this);
    }

    private void initToolbar() {
        // Must come before getSupportActionBar, which returns the toolbar only after this call;
        // processBundle relies on it for the title.
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initRefresh() {
        mRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary_dark, R.color.accent);
    }

    /**
     * Tab order WALKIN, PICKUP, DOOR STEP matches the fragment order built in getServiceProviders,
     * where the pages get the numbers 3, 1 and 2.
     */
    private void initTabs() {
        mTabLayout.addTab(mTabLayout.newTab().setText("WALKIN"));
        mTabLayout.addTab(mTabLayout.newTab().setText("PICKUP"));
        mTabLayout.addTab(mTabLayout.newTab().setText("DOOR STEP"));
    }

    private void initViewPager() {
        mPagerServiceProviders.setAdapter(mPagerAdapter);
        // Swiping a page selects the matching tab, so tabs and pages stay in step both ways.
        mPagerServiceProviders.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so absent extras give 0 for mId, mType and
     * mVehicle, and the title is left unchanged.
     */
    private void processBundle() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mId = extras.getInt("id");
            mType = extras.getInt("type");
            mVehicle = extras.getInt("vehicle");

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(extras.getString("title"));
            }
        }
    }

    /**
     * The request asks for high accuracy with a 10 s interval, 5 s fastest and 10 m displacement,
     * but it is only used to test the settings; no location updates are requested here.
     */
    private void displayLocationSettingsRequest() {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setSmallestDisplacement(10);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder =
                new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        SettingsClient client = LocationServices.getSettingsClient(mContext);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // onRefresh called from code does not show the spinner, so it is turned on first.
                mRefreshLayout.setRefreshing(true);
                onRefresh();
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A failure that is not resolvable does nothing: the screen stays empty and the
                // spinner never starts.
                if (e instanceof ResolvableApiException) {
                    ResolvableApiException resolvable = (ResolvableApiException) e;
                    try {
                        // The user's answer comes back through onActivityResult with
                        // REQUEST_ENABLE_GPS.
                        resolvable.startResolutionForResult(ServiceProviderActivity.this, REQUEST_ENABLE_GPS);
                    } catch (IntentSender.SendIntentException exception) {
                        Crashlytics.logException(exception);
                    }
                }
            }
        });

    }

    /**
     * Without permission it asks for it; a grant leads back through the settings check to this
     * method. getLastLocation can deliver null when the device has no cached fix.
     */
    private void processServiceProvider() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // A fresh fix overwrites any saved or picked position.
                            if (location != null) {
                                mPreference.setLat(String.valueOf(location.getLatitude()));
                                mPreference.setLng(String.valueOf(location.getLongitude()));
                            }

                            // With no fix and nothing saved yet (first run), there is no point
                            // to look up until the user picks a place, and the spinner stops.
                            if (mPreference.getLat() == null) {
                                mRefreshLayout.setRefreshing(false);
                                return;
                            }
                            // Parsing lng without a null check relies on every setter call in this
                            // class writing lat and lng together.
                            double lat = Double.parseDouble(mPreference.getLat());
                            double lng = Double.parseDouble(mPreference.getLng());

                            mRefreshLayout.setRefreshing(true);
                            setAddressAsync(lat, lng);
                            getServiceProviders(lat, lng);
                        }
                    });
        } else {
            requestLocationPermission();
        }
    }

    /**
     * Sends the coordinates as string query values together with the user token, mId and mType.
     */
    private void getServiceProviders(double lat, double lng) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("latitude", String.valueOf(lat));
        map.put("longitude", String.valueOf(lng));

        // A previous success disables the refresh layout, so it is enabled again here to show the
        // spinner.
        mRefreshLayout.setEnabled(true);
        mRefreshLayout.setRefreshing(true);

        ApiClient.getClient().create(VelbeRexService.class)
                .getServiceProviders(mPreference.getUserToken(), mId, mType, map)
                .enqueue(new Callback<ServiceProviderType>() {
                    @Override
                    public void onResponse(@NonNull Call<ServiceProviderType> call,
                                           @NonNull Response<ServiceProviderType> response) {
                        // The spinner stops on every response, successful or not.
                        mRefreshLayout.setRefreshing(false);

                        ServiceProviderType providerType = response.body();

                        if (response.isSuccessful() && providerType != null) {
                            displayProviders();
                            // After a success pull-to-refresh is turned off; later reloads come
                            // only from the place picker or the settings flow.
                            mRefreshLayout.setEnabled(false);

                            // Page 0 (WALKIN) gets 3 and the walk-in list, page 1 (PICKUP) gets 1
                            // and the pickup list, page 2 (DOOR STEP) gets 2 and the direct list.
                            mFragmentList.clear();
                            mFragmentList.add(ServiceProviderFragment.newInstance(3, providerType
                                    .getWalkinServiceProviderList()));
                            mFragmentList.add(ServiceProviderFragment.newInstance(1, providerType
                                    .getPickupServiceProviderList()));
                            mFragmentList.add(ServiceProviderFragment.newInstance(2, providerType
                                    .getDirectServiceProviderList()));
                            mPagerAdapter.notifyDataSetChanged();

                            // Runs after the adapter update so the restyling is applied again
                            // after each successful load.
                            setTabsFont();
                        } else {
                            // An HTTP error leaves the current layout as it is; only a network
                            // failure switches to the oops view.
                            ErrorHandler.processError(mContext, response.code(), response.errorBody());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ServiceProviderType> call,
                                          @NonNull Throwable throwable) {
                        mRefreshLayout.setRefreshing(false);
                        // Network failure hides the provider pages and shows the oops layout.
                        displayOops();
                        FailureHandler.processFailure(mContext, throwable);
                    }
                });
    }

    /**
     * Reverse-geocodes the point into the location label. If the results are empty or the JSON is
     * malformed, the label says the service is not available there, as after an error.
     */
    private void setAddressAsync(double lat, double lng) {
        // The spinner replaces the label until the request ends either way.
        displayProgressLocation(true);
        // The coordinates are joined by string concatenation, so 12.9 and 77.6 give
        // latlng=12.9,77.6.
        String url = ApiClient.GOOGLE_URL + "geocode/json?latlng=" + lat + "," + lng +
                "&key=YOUR_GOOGLE_MAPS_API_KEY";
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        displayProgressLocation(false);
                        mTextViewLocation.setText(getString(R.string.error_service_availability));
                        try {
                            JSONArray array = response.getJSONArray("results");
                            if (array.length() > 0) {
                                // Only the first result's formatted address is used.
                                JSONObject reader = array.getJSONObject(0);
                                mTextViewLocation.setText(reader.getString("formatted_address"));
                            }
                        } catch (JSONException exception) {
                            Crashlytics.logException(exception);
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                displayProgressLocation(false);
                mTextViewLocation.setText(getString(R.string.error_service_availability));
            }
        });

        // Queued on the app-wide Volley queue under the "locations" tag.
        AppController.getInstance().addToRequestQueue(request, "locations");
    }

    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_LOCATION_PERMISSION);
    }

    // Tab text views sit two levels below the TabLayout
    private void setTabsFont() {
        // Assumes the TabLayout's first child is a ViewGroup holding one ViewGroup per tab; every
        // TextView inside gets the asset font, the small_txt size in pixels (getDimension already
        // returns pixels), and mixed case.
        ViewGroup group = (ViewGroup) mTabLayout.getChildAt(0);
        for (int index = 0, length = group.getChildCount(); index < length; index++) {
            ViewGroup tab = (ViewGroup) group.getChildAt(index);
            for (int childIndex = 0, count = tab.getChildCount(); childIndex < count; childIndex++) {
                View child = tab.getChildAt(childIndex);
                if (child instanceof TextView) {
                    ((TextView) child).setTypeface(Typeface
                            .createFromAsset(getAssets(),"fonts/OpenSans-Regular.ttf"), Typeface.NORMAL);
                    ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_txt));
                    ((TextView) child).setAllCaps(false);
                }
            }
        }
    }

    /**
     * The chosen place comes back through onActivityResult with REQUEST_PLACE_PICKER; if Play
     * services is missing or needs repair, its message is shown as a toast and logged.
     */
    private void startPlacePickerActivity() {
        try {
            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
            startActivityForResult(builder.build(this), REQUEST_PLACE_PICKER);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException exception) {
            ToastBuilder.build(mContext, exception.getMessage());
            Crashlytics.logException(exception);
        }
    }

    /**
     * The spinner and the label are never visible together.
     */
    private void displayProgressLocation(boolean isVisible) {
        if (isVisible) {
            mProgressBarLocation.setVisibility(View.VISIBLE);
            mTextViewLocation.setVisibility(View.GONE);
        } else {
            mProgressBarLocation.setVisibility(View.GONE);
            mTextViewLocation.setVisibility(View.VISIBLE);
        }
    }

    private void displayProviders() {
        mLayoutServiceProvider.setVisibility(View.VISIBLE);
        mLayoutOops.setVisibility(View.GONE);
    }

    private void displayOops() {
        mLayoutServiceProvider.setVisibility(View.GONE);
        mLayoutOops.setVisibility(View.VISIBLE);
    }
}
