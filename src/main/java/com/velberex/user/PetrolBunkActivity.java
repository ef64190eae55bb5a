/*
 * Shows fuel stations around the user on a Google map, and tapping a marker's info window starts
 * navigation to that station. Start-up runs two tracks side by side. The map loads asynchronously
 * and, once ready, enables the my-location layer and centres on the last saved coordinates.
 * Meanwhile a location settings check, on success, reads the last known fix, saves it to
 * preferences and searches around the map's camera target. Both tracks request fine location
 * permission when it is missing, and a grant resumes them. Searches follow a next page token
 * across result pages, and a user drag of the map triggers a fresh search once the camera settles.
 */
package com.velberex.user;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.velberex.user.api.ApiClient;
import com.velberex.user.api.VelbeRexService;
import com.velberex.user.api.ErrorHandler;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.app.MyActivity;
import com.velberex.user.app.MyPreference;
import com.velberex.user.app.ToastBuilder;
import com.velberex.user.model.Nearby;
import com.velberex.user.model.NearbySearch;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PetrolBunkActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraIdleListener {

    private FusedLocationProviderClient mFusedLocationClient;

    private GoogleMap mMap;

    /**
     * Holds the last fix as latitude and longitude strings. A null latitude means no fix has been
     * saved yet.
     */
    private MyPreference mPreference;

    private SupportMapFragment mMapFragment;

    private Toolbar mToolbar;

    private Context mContext;

    /**
     * Token for the next page of the current search, sent with every request. It is null before
     * the first request and after the last page of a completed search.
     */
    private String mNextPageToken;

    /**
     * True only when the latest camera move was started by a user gesture, so camera moves made in
     * code do not trigger a search.
     */
    private boolean mShouldLoad;

    private static final int REQUEST_ENABLE_LOCATION = 3;

    private static final int REQUEST_ENABLE_GPS = 4;

    /**
     * Permission results arrive in onRequestPermissionsResult and settings resolutions in
     * onActivityResult, so each code is only compared within its own callback.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_petrol_bunk);
        initObjects();
        initToolbar();
        initCallbacks();
        // The settings check starts right away. The map callback requested in initCallbacks may
        // arrive before or after it, so both paths check for the permission themselves.
        displayLocationSettingsRequest();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // An empty result means the request was interrupted, so nothing is retried in that
            // case. On a grant the map, if already ready, shows my location and is centred too.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (mMap != null) processGoogleMap();
                displayLocationSettingsRequest();
            }
        }
        else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the resolution dialog started in displayLocationSettingsRequest. Refusing to
        // turn location on closes the screen with a toast, since no search can run.
        if (requestCode == REQUEST_ENABLE_GPS) {
            if (resultCode == RESULT_OK)
                processNearbyPetrolBunks();
            else {
                ToastBuilder.build(mContext, "Please enable GPS");
                finish();
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored before anything else, because processGoogleMap, the camera callbacks and the
        // search results all draw on this map.
        mMap = googleMap;
        mMap.setOnInfoWindowClickListener(this);
        mMap.setOnCameraMoveStartedListener(this);
        mMap.setOnCameraIdleListener(this);
        processGoogleMap();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Navigation targets the marker's own position, which comes from the place geometry in the
        // search result.
        MyActivity.launchNavigation(mContext, marker.getPosition().latitude, marker.getPosition().longitude);
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // Every move start overwrites the flag, so a gesture followed by a camera animation made
        // in code ends with it false.
        mShouldLoad = reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE;
    }

    @Override
    public void onCameraIdle() {
        // Searches around the new camera centre and clears the old markers first, so only stations
        // near the visible area remain.
        if (mShouldLoad)
            getNearbyPetrolBunks(mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude, true);
    }

    private void initObjects() {
        mToolbar = findViewById(R.id.toolbar);
        // The map fragment is declared in the layout, so it is looked up rather than created.
        mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mContext = this;
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mPreference = new MyPreference(mContext);
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initCallbacks() {
        mMapFragment.getMapAsync(this);
    }

    private void displayLocationSettingsRequest() {
        // Describes the location use this screen needs: high accuracy, updates every 10 s, no
        // faster than every 5 s, and only after 10 m of movement. The settings check tests the
        // device against this request.
        final LocationRequest request = new LocationRequest();
        request.setInterval(10000);
        request.setFastestInterval(5000);
        request.setSmallestDisplacement(10);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(request);
        SettingsClient client = LocationServices.getSettingsClient(mContext);
        // Resolves asynchronously. Both listeners are registered with this activity, so they are
        // dropped when it stops.
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                processNearbyPetrolBunks();
            }
        });
        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Only a resolvable failure can show the system dialog. Any other failure, or a
                // dialog that cannot be launched (which is only logged), leaves the screen without
                // a search.
                if (e instanceof ResolvableApiException) {
                    try {
                        ((ResolvableApiException) e).startResolutionForResult(PetrolBunkActivity.this, REQUEST_ENABLE_GPS);
                    } catch (IntentSender.SendIntentException sendEx) {
                        Crashlytics.logException(sendEx);
                    }
                }
            }
        });
    }

    private void processNearbyPetrolBunks() {
        // Without fine location permission the last fix cannot be read. Permission is requested
        // instead, and a grant calls back into the settings check.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mFusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // getLastLocation can deliver null when the device holds no recent fix. The
                    // search below still runs, around wherever the camera points.
                    if (location != null) {
                        boolean centred = mPreference.getLat() != null;
                        mPreference.setLat(String.valueOf(location.getLatitude()));
                        mPreference.setLng(String.valueOf(location.getLongitude()));
                        // On a first run nothing was saved, so the map is centred on this fix now.
                        if (!centred) processGoogleMap();
                    }
                    // The query uses the camera target rather than the fix itself.
                    getNearbyPetrolBunks(mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude, true);
                }
            });
        }
        else
            requestLocationPermission();
    }

    private void processGoogleMap() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The my-location layer needs the permission checked just above.
            mMap.setMyLocationEnabled(true);
            // Centres the map at zoom 16 on the coordinates last saved in preferences, which are
            // stored as strings; before the first fix nothing is saved yet.
            if (mPreference.getLat() != null)
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(mPreference.getLat()), Double.parseDouble(mPreference.getLng())), 16));
        }
        else
            requestLocationPermission();
    }

    private void requestLocationPermission() {
        // The answer is handled in onRequestPermissionsResult, which resumes both the map setup
        // and the settings check on a grant.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
    }

    /**
     * Fetches one page of fuel stations around the given point and draws a marker for each.
     * shouldClear wipes existing markers first; follow-up pages pass false so they add to the map.
     */
    private void getNearbyPetrolBunks(double latitude, double longitude, final boolean shouldClear) {
        VelbeRexService service = ApiClient.getGoogleClient().create(VelbeRexService.class);
        // The point is sent as "latitude,longitude" text, for example 12.97 and 77.59 become
        // "12.97,77.59", alongside 5000 and gas_station.
        Call<NearbySearch> call = service.getNearbyPlaces(latitude + "," + longitude, 5000, "gas_station", "YOUR_GOOGLE_API_KEY", mNextPageToken);
        call.enqueue(new Callback<NearbySearch>() {
            @Override
            public void onResponse(@NonNull Call<NearbySearch> call, @NonNull Response<NearbySearch> response) {
                NearbySearch nearbySearch = response.body();
                if (response.isSuccessful() && nearbySearch != null) {
                    if (shouldClear)
                        mMap.clear();
                    // Saved before the markers are drawn, so the follow-up request below sends it.
                    mNextPageToken = nearbySearch.getNextPageToken();
                    for (Nearby nearby : nearbySearch.getNearbyList()) {
                        LatLng latLng = new LatLng(nearby.getGeometry().getLocation().getLatitude(), nearby.getGeometry().getLocation().getLongitude());
                        mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_gas_station)).title(nearby.getName()).snippet(nearby.getVicinity()));
                    }
                    // Each page that carries a token chains another request for the same point
                    // without clearing, so markers from all pages add up. A page without a token
                    // ends the chain.
                    if (mNextPageToken != null)
                        getNearbyPetrolBunks(latitude, longitude, false);
                }
                else
                    ErrorHandler.processError(mContext, response.code(), response.errorBody());
            }

            @Override
            public void onFailure(@NonNull Call<NearbySearch> call, @NonNull Throwable t) {
                // Network failures go to the shared handler, and markers already shown stay on the
                // map.
                FailureHandler.processFailure(mContext, t);
            }
        });
    }

}
