/*
 * Robolectric tests that drive the real vehicle, vehicle-picking and insurance screens against the
 * in-process backend that TestServers starts once for the whole run. Each test first clears this
 * user's vehicles and insurance orders in the backend's per-user maps, and some then seed a
 * vehicle directly. They click through activities and dialogs, idle the paused main looper until
 * the backend's replies have been delivered, and then check both the views and what the backend
 * stored. The helpers wait for rows, dialogs and tiles to appear, because the lists fill only
 * after an asynchronous load.
 */
package com.velberex.user;

import static com.velberex.user.TestServers.idleMainUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velberex.user.server.Backend;
import com.velberex.user.server.User;
import com.velberex.user.server.VehicleApi;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My vehicles (add, edit, delete), picking a vehicle for a service, and insurance. */
@RunWith(RobolectricTestRunner.class)
public class VehicleTest {

    /**
     * JUnit builds a new instance for each test, but TestServers.backend() starts the servers only
     * on its first call, so every test shares one backend.
     */
    private final Backend mBackend = TestServers.backend();
    private final VehicleApi mApi = mBackend.area(VehicleApi.class);
    private User mUser;

    @Before
    public void setUp() {
        // The backend lives across tests, so this user's vehicles and insurance orders are removed
        // to keep each test from seeing an earlier test's data.
        mUser = StartTest.signIn(mBackend);
        mApi.vehicles.remove(mUser.id);
        mApi.insurance.remove(mUser.id);
    }

    /** A vehicle already in the backend, as the app would have added it. */
    private JsonObject addVehicle(int modelId, String number) {
        JsonObject vehicle = new JsonObject();
        // The id comes from the backend's own counter, so it cannot collide with ids the backend
        // hands out when the app adds vehicles.
        vehicle.addProperty("id", mBackend.core.nextId());
        vehicle.addProperty("number", number);
        vehicle.add("model", mApi.models.get(modelId));
        mApi.vehicles.computeIfAbsent(mUser.id, k -> new ArrayList<>()).add(vehicle);
        return vehicle;
    }

    private static View row(Activity activity, int position) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.vehicles);
        // The list fills only after the backend replies, so the holder is waited for. Without the
        // wait, findViewHolderForAdapterPosition could return null and the next line would throw.
        idleMainUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View dialog(AppCompatActivity activity, String tag) throws InterruptedException {
        // The dialog fragment is added by a fragment transaction that has not run yet when the
        // click returns, so the tag is polled until it resolves.
        idleMainUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null, 5000);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    private static void typeNumber(View dialog, String... parts) {
        int[] ids = {R.id.input_vehicle_no1, R.id.input_vehicle_no2, R.id.input_vehicle_no3, R.id.input_vehicle_no4};
        // The number is split across four fields, so parts needs at least four entries or the loop
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 4; i++) ((EditText) dialog.findViewById(ids[i])).setText(parts[i]);
    }

    /** The Edit/Delete list or the delete confirmation shown last. */
    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void addVehicleFromTheMenu() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_vehicles);
        VehicleActivity activity = Robolectric.buildActivity(VehicleActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // setUp left this user with no vehicles, so the loaded list is empty and the empty view
        // shows the no-vehicles message.
        idleMainUntil(() -> activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE, 5000);
        assertEquals(activity.getString(R.string.error_vehicles), text(activity.findViewById(R.id.empty), R.id.txt_empty));

        activity.findViewById(R.id.fab_add).performClick();
        View dialog = dialog(activity, "add-vehicle");
        dialog.findViewById(R.id.img_bike).performClick();
        Spinner models = dialog.findViewById(R.id.models);
        assertEquals("Zephyr 110", models.getItemAtPosition(0).toString());
        models.setSelection(1);
        typeNumber(dialog, "ka", "01", "ab", "12");
        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please enter valid vehicle number", ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.input_vehicle_no4)).setText("1234");
        dialog.findViewById(R.id.btn_submit).performClick();
        View row = row(activity, 0);
        assertEquals("KA 01 AB 1234", text(row, R.id.txt_number));
        assertEquals("Zephyr 150 Sport", text(row, R.id.txt_model));
        assertEquals("Bike", text(row, R.id.txt_type));
        List<JsonObject> saved = mApi.vehicles.get(mUser.id);
        assertEquals(1, saved.size());
        assertEquals(2, saved.get(0).getAsJsonObject("model").get("id").getAsInt());

        // The same number again: the backend refuses it and the dialog says why.
        activity.findViewById(R.id.fab_add).performClick();
        // Idles about 200 ms so the first dialog's transactions have settled before the same tag
        // is looked up again.
        idleMainUntil(() -> false, 200);
        View again = dialog(activity, "add-vehicle");
        typeNumber(again, "KA", "01", "AB", "1234");
        again.findViewById(R.id.btn_submit).performClick();
        idleMainUntil(() -> "You have already added a vehicle with this number.".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("You have already added a vehicle with this number.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.vehicles)).getAdapter().getItemCount());
        assertEquals(1, saved.size());
    }

    @Test
    public void longPressEditsThenDeletesAVehicle() throws Exception {
        JsonObject vehicle = addVehicle(5, "KA 05 MN 4321");
        VehicleActivity activity = Robolectric.buildActivity(VehicleActivity.class).setup().get();
        row(activity, 0).performLongClick();
        latestAlert().getListView().performItemClick(null, 0, 0);
        View dialog = dialog(activity, "edit-vehicle");
        // Gives the dialog time to load its brand and model spinners before their selections are
        // read.
        idleMainUntil(() -> false, 200);
        assertEquals("MN", text(dialog, R.id.input_vehicle_no3));
        assertEquals("Aurora Auto", ((Spinner) dialog.findViewById(R.id.brands)).getSelectedItem().toString());
        assertEquals("Aurora Sedan", ((Spinner) dialog.findViewById(R.id.models)).getSelectedItem().toString());

        ((EditText) dialog.findViewById(R.id.input_vehicle_no4)).setText("");
        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please enter vehicle number", ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.input_vehicle_no4)).setText("9999");
        ((Spinner) dialog.findViewById(R.id.models)).setSelection(0);
        dialog.findViewById(R.id.btn_submit).performClick();
        idleMainUntil(() -> mApi.vehicles.get(mUser.id).get(0).get("number").getAsString().endsWith("9999"), 5000);
        idleMainUntil(() -> false, 100);
        assertEquals("Aurora Hatch", text(row(activity, 0), R.id.txt_model));
        assertEquals("KA 05 MN 9999", text(row(activity, 0), R.id.txt_number));
        assertEquals(4, vehicle.getAsJsonObject("model").get("id").getAsInt());

        row(activity, 0).performLongClick();
        latestAlert().getListView().performItemClick(null, 1, 1);
        // Lets the delete confirmation appear before its positive button is clicked.
        idleMainUntil(() -> false, 100);
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMainUntil(() -> activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE, 5000);
        assertTrue(mApi.vehicles.get(mUser.id).isEmpty());
    }

    @Test
    public void aListCutOffOnItsWayStopsTheSpinner() throws Exception {
        VehicleActivity activity;
        // While the lock is held the backend leaves the list request unanswered. The test waits up
        // to 2 s for that call to be in flight and then cancels it, so the app takes its failure
        // path instead of getting a reply.
        synchronized (TestServers.backendLock()) {
            activity = Robolectric.buildActivity(VehicleActivity.class).setup().get();
            idleMainUntil(() -> TestServers.calls().runningCallsCount() > 0, 2000);
            TestServers.calls().cancelAll();
        }
        View oops = activity.findViewById(R.id.oops);
        idleMainUntil(() -> oops.getVisibility() == View.VISIBLE, 5000);
        // The failure path must both show the error view and stop the pull-to-refresh spinner.
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.refresh)).isRefreshing());
    }

    /** MainActivity with its dashboard loaded: the service tiles and the other services. */
    private static Activity home() throws InterruptedException {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView tiles = main.findViewById(R.id.book_services);
        // The dashboard tiles come from a backend reply, so the first tile is awaited before any
        // test clicks it.
        idleMainUntil(() -> tiles.findViewHolderForAdapterPosition(0) != null, 5000);
        return main;
    }

    /** Picks the first vehicle on SelectVehicleActivity and hands the result back to MainActivity. */
    private static void pickFirstVehicle(Activity main) throws InterruptedException {
        // The tile or service click starts SelectVehicleActivity for a result. That activity is
        // built from the same intent, its first row is clicked, and receiveResult hands its result
        // intent back to MainActivity.
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SelectVehicleActivity.class.getName(), forResult.intent.getComponent().getClassName());
        Activity select = Robolectric.buildActivity(SelectVehicleActivity.class, forResult.intent).setup().get();
        row(select, 0).performClick();
        // Picking a row must finish the picker with RESULT_OK; otherwise MainActivity would get
        // nothing to act on.
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        shadowOf(main).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
    }

    @Test
    public void serviceTilePicksAVehicleForTheServiceScreen() throws Exception {
        JsonObject vehicle = addVehicle(1, "KA 02 C 1111");
        Activity main = home();
        RecyclerView tiles = main.findViewById(R.id.book_services);
        tiles.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_view_more).performClick();
        pickFirstVehicle(main);

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ServiceCategoryActivity.class.getName(), next.getComponent().getClassName());
        // The first tile's view-more link must carry type 1, the picked vehicle's id and capacity
        // 1 to the service screen.
        assertEquals(1, next.getIntExtra("type", 0));
        assertEquals(vehicle.get("id").getAsInt(), next.getIntExtra("vehicle", 0));
        assertEquals(1, next.getIntExtra("capacity", 0));
    }

    @Test
    public void insuranceForAPickedVehicle() throws Exception {
        JsonObject vehicle = addVehicle(6, "KA 03 XY 2222");
        Activity main = home();
        RecyclerView services = main.findViewById(R.id.services);
        // Position 2 of the other services opens the insurance flow, through the same vehicle
        // picker.
        services.findViewHolderForAdapterPosition(2).itemView.performClick();
        pickFirstVehicle(main);
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity insurance = Robolectric.buildActivity(BuyInsuranceActivity.class, next).setup().get();
        assertEquals("KA 03 XY 2222", text(insurance.getWindow().getDecorView(), R.id.vehicle_numberText));

        TextInputLayout year = insurance.findViewById(R.id.manufacture_year);
        EditText input = insurance.findViewById(R.id.input_manufacture_year);
        View apply = insurance.findViewById(R.id.btn_apply_now);
        apply.performClick();
        // An empty year and 1850 are both refused by the form itself, before any call to the
        // backend.
        assertEquals("Year of manufacture cannot be empty", year.getError().toString());
        input.setText("1850");
        apply.performClick();
        assertEquals("Invalid Year of manufacture", year.getError().toString());
        // The form lets a year up to 3000 through; the backend refuses one in the future.
        input.setText("2999");
        apply.performClick();
        // The refusal of 2999 comes from the backend, so the toast arrives asynchronously. Only
        // its start is checked, because the rest of the message is not fixed by this test.
        idleMainUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Enter a manufacture year between 1900 and"));
        assertFalse(insurance.isFinishing());

        input.setText("2016");
        ((CheckBox) insurance.findViewById(R.id.chk_expired)).setChecked(true);
        apply.performClick();
        idleMainUntil(insurance::isFinishing, 5000);
        assertEquals("We have received your order. One of our representatives will get in touch with you shortly.",
                ShadowToast.getTextOfLatestToast());
        // setUp cleared this user's orders, so index 0 is the order just sent.
        JsonObject sent = mApi.insurance.get(mUser.id).get(0);
        assertEquals(vehicle.get("id").getAsInt(), sent.get("vehicle").getAsInt());
        assertEquals(2016, sent.get("manufacture_year").getAsInt());
        assertTrue(sent.get("is_expired").getAsBoolean());
    }
}
