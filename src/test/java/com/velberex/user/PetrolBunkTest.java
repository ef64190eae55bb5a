/*
 * Robolectric tests of the petrol-bunk screen, run against the test backend with a signed-in user,
 * fine-location permission granted and GPS enabled in setUp. Each test builds PetrolBunkActivity
 * and gets its GoogleMap through the map helper. It then waits for markers and checks their titles
 * with the titles helper. The tests cover a simulated GPS fix, a fallback to the latitude and
 * longitude saved in MyPreference, a permission granted only after the screen is open, camera
 * moves that must or must not reload stations, and the navigation intent from an info window.
 */
package com.velberex.user;

import static com.velberex.user.TestServers.idleMainUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.velberex.user.app.MyPreference;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Petrol bunks near the device or the map's centre, and navigation to one. */
@RunWith(RobolectricTestRunner.class)
public class PetrolBunkTest {

    /**
     * Taken from the Robolectric application so that its shadow can enable providers and feed
     * simulated fixes into the same manager the activity reads.
     */
    private final LocationManager mLocationManager = (LocationManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.LOCATION_SERVICE);

    @Before
    public void setUp() {
        // Every test needs a signed-in user before any activity is built, because the station
        // searches go through the backend.
        StartTest.signIn(TestServers.backend());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(mLocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Asks the fragment with id map for its GoogleMap asynchronously. The callback writes into a
     * one-element array because a lambda can only capture effectively final locals. The helper
     * then idles the main looper for up to 2000 ms until that slot is filled.
     */
    private static GoogleMap map(AppCompatActivity activity) throws InterruptedException {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        idleMainUntil(() -> map[0] != null, 2000);
        return map[0];
    }

    /**
     * Joins marker titles, each followed by a semicolon, so that order and content are compared in
     * one assertion; markers titled A and B give "A;B;", and an empty list gives "".
     */
    private static String titles(List<Marker> markers) {
        StringBuilder s = new StringBuilder();
        for (Marker marker : markers) s.append(marker.getTitle()).append(';');
        return s.toString();
    }

    @Test
    public void stationsNearTheDeviceInTwoPagesThenWhereTheMapIsDragged() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.9716);
        fix.setLongitude(77.5946);
        // The fix must be in place before MainActivity is built, so the first search is centred on
        // these coordinates.
        shadowOf(mLocationManager).simulateLocation(fix);

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView services = main.findViewById(R.id.services);
        // The services list fills in asynchronously; the entry at adapter position 3 is the one
        // whose click starts the petrol-bunk screen.
        idleMainUntil(() -> services.findViewHolderForAdapterPosition(3) != null, 5000);
        services.findViewHolderForAdapterPosition(3).itemView.performClick();
        // The intent that MainActivity tried to start is replayed here, so the screen gets exactly
        // the extras MainActivity put on it.
        PetrolBunkActivity activity = Robolectric.buildActivity(PetrolBunkActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        GoogleMap map = map(activity);
        // Six stations lie within 5 km: a first page of three and a second one.
        idleMainUntil(() -> map.getMarkers().size() == 6, 5000);
        assertEquals("Cubbon Petro Point;Metro Fuels;Richmond Filling Station;Lalbagh Fuel Station;Ulsoor Lake Fuels;Sadashivanagar Fuel Hub;",
                titles(map.getMarkers()));
        // The fix's latitude is expected to be saved as a string, which is what the no-fix test
        // below reads back.
        assertEquals("12.9716", new MyPreference(activity).getLat());

        // A move the app makes itself loads nothing.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(13.0358, 77.597), 16));
        // The condition is never true, so the whole 500 ms is spent idling, giving a wrongly
        // triggered reload time to add markers before the count is checked again.
        idleMainUntil(() -> false, 500);
        assertEquals(6, map.getMarkers().size());

        // The same target reached by a user gesture must replace the six markers with the two
        // stations around the new centre.
        map.moveCameraByGesture(new LatLng(13.0358, 77.597));
        idleMainUntil(() -> map.getMarkers().size() == 2, 5000);
        assertEquals("Hebbal Highway Fuels;Sadashivanagar Fuel Hub;", titles(map.getMarkers()));

        // The first marker is Hebbal Highway Fuels, per the assertion just above; clicking its
        // info window must start an ACTION_VIEW intent whose data carries its coordinates.
        map.clickInfoWindow(map.getMarkers().get(0));
        Intent navigation = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        assertTrue(navigation.getDataString(), navigation.getDataString().contains("13.04,77.595"));
    }

    @Test
    public void withoutAFixTheLastSavedPointIsUsed() throws Exception {
        // No fix is simulated in this test, so the activity has to fall back to the point saved in
        // preferences.
        MyPreference preference = new MyPreference(RuntimeEnvironment.getApplication());
        preference.setLat("12.9352");
        preference.setLng("77.6245");

        PetrolBunkActivity activity = Robolectric.buildActivity(PetrolBunkActivity.class).setup().get();
        GoogleMap map = map(activity);
        idleMainUntil(() -> !map.getMarkers().isEmpty(), 5000);
        // Extra idling after the first marker appears lets the camera finish moving to the saved
        // point before its target is checked.
        idleMainUntil(() -> false, 300);
        assertEquals("Koramangala Petro", map.getMarkers().get(0).getTitle());
        assertEquals(12.9352, map.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void grantedOnTheScreenTheMapShowsMyLocationAndSearchesAroundTheSavedPoint() throws Exception {
        MyPreference preference = new MyPreference(RuntimeEnvironment.getApplication());
        preference.setLat("12.9352");
        preference.setLng("77.6245");
        // The denial comes after setUp's grant, so the screen opens without location access and
        // must request it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        PetrolBunkActivity activity = Robolectric.buildActivity(PetrolBunkActivity.class).setup().get();
        GoogleMap map = map(activity);
        idleMainUntil(() -> false, 300);
        assertFalse(map.isMyLocationEnabled());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Reuses the request code of the permission request the activity made at startup; if no
        // request had been made, getLastRequestedPermission would have nothing to return.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        idleMainUntil(() -> !map.getMarkers().isEmpty(), 5000);
        assertTrue(map.isMyLocationEnabled());
        assertEquals("Koramangala Petro", map.getMarkers().get(0).getTitle());
    }
}
