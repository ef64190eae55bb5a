/*
 * Exercises CheckoutActivity from a seeded cart: choosing and adding delivery addresses, cash on
 * delivery, and online payment through the reward dialog and the Razorpay sheet. The tests deliver
 * the sheet's result themselves by calling the activity's onPaymentSuccess and onPaymentError.
 * setUp signs in, empties the user's addresses and all orders, and stores a cart count of 3, so a
 * test can tell whether checkout reset it. The user's reward points and referrer are put back
 * after each test because the tests change them. Screen amounts are in rupees and Razorpay order
 * amounts in paise, so ₹ 1619.00 becomes 161900.
 */
package com.velberex.user;

import static com.velberex.user.TestServers.idleMainUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.velberex.user.app.MyPreference;
import com.velberex.user.server.Backend;
import com.velberex.user.server.Core;
import com.velberex.user.server.OrderApi;
import com.velberex.user.server.RewardApi;
import com.velberex.user.server.User;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Checkout from the cart: addresses, cash/card/online payment with reward points, Razorpay's result. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    private final Backend mBackend = TestServers.backend();
    /**
     * The order area holds the saved addresses, placed orders and Razorpay orders, all of which
     * the tests read back.
     */
    private final OrderApi mOrders = mBackend.area(OrderApi.class);
    private User mUser;
    /**
     * The user's points before the test (0 if there were none), written back in restorePoints.
     */
    private Integer mPoints;

    @Before
    public void setUp() {
        mUser = StartTest.signIn(mBackend);
        // Each test starts with no saved address and no orders, so the counts and indexes below
        // are exact.
        mOrders.addresses(mUser).clear();
        mOrders.orders.clear();
        mPoints = mBackend.area(RewardApi.class).points.getOrDefault(mUser.id, 0);
        // A known non-zero count: success paths expect 0 afterwards, failure paths still expect 3.
        new MyPreference(RuntimeEnvironment.getApplication()).setCartCount(3);
    }

    @After
    public void restorePoints() {
        // JUnit runs @After even when the test fails. Clearing referredBy stops the referral
        // points from carrying into later tests.
        mBackend.area(RewardApi.class).points.put(mUser.id, mPoints);
        mUser.referredBy = null;
    }

    private Map<Integer, Integer> cart(int... lines) {
        // Uses CartTest's helper, so the returned map is the server's own cart object.
        return CartTest.cart(mBackend, mUser, lines);
    }

    /** A saved delivery address of the user, as the add-address call stores it. */
    private int address(String street) {
        JsonObject a = new JsonObject();
        // The id comes from the server core's counter, like the other seeded records.
        a.addProperty("id", mBackend.core.nextId());
        for (String key : new String[]{"name", "mobile", "email_id", "city", "state", "country", "zip_code"})
            a.addProperty(key, key.equals("zip_code") ? "600001" : "x");
        // Only the street tells these addresses apart. Every other required field is "x", and the
        // zip code is 600001.
        a.addProperty("street", street);
        // Addresses are appended, so the first one made is the first card on screen.
        mOrders.addresses(mUser).add(a);
        // A placed order's address field should equal this returned id.
        return a.get("id").getAsInt();
    }

    private CheckoutActivity checkout(float amount) throws InterruptedException {
        // The amount normally comes from the cart screen's checkout tap, as
        // cashOnDeliveryToTheChosenAddress shows. Here it is passed directly.
        Intent intent = new Intent().putExtra("amount", amount);
        CheckoutActivity activity = Robolectric.buildActivity(CheckoutActivity.class, intent).setup().get();
        // The address section becomes visible once the addresses have loaded.
        idleMainUntil(() -> activity.findViewById(R.id.address).getVisibility() == View.VISIBLE, 5000);
        return activity;
    }


    /** The reward dialog on the screen, once it shows the user's points. */
    private static View rewardDialog(CheckoutActivity activity) throws InterruptedException {
        // The dialog is a fragment tagged "reward", added after the payment tap.
        idleMainUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("reward") != null, 2000);
        DialogFragment reward = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("reward");
        // Its views are read from the dialog's own window, not from the activity.
        View dialog = reward.getDialog().getWindow().getDecorView();
        // The reward section appears once the user's points have loaded.
        idleMainUntil(() -> dialog.findViewById(R.id.reward).getVisibility() == View.VISIBLE, 5000);
        return dialog;
    }

    /** Chooses "Pay online", uses the points or not in the reward dialog and pays: Razorpay's sheet opens. */
    private OrderApi.RazorpayOrder payOnline(CheckoutActivity activity, boolean points, String shown) throws Exception {
        // With Pay online checked, the payment tap opens the reward dialog instead of placing the
        // order.
        activity.findViewById(R.id.radio_pay_online).performClick();
        activity.findViewById(R.id.payment).performClick();
        View dialog = rewardDialog(activity);
        // Ticking the wallet box applies the points and lowers the shown amount.
        if (points) dialog.findViewById(R.id.chk_wallet).performClick();
        assertEquals(shown, ((TextView) dialog.findViewById(R.id.txt_amount)).getText().toString());
        dialog.findViewById(R.id.btn_pay_now).performClick();
        idleMainUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        Intent sheet = shadowOf(activity).getNextStartedActivity();
        // Paying starts Razorpay's own checkout activity. Its options arrive as a JSON string in
        // the "OPTIONS" extra.
        assertEquals(com.razorpay.CheckoutActivity.class.getName(), sheet.getComponent().getClassName());
        JSONObject options = new JSONObject(sheet.getStringExtra("OPTIONS"));
        // The order_id in the options is the key of the server's Razorpay order. That order is
        // returned for the caller's checks.
        OrderApi.RazorpayOrder order = mOrders.razorpayOrders.get(options.getString("order_id"));
        // The sheet must ask for exactly the amount the server order holds.
        assertEquals(order.amount, options.getInt("amount"));
        return order;
    }

    @Test
    public void onlinePaymentWithPointsPlacesTheOrder() throws Exception {
        Map<Integer, Integer> cart = cart(101, 1, 201, 1);
        address("1 Mount Road");
        RewardApi rewards = mBackend.area(RewardApi.class);
        // 70 points of the user's own and 50 for having been referred: both are offered and taken.
        rewards.points.put(mUser.id, 70);
        mUser.referredBy = 2;
        // 1739 with 120 points taken off leaves 1619 rupees, which is 161900 paise.
        CheckoutActivity activity = checkout(1739f);
        // Nothing is checked at first, and the bar reads as cash or card would.
        assertEquals(-1, ((RadioGroup) activity.findViewById(R.id.grp_payment_type)).getCheckedRadioButtonId());
        assertEquals("Checkout now", ((TextView) activity.findViewById(R.id.txt_checkout)).getText().toString());
        OrderApi.RazorpayOrder order = payOnline(activity, true, "Pay ₹ 1619.00");
        assertEquals(161900, order.amount);
        // The server order records the 120 points to spend.
        assertEquals(120, order.points);

        // Delivered the way Razorpay would call back. The signature comes from Core.signature over
        // this order and payment id, so it verifies.
        activity.onPaymentSuccess("pay_1", TestServers.paymentData(order.id, "pay_1", Core.signature(order.id, "pay_1")));
        idleMainUntil(() -> !mOrders.orders.isEmpty(), 5000);
        // Lets the toast and the next screen land after the orders appear.
        idleMainUntil(() -> false, 100);
        assertEquals("Payment successful. Your order has been placed.", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
        // One order per cart line, so two here, and the first carries the payment id.
        assertEquals(2, mOrders.orders.size());
        assertEquals("pay_1", mOrders.orders.get(0).paymentId);
        assertTrue(cart.isEmpty());
        // Both the user's own points and the referral points were spent.
        assertEquals(0, rewards.amount(mUser));
    }

    @Test
    public void theWalletTickedBeforeARotationStillCountsAfterIt() throws Exception {
        // One unit at 540 and 40 points: 500 to pay with the wallet ticked.
        cart(101, 1);
        address("1 Mount Road");
        mBackend.area(RewardApi.class).points.put(mUser.id, 40);
        ActivityController<CheckoutActivity> screen = Robolectric.buildActivity(CheckoutActivity.class,
                new Intent().putExtra("amount", 540f)).setup();
        idleMainUntil(() -> screen.get().findViewById(R.id.address).getVisibility() == View.VISIBLE, 5000);
        screen.get().findViewById(R.id.radio_pay_online).performClick();
        screen.get().findViewById(R.id.payment).performClick();
        View dialog = rewardDialog(screen.get());
        dialog.findViewById(R.id.chk_wallet).performClick();
        assertEquals("Pay ₹ 500.00", ((TextView) dialog.findViewById(R.id.txt_amount)).getText().toString());
        // recreate destroys and rebuilds the activity, as a rotation does. The reward dialog
        // fragment comes back with it.
        screen.recreate();
        View restored = rewardDialog(screen.get());
        // The restored dialog still takes the points off, so the tick survived.
        assertEquals("Pay ₹ 500.00", ((TextView) restored.findViewById(R.id.txt_amount)).getText().toString());
    }

    @Test
    public void failedOrCancelledPaymentPlacesNoOrder() throws Exception {
        Map<Integer, Integer> cart = cart(101, 2);
        address("1 Mount Road");
        CheckoutActivity activity = checkout(1080f);
        // No points ticked, so the full 2 × 540 = 1080 is charged, which is 108000 paise.
        OrderApi.RazorpayOrder order = payOnline(activity, false, "Pay ₹ 1080.00");
        assertEquals(108000, order.amount);

        // A result whose signature the server did not make is refused.
        activity.onPaymentSuccess("pay_2", TestServers.paymentData(order.id, "pay_2", Core.signature(order.id, "pay_3")));
        // The signature was made over pay_3, not the reported pay_2, so the check fails.
        idleMainUntil(() -> "Payment signature verification failed.".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // Then the sheet reports a cancel. Its description becomes the toast, and the progress
        // view is hidden.
        activity.onPaymentError(Checkout.PAYMENT_CANCELED, "Payment cancelled by user", new PaymentData());
        assertEquals("Payment cancelled by user", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        // Neither path placed an order, changed the cart, opened another screen or touched the
        // stored count of 3.
        assertTrue(mOrders.orders.isEmpty());
        assertEquals(Map.of(101, 2), cart);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(3, new MyPreference(activity).getCartCount());
    }

    @Test
    public void cashOnDeliveryToTheChosenAddress() throws Exception {
        Map<Integer, Integer> cart = cart(101, 2);
        address("1 Mount Road");
        int chosen = address("22 MG Road");
        // Starts from the cart screen to check the amount it passes on: 2 × 540 = 1080.
        CartActivity cartScreen = Robolectric.buildActivity(CartActivity.class).setup().get();
        RecyclerView lines = cartScreen.findViewById(R.id.products);
        // Waits for the cart to load before tapping checkout.
        CartTest.row(lines, 0);
        cartScreen.findViewById(R.id.checkout).performClick();
        Intent intent = shadowOf(cartScreen).getNextStartedActivity();
        assertEquals(1080f, intent.getFloatExtra("amount", 0), 0);

        CheckoutActivity activity = Robolectric.buildActivity(CheckoutActivity.class, intent).setup().get();
        RecyclerView addresses = activity.findViewById(R.id.addresses);
        View first = CartTest.row(addresses, 0);
        // The first address is selected by default.
        assertEquals(View.VISIBLE, first.findViewById(R.id.selected).getVisibility());
        // Tapping another card moves the selection. The first card's marker turns invisible but
        // keeps its space.
        CartTest.row(addresses, 1).performClick();
        idleMainUntil(() -> false, 100);
        assertEquals(View.INVISIBLE, CartTest.row(addresses, 0).findViewById(R.id.selected).getVisibility());
        assertEquals(View.VISIBLE, CartTest.row(addresses, 1).findViewById(R.id.selected).getVisibility());
        // With cash on delivery, the bar stays at "Checkout now" and the payment tap places the
        // order with no dialog.
        activity.findViewById(R.id.radio_cod).performClick();
        assertEquals("Checkout now", ((TextView) activity.findViewById(R.id.txt_checkout)).getText().toString());
        activity.findViewById(R.id.payment).performClick();
        idleMainUntil(() -> !mOrders.orders.isEmpty(), 5000);
        idleMainUntil(() -> false, 100);

        assertEquals("Order placed successfully", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
        // The clear-task flag means back from the order screen does not return to checkout or the
        // cart.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        OrderApi.ShopOrder order = mOrders.orders.get(0);
        assertEquals(chosen, order.address);
        assertEquals(OrderApi.PAY_CASH, order.paymentMode);
        // The quantity of the single cart line.
        assertEquals(2, order.quantity);
        assertTrue(cart.isEmpty());
        // A placed order resets the stored count from 3 to 0.
        assertEquals(0, new MyPreference(activity).getCartCount());
    }

    @Test
    public void addAnAddressAfterCheckoutIsRefusedWithoutOne() throws Exception {
        cart(101, 1);
        CheckoutActivity activity = checkout(540f);
        // With no address saved, the empty view shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        activity.findViewById(R.id.radio_cod).performClick();
        activity.findViewById(R.id.payment).performClick();
        // Paying with no address selected is refused with this toast.
        assertEquals("Please add and select delivery address to continue", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.txt_add_address).performClick();
        idleMainUntil(() -> false, 100);
        // The add-address dialog is a fragment tagged "add-address". The 100 ms lets it show.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("add-address");
        View dialog = fragment.getDialog().getWindow().getDecorView();
        ((TextView) dialog.findViewById(R.id.input_name)).setText("Demo Rider");
        ((TextView) dialog.findViewById(R.id.input_phone)).setText("9876543210");
        ((TextView) dialog.findViewById(R.id.input_email)).setText("demo@velberex.example");
        ((TextView) dialog.findViewById(R.id.input_street)).setText("5 Residency Road");
        ((TextView) dialog.findViewById(R.id.input_zip_code)).setText("560025");
        // Every field except the city is filled, so the city check is what refuses the submit.
        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please Select the Valid City", ShadowToast.getTextOfLatestToast());

        Spinner city = dialog.findViewById(R.id.spinner_city);
        // A city picked and then taken back counts as none.
        city.setSelection(1);
        city.setSelection(0);
        dialog.findViewById(R.id.btn_submit).performClick();
        // The submit button is still showing, so the dialog did not go on to save.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_submit).getVisibility());

        city.setSelection(2);
        // Picking a city fills in its state and country. The wait is for the state spinner to
        // follow.
        idleMainUntil(() -> ((Spinner) dialog.findViewById(R.id.spinner_state)).getSelectedItemPosition() == 2, 2000);
        assertEquals("India", ((Spinner) dialog.findViewById(R.id.spinner_country)).getSelectedItem());
        dialog.findViewById(R.id.btn_submit).performClick();
        // The address is saved on the server, and then the dialog fragment is removed.
        idleMainUntil(() -> !mOrders.addresses(mUser).isEmpty(), 5000);
        idleMainUntil(() -> !fragment.isAdded(), 2000);

        JsonObject saved = mOrders.addresses(mUser).get(0);
        // The values are stored exactly as the spinners hold them.
        assertEquals("Banglore", saved.get("city").getAsString());
        assertEquals("Karnataka", saved.get("state").getAsString());
        // The landmark was left empty and is stored as JSON null.
        assertTrue(saved.get("landmark").isJsonNull());
        // The card joins street, city, state and country with commas, then adds the zip after a
        // dash.
        View card = CartTest.row(activity.findViewById(R.id.addresses), 0);
        assertEquals("5 Residency Road, Banglore, Karnataka, India - 560025",
                ((TextView) card.findViewById(R.id.txt_address)).getText().toString());
        // The new address is selected at once and the empty view is hidden.
        assertEquals(View.VISIBLE, card.findViewById(R.id.selected).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
        // Cash on delivery is still checked from before, so this tap places the order.
        activity.findViewById(R.id.payment).performClick();
        idleMainUntil(() -> !mOrders.orders.isEmpty(), 5000);
        assertEquals(saved.get("id").getAsInt(), mOrders.orders.get(0).address);
    }
}
