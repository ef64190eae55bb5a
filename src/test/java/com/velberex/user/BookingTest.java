/*
 * Robolectric tests that walk a signed-in user through booking a service, against the Backend from
 * TestServers. The path runs from the category list to the sub-category list, then the provider
 * screen with three tabbed lists, then the booking screen. Each test grants fine location, then
 * sets GPS state through the shadowed LocationManager before building ServiceProviderActivity,
 * because that screen resolves its point as it starts. A click that starts another screen is
 * captured as an Intent from the activity's shadow and is not launched; the test builds the next
 * activity from that intent. Waiting on asynchronous loads goes through idleMainUntil with a
 * condition and a bound.
 */
package com.velberex.user;

import static com.velberex.user.TestServers.idleMainUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.gson.JsonObject;
import com.velberex.user.app.MyPreference;
import com.velberex.user.server.Backend;
import com.velberex.user.server.ServiceOrderApi;
import com.velberex.user.server.User;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Service booking: categories and sub-categories for a vehicle, providers near the device or a
 * picked place in three tabs, and a booking with a photo.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    /**
     * Address expected for the device fix 12.9716, 77.5946. The provider screen, the booking
     * screen and the stored order must all show it.
     */
    private static final String CENTRAL = "Central Square, MG Road Area, Bengaluru, Karnataka 560001, India";
    /**
     * JUnit builds a new BookingTest for each test method, so each test reads this field from its
     * own instance.
     */
    private final Backend mBackend = TestServers.backend();
    /**
     * Only the booking test reads this, comparing its id with the stored order's customer.
     */
    private User mUser;

    @Before
    public void setUp() {
        // Every screen here is exercised as this signed-in user.
        mUser = StartTest.signIn(mBackend);
        Application app = RuntimeEnvironment.getApplication();
        // Granted in every test. The location-off test therefore differs only in the GPS provider
        // being disabled, not in a missing permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** GPS on with a fix at the point, or with no fix when lat is null. */
    private static void gps(Double lat, Double lng) {
        // The provider is enabled even when no fix follows. That sends the no-fix tests to the
        // saved-point or picked-place path, not to the settings request that the location-off test
        // expects.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A null lat skips the fix entirely; lng is then ignored.
        if (lat == null) return;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(location);
    }

    /** Clicks row index of a list and returns the activity it started. */
    private static Intent clickRow(Activity activity, RecyclerView list, int index) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out yet.
        // Callers first wait until the list has children.
        list.findViewHolderForAdapterPosition(index).itemView.performClick();
        // Pops the intent the click started from the shadow's queue. It is null if the click
        // started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(View root, int id) {
        // The cast requires the id to name a TextView. The search covers only the subtree under
        // root, so pass a row view to read that row's field.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The extras ServiceSubCategoryActivity passes for "Puncture repair" (id 11), emergency type. */
    private static Intent punctureRepair() {
        // Not started, only used to build the provider screen directly. The first test checks that
        // a sub-category click really sends id 11, type 1 and vehicle 7.
        return new Intent(RuntimeEnvironment.getApplication(), ServiceProviderActivity.class)
                .putExtra("id", 11).putExtra("type", 1).putExtra("vehicle", 7).putExtra("title", "Puncture repair");
    }

    /** The provider screen once its address and providers are shown. */
    private static ServiceProviderActivity providers(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume, so its location lookup
        // begins here.
        ServiceProviderActivity activity = Robolectric.buildActivity(ServiceProviderActivity.class, intent).setup().get();
        TextView location = activity.findViewById(R.id.txt_location);
        // Ready means the address text is visible and non-empty and the pager has all three tabs.
        // The wait is bounded at 5000.
        idleMainUntil(() -> location.getVisibility() == View.VISIBLE && location.length() > 0
                && ((ViewPager) activity.findViewById(R.id.service_providers)).getAdapter().getCount() == 3, 5000);
        return activity;
    }

    /** The view of a tab (0 walk-in, 1 pickup, 2 door step), shown. */
    private static View page(ServiceProviderActivity activity, int position) throws Exception {
        ViewPager pager = activity.findViewById(R.id.service_providers);
        pager.setCurrentItem(position);
        // The condition is always false, so this just lets the main looper run for the whole
        // bound, long enough for the selected tab's fragment to create its view.
        idleMainUntil(() -> false, 50);
        // instantiateItem is used to reach the fragment the pager holds for that position, and its
        // view is returned.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    /** The provider names shown in a tab, or its empty text. */
    private static List<String> tab(ServiceProviderActivity activity, int position) throws Exception {
        View page = page(activity, position);
        RecyclerView list = page.findViewById(R.id.service_providers);
        List<String> names = new ArrayList<>();
        // A tab with no providers hides its list and shows an empty text. That text comes back as
        // a one-element list, so tests compare it with List.of of the message.
        if (list.getVisibility() != View.VISIBLE) {
            names.add(text(page, R.id.txt_empty));
            return names;
        }
        // Reads only rows attached as children, in display order. That covers every provider for
        // the short lists these tests use.
        for (int i = 0; i < list.getChildCount(); i++) names.add(text(list.getChildAt(i), R.id.txt_name));
        return names;
    }

    @Test
    public void chooseServiceListsCategoriesAndSubCategoriesForTheVehicle() throws Exception {
        // As MainActivity starts it after SelectVehicleActivity: a bike (capacity 1), emergency.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceCategoryActivity.class)
                .putExtra("type", 1).putExtra("vehicle", 7).putExtra("capacity", 1).putExtra("title", "Emergency");
        // A bike with capacity 1.
        ServiceCategoryActivity categories = Robolectric.buildActivity(ServiceCategoryActivity.class, intent).setup().get();
        RecyclerView list = categories.findViewById(R.id.service_categories);
        // The categories load asynchronously, so counts are checked only after the first row
        // appears.
        idleMainUntil(() -> list.getChildCount() > 0, 5000);

        // Towing is for cars only; the tyre category has three vendors (one of them far away).
        assertEquals(2, list.getChildCount());
        assertEquals("Tyres and puncture", text(list.getChildAt(0), R.id.txt_service_category));
        assertEquals("3 vendors", text(list.getChildAt(0), R.id.txt_vendor_count));
        // One vendor is worded in the singular, while the sub-category list below shows "0
        // vendors" in the plural.
        assertEquals("1 vendor", text(list.getChildAt(1), R.id.txt_vendor_count));

        Intent next = clickRow(categories, list, 0);
        assertEquals(ServiceSubCategoryActivity.class.getName(), next.getComponent().getClassName());
        ServiceSubCategoryActivity subCategories = Robolectric.buildActivity(ServiceSubCategoryActivity.class, next).setup().get();
        // The sub-category screen takes its title from the clicked category's name.
        assertEquals("Tyres and puncture", subCategories.getSupportActionBar().getTitle());
        RecyclerView subList = subCategories.findViewById(R.id.service_sub_categories);
        idleMainUntil(() -> subList.getChildCount() > 0, 5000);
        assertEquals("Puncture repair", text(subList.getChildAt(0), R.id.txt_service_sub_category));
        assertEquals("3 vendors", text(subList.getChildAt(0), R.id.txt_sub_count));
        assertEquals("0 vendors", text(subList.getChildAt(1), R.id.txt_sub_count));

        Intent providers = clickRow(subCategories, subList, 0);
        assertEquals(ServiceProviderActivity.class.getName(), providers.getComponent().getClassName());
        // The provider screen needs the sub-category id plus the type and vehicle passed down from
        // the category screen.
        assertEquals(11, providers.getIntExtra("id", 0));
        assertEquals(1, providers.getIntExtra("type", 0));
        assertEquals(7, providers.getIntExtra("vehicle", 0));
    }

    @Test
    public void findProviderNearTheDevice() throws Exception {
        gps(12.9716, 77.5946);
        ServiceProviderActivity activity = providers(punctureRepair());

        assertEquals(CENTRAL, text(activity, R.id.txt_location));
        // Once the fix is used, the screen saves it, and MyPreference returns the latitude as the
        // string "12.9716".
        assertEquals("12.9716", new MyPreference(activity).getLat());
        // Nearest first; the Mysuru vendor is out of range; nobody picks up for a puncture.
        assertEquals(List.of("Ravi Roadside", "Koramangala Car Care"), tab(activity, 0));
        assertEquals(List.of("No service providers found near you"), tab(activity, 1));
        assertEquals(List.of("Ravi Roadside"), tab(activity, 2));
        RecyclerView walkIn = page(activity, 0).findViewById(R.id.service_providers);
        // Row 1 is Koramangala Car Care: cost shown with the rupee sign and two decimals, distance
        // in km with one decimal.
        assertEquals("₹ 200.00", text(walkIn.getChildAt(1), R.id.txt_cost));
        assertEquals("5.2 km", text(walkIn.getChildAt(1), R.id.txt_distance));
    }

    @Test
    public void pickedPlaceReloadsAddressAndProviders() throws Exception {
        gps(12.9716, 77.5946);
        ServiceProviderActivity activity = providers(punctureRepair());

        // The search icon opens the place picker for a result, not a plain activity.
        activity.findViewById(R.id.img_search).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PlacePicker.ACTION_PICK_PLACE, pick.getAction());
        // receiveResult hands the picked point to the screen's onActivityResult as PlacePicker
        // latitude and longitude extras.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra(PlacePicker.EXTRA_LATITUDE, 12.9352).putExtra(PlacePicker.EXTRA_LONGITUDE, 77.6245));
        idleMainUntil(() -> text(activity, R.id.txt_location).contains("Koramangala"), 5000);

        assertEquals("80 Feet Road, Koramangala, Bengaluru, Karnataka 560034, India", text(activity, R.id.txt_location));
        // The picked point replaces the saved one, so a later run without a fix would start from
        // Koramangala.
        assertEquals("12.9352", new MyPreference(activity).getLat());
        // The address can arrive before the provider lists reload, so extra time passes before the
        // tabs are read.
        idleMainUntil(() -> false, 300);
        // From the picked point the order flips: Koramangala Car Care is now nearest.
        assertEquals(List.of("Koramangala Car Care", "Ravi Roadside"), tab(activity, 0));
    }

    @Test
    public void withoutAFixTheLastSavedPointIsUsed() throws Exception {
        gps(null, null);
        MyPreference preference = new MyPreference(RuntimeEnvironment.getApplication());
        // Stored as strings, in the same form getLat returns. This stands in for a point saved by
        // an earlier run.
        preference.setLat("13.0358");
        preference.setLng("77.597");
        ServiceProviderActivity activity = providers(punctureRepair());

        // With GPS on but no fix, the address and providers come from the saved point.
        assertEquals("Bellary Road, Hebbal, Bengaluru, Karnataka 560024, India", text(activity, R.id.txt_location));
        assertEquals(List.of("Ravi Roadside"), tab(activity, 2));
    }

    @Test
    public void firstRunWithoutAFixWaitsForAPickedPlace() throws Exception {
        gps(null, null);
        // providers() is not used, because its wait for an address would never be met here.
        ServiceProviderActivity activity = Robolectric.buildActivity(ServiceProviderActivity.class, punctureRepair()).setup().get();
        idleMainUntil(() -> false, 300);
        // With no fix and nothing saved, the screen shows no address and no refresh spinner until
        // a place is picked.
        assertEquals(0, text(activity, R.id.txt_location).length());
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.refresh)).isRefreshing());

        activity.findViewById(R.id.img_search).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra(PlacePicker.EXTRA_LATITUDE, 13.0358).putExtra(PlacePicker.EXTRA_LONGITUDE, 77.597));
        // A picked place is enough to load the address, and then the tabs.
        idleMainUntil(() -> text(activity, R.id.txt_location).contains("Hebbal"), 5000);
        idleMainUntil(() -> false, 300);
        assertEquals(List.of("Ravi Roadside"), tab(activity, 2));
    }

    @Test
    public void locationOffAndRefusedClosesTheScreen() throws Exception {
        // With the provider off, the screen asks the system to turn location on instead of waiting
        // for a fix.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ServiceProviderActivity activity = Robolectric.buildActivity(ServiceProviderActivity.class, punctureRepair()).setup().get();
        idleMainUntil(() -> false, 100);

        // The settings check asks to turn location on; the user says no.
        assertEquals(3, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        shadowOf(activity).callOnActivityResult(3, Activity.RESULT_CANCELED, null);
        assertEquals("Please enable GPS", ShadowToast.getTextOfLatestToast());
        // A refusal both shows the toast and finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bookProviderWithAPhoto() throws Exception {
        gps(12.9716, 77.5946);
        ServiceProviderActivity providers = providers(punctureRepair());
        RecyclerView walkIn = page(providers, 0).findViewById(R.id.service_providers);
        // Child 0 of the walk-in tab is Ravi Roadside, the nearest provider. Clicking it shows its
        // description in a dialog before booking.
        walkIn.getChildAt(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Tubeless and tube puncture repair at your spot or at our stall.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Only the positive button moves on to the booking screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainUntil(() -> shadowOf(providers).peekNextStartedActivity() != null, 1000);
        Intent next = shadowOf(providers).getNextStartedActivity();
        assertEquals(ServiceBookingActivity.class.getName(), next.getComponent().getClassName());

        ServiceBookingActivity booking = Robolectric.buildActivity(ServiceBookingActivity.class, next).setup().get();
        assertEquals("Ravi Roadside", text(booking, R.id.txt_name));
        // The booking shows the chosen provider's own cost, ₹ 250.00, not the ₹ 200.00 of the
        // other walk-in row.
        assertEquals("₹ 250.00", text(booking, R.id.txt_cost));
        // The address resolved on the provider screen is carried into the booking.
        assertEquals(CENTRAL, text(booking, R.id.txt_location));
        ((TextView) booking.findViewById(R.id.input_additional_info)).setText("Rear tyre flat");

        // Camera and storage are granted first, so the add-photo click opens the picker without a
        // permission prompt.
        shadowOf(booking.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        booking.findViewById(R.id.img_add).performClick();
        Intent pick = shadowOf(booking).getNextStartedActivityForResult().intent;
        // The picker intent also sits in the started-activities queue. Without clearing it, the
        // later peek would find it at once, before booking finishes.
        shadowOf(booking).clearNextStartedActivities();
        // Two photos picked at once in the gallery.
        Uri uri = Uri.parse("content://media/external/images/1"), second = Uri.parse("content://media/external/images/2");
        byte[] photo = {1, 2, 3, 4};
        // The content resolver serves these bytes for each uri, so the upload reads real data.
        shadowOf(booking.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(photo));
        shadowOf(booking.getContentResolver()).registerInputStream(second, new ByteArrayInputStream(new byte[]{5, 6}));
        shadowOf(booking).receiveResult(pick, Activity.RESULT_OK, TestServers.pickedTogether(uri, second));
        RecyclerView pictures = booking.findViewById(R.id.pictures);
        // Both uris from one multi-select result become pictures.
        assertEquals(2, pictures.getAdapter().getItemCount());

        Map<Integer, JsonObject> orders = mBackend.area(ServiceOrderApi.class).serviceOrders;
        // The order count before booking identifies the single new order afterwards.
        int before = orders.size();
        booking.findViewById(R.id.book_now).performClick();
        idleMainUntil(() -> shadowOf(booking).peekNextStartedActivity() != null, 5000);

        Intent ongoing = shadowOf(booking).getNextStartedActivity();
        assertEquals(OngoingServiceActivity.class.getName(), ongoing.getComponent().getClassName());
        // CLEAR_TASK clears the existing task, so the ongoing screen replaces the booking flow.
        assertTrue((ongoing.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("Your booking has been placed with Ravi Roadside.", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, orders.size());
        // Relies on the new order coming last in the map's iteration order.
        JsonObject order = new ArrayList<>(orders.values()).get(before);
        assertEquals(mUser.id, order.get("customer").getAsInt());
        assertEquals(1, order.get("status").getAsInt());
        assertEquals(3, order.get("service_type").getAsInt());
        assertEquals("Rear tyre flat", order.get("description").getAsString());
        assertEquals(7, order.getAsJsonObject("vehicle").get("id").getAsInt());
        assertEquals(CENTRAL, order.get("address").getAsString());
        assertEquals("Puncture repair", order.getAsJsonObject("tagged_object").getAsJsonObject("tagged_service")
                .getAsJsonObject("service").get("name").getAsString());
        // Only the first image is checked byte for byte; the count check below covers the second.
        String image = order.getAsJsonArray("images").get(0).getAsJsonObject().get("image").getAsString();
        assertNotNull(image);
        // The backend stores uploaded files by the name after the last slash of the image path.
        // That stored data must equal the first photo's four bytes.
        assertArrayEquals(photo, mBackend.core.files.get(image.substring(image.lastIndexOf('/') + 1)).data);
        assertEquals(2, order.getAsJsonArray("images").size());
    }
}
