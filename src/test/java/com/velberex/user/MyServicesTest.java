/*
 * Tests the service booking screens: OngoingServiceActivity, with its category filter, cancel,
 * call, photo upload and payment, and CompletedServiceActivity, with rating. Each test makes a
 * fresh signed-in user with newUser and copies the seeded booking 501 into it with book, so a test
 * sees only its own bookings. The object book returns is the one the server stores, so a status
 * change the app makes is read straight from it. Statuses are plain numbers: the tests use 1 for a
 * new booking, 2 once advanced, 4 after a cancel, 3 for one that can be paid and 5 for one listed
 * as completed.
 */
package com.velberex.user;

import static com.velberex.user.TestServers.idleMainUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velberex.user.app.MyPreference;
import com.velberex.user.model.Category;
import com.velberex.user.server.Backend;
import com.velberex.user.server.Core;
import com.velberex.user.server.RewardApi;
import com.velberex.user.server.ServiceOrderApi;
import com.velberex.user.server.User;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Ongoing bookings (cancel, call, photos), paying for a service, completed bookings and rating. */
@RunWith(RobolectricTestRunner.class)
public class MyServicesTest {

    private final Backend mBackend = TestServers.backend();
    /**
     * The booking area holds the seeded bookings, advance, and the Razorpay orders made for
     * bookings.
     */
    private final ServiceOrderApi mApi = mBackend.area(ServiceOrderApi.class);

    /** A new signed-in user, so each test sees only its own bookings. */
    static User newUser(Backend backend) {
        // Takes two values from the core's counter: one for the id and one appended to the
        // username.
        User user = new User(backend.core.nextId(), "70000" + backend.core.nextId(), "pass1234", "Test Rider", null);
        // The user is marked active, stored, and then its token and id are saved as the app's
        // signed-in user.
        user.active = true;
        backend.core.users.put(user.id, user);
        MyPreference preference = new MyPreference(RuntimeEnvironment.getApplication());
        // The token comes from issueToken, so the app's requests are made as this user.
        preference.setToken(backend.core.issueToken(user));
        preference.setId(user.id);
        return user;
    }

    /** A booking of the user made from the seeded one (provider Ravi Roadside, KA01AB1234), as the booking area would. */
    static JsonObject book(Backend backend, User user, int type, int status) {
        ServiceOrderApi api = backend.area(ServiceOrderApi.class);
        // deepCopy keeps the seeded 501 unchanged. The provider, vehicle, category and price shown
        // later come from it.
        JsonObject order = api.serviceOrders.get(501).deepCopy();
        order.addProperty("id", backend.core.nextId());
        order.addProperty("customer", user.id);
        order.addProperty("type", type);
        order.addProperty("status", status);
        // Stored under its new id. The same object is returned, so later server changes show in
        // it.
        api.serviceOrders.put(order.get("id").getAsInt(), order);
        return order;
    }

    /** Walks from the home screen's menu to the screen the item opens. */
    private static <T extends Activity> T fromMenu(Class<T> type, int item) {
        // The item is clicked on a started home screen. The intent it starts is checked and then
        // launched.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(item);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static RecyclerView list(Activity activity, int id, int count) throws InterruptedException {
        RecyclerView list = activity.findViewById(id);
        // Both the adapter count and the laid-out children must match, so rows can be read with
        // getChildAt.
        idleMainUntil(() -> list.getAdapter().getItemCount() == count && list.getChildCount() == count, 5000);
        // The screen may fetch twice (category restore and the posted first run): let both land.
        idleMainUntil(() -> false, 300);
        // Checked again after the pause, so a later fetch that changed the list fails here.
        assertEquals(count, list.getAdapter().getItemCount());
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @SuppressWarnings("unchecked")
    private static List<Category> categories(Activity activity) throws Exception {
        // getDeclaredField on the runtime class means the field must be declared on that class
        // itself, not inherited.
        Field field = activity.getClass().getDeclaredField("mCategoryList");
        field.setAccessible(true);
        return (List<Category>) field.get(activity);
    }

    private static void confirm() {
        // Confirms the latest AlertDialog through its positive button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void ongoingShowsTheSavedCategorysBookings() throws Exception {
        User user = newUser(mBackend);
        // Saved type 2 selects the second category (index 1). The entry index is the type minus
        // one, as the next test also shows.
        new MyPreference(RuntimeEnvironment.getApplication()).setSelectedType(2);
        // Three type-2 bookings, one advanced and one at 5, plus a type-1 booking in another
        // category.
        JsonObject pending = book(mBackend, user, 2, 1);
        // advance moves the stored booking on and returns it.
        JsonObject accepted = mApi.advance(book(mBackend, user, 2, 1).get("id").getAsInt());
        book(mBackend, user, 2, 5);
        book(mBackend, user, 1, 1);

        OngoingServiceActivity activity = fromMenu(OngoingServiceActivity.class, R.id.action_ongoing);
        assertTrue(categories(activity).get(1).isSelected());
        // Two rows: the new and the advanced type-2 bookings. The status-5 booking and the type-1
        // booking are left out.
        RecyclerView list = list(activity, R.id.orders, 2);
        View first = list.getChildAt(0), second = list.getChildAt(1);
        // The advanced booking, though created second, is the top row and shows its OTP.
        assertEquals("Booking ID: " + accepted.get("id").getAsInt(), text(first, R.id.txt_booking_id));
        assertEquals("OTP: " + accepted.get("otp").getAsString(), text(first, R.id.txt_otp));
        assertEquals("Booking ID: " + pending.get("id").getAsInt(), text(second, R.id.txt_booking_id));
        // The remaining fields come from the seeded booking.
        assertEquals("Tyres", text(second, R.id.txt_category));
        assertEquals("Puncture repair", text(second, R.id.txt_sub_category));
        assertEquals("Ravi Roadside", text(second, R.id.txt_name));
        assertEquals("KA01AB1234", text(second, R.id.txt_vehicle));
        assertEquals("Swift - 1200 cc", text(second, R.id.txt_model));
        assertEquals("₹ 450.00", text(second, R.id.txt_price));

        second.performClick();
        // Advances the main looper 1 s so the row's expansion finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The row is looked up again by position, since the click may rebind it.
        View expanded = list.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(shown(expanded, R.id.detail));

        // Calling the provider dials the provider's number.
        expanded.findViewById(R.id.btn_call_now).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The provider's number comes from the seeded booking.
        assertEquals("tel:9000000051", dial.getDataString());
    }

    @Test
    public void afterABookingTheScreenOpensOnItsCategory() throws Exception {
        User user = newUser(mBackend);
        // The saved type 1 is overridden by the intent's type 3, which selects index 2.
        new MyPreference(RuntimeEnvironment.getApplication()).setSelectedType(1);
        book(mBackend, user, 3, 1);

        // As ServiceBookingActivity opens it after a Clean & Wash booking.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OngoingServiceActivity.class).putExtra("type", 3);
        OngoingServiceActivity activity = Robolectric.buildActivity(OngoingServiceActivity.class, intent).setup().get();
        list(activity, R.id.orders, 1);
        assertTrue(categories(activity).get(2).isSelected());
    }

    @Test
    public void cancelAPendingBooking() throws Exception {
        User user = newUser(mBackend);
        JsonObject order = book(mBackend, user, 1, 1);
        OngoingServiceActivity activity = Robolectric.buildActivity(OngoingServiceActivity.class).setup().get();
        // Cancel asks for confirmation, which confirm gives.
        list(activity, R.id.orders, 1).getChildAt(0).findViewById(R.id.txt_cancel).performClick();
        confirm();

        // Waits for the list to empty, and then for the empty view to appear.
        list(activity, R.id.orders, 0);
        idleMainUntil(() -> activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE, 5000);
        assertEquals("Booking cancelled.", ShadowToast.getTextOfLatestToast());
        // The server records the cancel as status 4.
        assertEquals(4, order.get("status").getAsInt());
    }

    @Test
    public void aBookingPastPendingCannotBeCancelled() throws Exception {
        User user = newUser(mBackend);
        JsonObject order = book(mBackend, user, 1, 1);
        OngoingServiceActivity activity = Robolectric.buildActivity(OngoingServiceActivity.class).setup().get();
        // The row is read while the booking is still new, so it still offers cancel.
        View row = list(activity, R.id.orders, 1).getChildAt(0);
        mApi.advance(order.get("id").getAsInt()); // the provider accepts meanwhile
        row.findViewById(R.id.txt_cancel).performClick();
        confirm();

        idleMainUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        // The server refuses, and the status stays at 2.
        assertEquals("Only a pending booking can be cancelled.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, order.get("status").getAsInt());
    }

    @Test
    public void addPhotosToABooking() throws Exception {
        User user = newUser(mBackend);
        JsonObject order = book(mBackend, user, 1, 1);
        // The permissions are granted up front so no permission request stands between the tap and
        // the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        OngoingServiceActivity activity = Robolectric.buildActivity(OngoingServiceActivity.class).setup().get();
        list(activity, R.id.orders, 1).getChildAt(0).findViewById(R.id.txt_add_photos).performClick();

        // The picker is a GET_CONTENT intent. Its result is sent back below.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Two photos picked at once in the gallery.
        Uri uri = Uri.parse("content://photos/scratch.jpg"), second = Uri.parse("content://photos/tyre.jpg");
        // The content resolver returns these bytes for each uri: 3 for the first photo and 1 for
        // the second.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(activity.getContentResolver()).registerInputStream(second, new ByteArrayInputStream(new byte[]{4}));
        // RESULT_OK with both uris delivers the pick to the activity, which uploads them.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, TestServers.pickedTogether(uri, second));

        RecyclerView list = activity.findViewById(R.id.orders);
        // Waits until the row's image list holds both uploads.
        idleMainUntil(() -> list.getChildCount() == 1
                && ((RecyclerView) list.getChildAt(0).findViewById(R.id.images)).getAdapter().getItemCount() == 2, 5000);
        assertEquals("Photos uploaded.", ShadowToast.getTextOfLatestToast());
        // The server booking now lists both images.
        assertEquals(2, order.getAsJsonArray("images").size());
        // The stored file is named by the last path segment of the image URL. Its 3 bytes show the
        // first photo's content was uploaded.
        String image = order.getAsJsonArray("images").get(0).getAsJsonObject().get("image").getAsString();
        assertEquals(3, mBackend.core.files.get(image.substring(image.lastIndexOf('/') + 1)).data.length);
    }

    /** Opens the reward dialog on the ongoing row and pays, ticking the wallet box when asked. */
    private OngoingServiceActivity pay(JsonObject order, boolean wallet) throws Exception {
        OngoingServiceActivity activity = Robolectric.buildActivity(OngoingServiceActivity.class).setup().get();
        View row = list(activity, R.id.orders, 1).getChildAt(0);
        // The booking starts out unpaid.
        assertFalse(shown(row, R.id.txt_paid));
        row.findViewById(R.id.btn_pay_now).performClick();
        // 100 ms for the reward dialog fragment to be added.
        idleMainUntil(() -> false, 100);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("reward");
        // Waits for the points to load into the dialog.
        idleMainUntil(() -> shown(dialog.getView(), R.id.reward), 5000);
        if (wallet) dialog.getView().findViewById(R.id.chk_wallet).performClick();
        dialog.getView().findViewById(R.id.btn_pay_now).performClick();
        return activity;
    }


    @Test
    public void payTheRestOfAServiceWithRazorpay() throws Exception {
        User user = newUser(mBackend);
        mBackend.area(RewardApi.class).points.put(user.id, 100);
        // A booking at status 3, with cost and payment_enabled set as the server would set them
        // when payment is due.
        JsonObject order = book(mBackend, user, 1, 3);
        order.addProperty("cost", 1800);
        order.addProperty("payment_enabled", true);
        OngoingServiceActivity activity = pay(order, true);

        // Paying creates a Razorpay order on the server tied to the booking. It is found by its
        // booking field.
        idleMainUntil(() -> mApi.razorpayOrders.values().stream().anyMatch(o -> o.get("booking").equals(order.get("id"))), 5000);
        Map.Entry<String, JsonObject> razorpay = mApi.razorpayOrders.entrySet().stream()
                .filter(e -> e.getValue().get("booking").equals(order.get("id"))).findFirst().get();
        // 1800 − 100 points leaves 1700 rupees, which is 170000 paise.
        assertEquals(170000, razorpay.getValue().get("amount").getAsInt());
        // Lets the Razorpay sheet start.
        idleMainUntil(() -> false, 200);
        Intent checkout = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.razorpay.CheckoutActivity", checkout.getComponent().getClassName());

        // A forged signature is refused and the booking stays unpaid.
        activity.onPaymentSuccess("pay_1", TestServers.paymentData(razorpay.getKey(), "pay_1", "forged"));
        idleMainUntil(() -> "Payment signature verification failed.".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(order.get("is_paid").getAsBoolean());

        // Razorpay's answer, signed as the gateway signs it.
        activity.onPaymentSuccess("pay_2", TestServers.paymentData(razorpay.getKey(), "pay_2", Core.signature(razorpay.getKey(), "pay_2")));
        RecyclerView list = activity.findViewById(R.id.orders);
        // After the verified result, the row shows paid and hides pay now.
        idleMainUntil(() -> list.getChildCount() == 1 && shown(list.getChildAt(0), R.id.txt_paid), 5000);
        assertEquals("Payment successful.", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(list.getChildAt(0), R.id.btn_pay_now));
        assertTrue(order.get("is_paid").getAsBoolean());
        // All 100 points were spent.
        assertEquals(0, (int) mBackend.area(RewardApi.class).points.get(user.id));
    }

    @Test
    public void pointsCoveringTheCostSkipRazorpay() throws Exception {
        User user = newUser(mBackend);
        mBackend.area(RewardApi.class).points.put(user.id, 500);
        JsonObject order = book(mBackend, user, 1, 3);
        // A cost of 399 against 500 points is fully covered, so 101 are left and no Razorpay sheet
        // opens.
        order.addProperty("cost", 399);
        order.addProperty("payment_enabled", true);
        OngoingServiceActivity activity = pay(order, true);

        RecyclerView list = activity.findViewById(R.id.orders);
        idleMainUntil(() -> order.get("is_paid").getAsBoolean() && list.getChildCount() == 1 && shown(list.getChildAt(0), R.id.txt_paid), 5000);
        assertEquals("Paid with 399 reward points.", ShadowToast.getTextOfLatestToast());
        assertEquals(101, (int) mBackend.area(RewardApi.class).points.get(user.id));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void completedBookingsAndRating() throws Exception {
        User user = newUser(mBackend);
        // Statuses 5, 4 and 3. The list shows two of these bookings.
        JsonObject done = book(mBackend, user, 1, 5);
        book(mBackend, user, 1, 4);
        book(mBackend, user, 1, 3);

        CompletedServiceActivity activity = fromMenu(CompletedServiceActivity.class, R.id.action_completed);
        RecyclerView list = list(activity, R.id.orders, 2);
        // The second row is the first booking made, the one at 5.
        View row = list.getChildAt(1);
        assertEquals("Order ID: " + done.get("id").getAsInt(), text(row, R.id.order_id));
        // With no rating yet, the stars are hidden and rate now is offered.
        assertFalse(shown(row, R.id.rating));
        row.findViewById(R.id.btn_rate_now).performClick();
        // 100 ms for the dialog tagged "rating" to be added.
        idleMainUntil(() -> false, 100);

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("rating");
        ((RatingBar) dialog.getView().findViewById(R.id.rating)).setRating(4f);
        ((TextView) dialog.getView().findViewById(R.id.input_review)).setText("Quick and tidy");
        dialog.getView().findViewById(R.id.btn_submit).performClick();

        // After submit, the row shows the 4-star rating and drops the rate button, and the dialog
        // is dismissed.
        idleMainUntil(() -> shown(list.getChildAt(1), R.id.rating), 5000);
        assertEquals(4f, ((RatingBar) list.getChildAt(1).findViewById(R.id.rating)).getRating(), 0f);
        assertFalse(shown(list.getChildAt(1), R.id.btn_rate_now));
        assertFalse(dialog.isAdded());
        // The server keeps the review inside the booking's rating object.
        assertEquals("Quick and tidy", done.getAsJsonObject("rating").get("review").getAsString());
    }
}
