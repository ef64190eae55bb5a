/*
 * Robolectric tests of the "my orders" screen against the test backend. Each test signs in the
 * demo user, empties the order store and seeds orders with chosen statuses straight into it. It
 * then opens the screen from the home menu and reads the rows of each status tab. Cancelling goes
 * through a row's cancel button and a confirmation alert, then runs the main looper until the
 * answer shows. Checks cover both the screen and the stored ShopOrder objects, which the tests
 * also change directly to play the shop's side.
 */
package com.velberex.user;

import static com.velberex.user.CartTest.alert;
import static com.velberex.user.CartTest.row;
import static com.velberex.user.CartTest.text;
import static com.velberex.user.TestServers.idleMainUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velberex.user.adapter.CancelledAdapter;
import com.velberex.user.adapter.ShippedAdapter;
import com.velberex.user.fragment.CancelledFragment;
import com.velberex.user.fragment.DeliveredFragment;
import com.velberex.user.fragment.OrderFragment;
import com.velberex.user.fragment.PackedFragment;
import com.velberex.user.fragment.ShippedFragment;
import com.velberex.user.holder.OrderHolder;
import com.velberex.user.model.Cancelled;
import com.velberex.user.model.Shipped;
import com.velberex.user.server.Backend;
import com.velberex.user.server.OrderApi;
import com.velberex.user.server.User;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My orders: five tabs by status, cancelling a pending order. */
@RunWith(RobolectricTestRunner.class)
public class ShopOrderTest {

    private final Backend mBackend = TestServers.backend();
    /**
     * The order area whose orders list the screen's requests read; tests hold references to the
     * ShopOrder objects in it and read or change their status directly.
     */
    private final OrderApi mOrders = mBackend.area(OrderApi.class);
    private User mUser;

    @Before
    public void setUp() {
        // Stores the demo user's token and id in preferences, so the screen's requests run as this
        // user, whose id order() stamps on each order.
        mUser = StartTest.signIn(mBackend);
        // Emptied before each test so the tabs show only the orders that test seeds and row 0 is
        // always the seeded one.
        mOrders.orders.clear();
    }

    /**
     * Builds and stores one order of the signed-in user for the given offer, using the offer's
     * actual_price as the unit price; the first test expects ₹ 1080.00 for offer 101 at quantity
     * 2, twice its 540.
     */
    private OrderApi.ShopOrder order(int vendorProduct, int quantity, int status) {
        OrderApi.ShopOrder order = new OrderApi.ShopOrder();
        // A fresh id, which the row shows as "Order ID: <id>".
        order.id = mBackend.core.nextId();
        order.user = mUser.id;
        order.vendorProduct = vendorProduct;
        order.quantity = quantity;
        order.price = mBackend.core.vendorProducts.get(vendorProduct).get("actual_price").getAsFloat();
        order.status = status;
        // A fixed creation text, which the row shows unchanged in its ordered-on field.
        order.createdOn = "02 Mar 2024, 10:15 AM";
        mOrders.orders.add(order);
        // The stored object itself is returned, so a test sees a status the cancel request changed
        // and can change the status as the shop would.
        return order;
    }

    /** Opens my orders from the home menu. */
    private OrderActivity orders() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_orders);
        // The order screen is built from the intent the menu click started, so any extras the menu
        // puts on it reach the activity.
        return Robolectric.buildActivity(OrderActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Returns the first attached fragment of the given class and fails the test with the class
     * name when no tab of that type is attached.
     */
    private static Fragment page(OrderActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f;
        throw new AssertionError(type + " not shown");
    }

    /** The list of the tab's fragment. */
    private static RecyclerView tab(OrderActivity activity, Class<? extends Fragment> type) {
        return page(activity, type).getView().findViewById(R.id.orders);
    }

    @Test
    public void ordersByStatusAndCancelAPendingOne() throws Exception {
        // One order per open status, so each of the four tabs has exactly one row and the
        // cancelled tab starts empty.
        OrderApi.ShopOrder pending = order(101, 2, OrderApi.NEW);
        order(201, 1, OrderApi.PACKED);
        order(301, 1, OrderApi.SHIPPED);
        order(501, 3, OrderApi.DELIVERED);
        OrderActivity activity = orders();
        View row = row(tab(activity, OrderFragment.class), 0);
        assertEquals("Engine Oil 10W-40 1L", text(row, R.id.txt_product));
        assertEquals("Order ID: " + pending.id, text(row, R.id.txt_order_id));
        assertEquals("₹ 1080.00", text(row, R.id.txt_price));
        assertEquals("02 Mar 2024, 10:15 AM", text(row, R.id.txt_ordered_on));
        assertEquals("Brake Pad Set", text(row(tab(activity, PackedFragment.class), 0), R.id.txt_product));
        assertEquals("Helmet, Full Face", text(row(tab(activity, ShippedFragment.class), 0), R.id.txt_product));
        assertEquals("Wiper Blades (pair)", text(row(tab(activity, DeliveredFragment.class), 0), R.id.txt_product));
        // The cancelled tab's list is kept from before the cancel; it is checked again after its
        // refresh.
        RecyclerView cancelled = tab(activity, CancelledFragment.class);
        assertEquals(0, cancelled.getAdapter().getItemCount());

        row.findViewById(R.id.cancel_order).performClick();
        // Confirming the alert sends the cancel; the wait then runs the main looper until the
        // pending tab has no rows left, for at most 5000 ms.
        alert("Are you sure want to cancel the Order?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainUntil(() -> tab(activity, OrderFragment.class).getAdapter().getItemCount() == 0, 5000);
        assertEquals("Your has been Order Cancelled", ShadowToast.getTextOfLatestToast());
        // The stored order itself was moved to CANCELLED, so the server did the cancel and not
        // only the list.
        assertEquals(OrderApi.CANCELLED, pending.status);
        // With its one order gone, the pending tab shows its empty view and message.
        View empty = page(activity, OrderFragment.class).getView().findViewById(R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No orders yet", text(empty, R.id.txt_empty));

        // Pulling the cancelled tab down shows the order there.
        ((SwipeRefreshLayout.OnRefreshListener) page(activity, CancelledFragment.class)).onRefresh();
        // The cancelled tab only shows the order after its own refresh, since it is not reloaded
        // when the pending tab changes.
        assertEquals("Engine Oil 10W-40 1L", text(row(cancelled, 0), R.id.txt_product));
    }

    @Test
    public void onlyPendingOrdersCanBeCancelled() throws Exception {
        OrderApi.ShopOrder order = order(301, 1, OrderApi.NEW);
        OrderActivity activity = orders();
        View row = row(tab(activity, OrderFragment.class), 0);

        row.findViewById(R.id.cancel_order).performClick();
        // Declining the alert must send nothing; the always-false condition just runs the main
        // looper for 200 ms so a stray request would have been answered.
        alert("Are you sure want to cancel the Order?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleMainUntil(() -> false, 200);
        assertEquals(OrderApi.NEW, order.status);

        // The shop packs it while the list is on screen.
        order.status = OrderApi.PACKED;
        row.findViewById(R.id.cancel_order).performClick();
        alert("Are you sure want to cancel the Order?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until some toast appears, which here is the server's refusal.
        idleMainUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals("Only pending orders can be cancelled.", ShadowToast.getTextOfLatestToast());
        // The refused cancel leaves the stored status at PACKED.
        assertEquals(OrderApi.PACKED, order.status);
    }

    /** A row reused from a closed order offers cancel again when it shows an open one. */
    @Test
    public void aReusedRowOffersCancelAgainForAnOpenOrder() throws Exception {
        // Feeds two status adapters the same two orders (Cancelled first, New second) and binds
        // one holder to row 0 and then row 1, as a RecyclerView does when it reuses a row.
        OrderActivity activity = orders();
        String row = "{\"id\":%d,\"quantity\":1,\"product\":{\"actual_price\":10,\"product\":{\"name\":\"Oil\"}},"
                + "\"status\":{\"name\":\"%s\"}}";
        String json = "[" + String.format(row, 1, "Cancelled") + "," + String.format(row, 2, "New") + "]";
        List<Cancelled> cancelled = new Gson().fromJson(json, new TypeToken<List<Cancelled>>() {}.getType());
        // The same JSON is parsed once for each model type, so both adapters see identical data.
        List<Shipped> shipped = new Gson().fromJson(json, new TypeToken<List<Shipped>>() {}.getType());
        RecyclerView.Adapter[] adapters = {
                new CancelledAdapter(activity, null, cancelled, (CancelledFragment) page(activity, CancelledFragment.class)),
                new ShippedAdapter(activity, null, shipped, (ShippedFragment) page(activity, ShippedFragment.class))};
        // The loop variable is a raw-array element cast to RecyclerView.Adapter<OrderHolder>, so
        // both adapters are driven the same way.
        for (RecyclerView.Adapter<OrderHolder> adapter : adapters) {
            // The order tab's list only serves as the parent to inflate the row into; view type 0
            // is passed.
            OrderHolder holder = adapter.onCreateViewHolder(tab(activity, OrderFragment.class), 0);
            adapter.onBindViewHolder(holder, 0);
            assertEquals(View.GONE, holder.mOrderCancel.getVisibility());
            adapter.onBindViewHolder(holder, 1);
            // After showing the closed order, the same holder must bring the cancel button back
            // for the open one.
            assertEquals(View.VISIBLE, holder.mOrderCancel.getVisibility());
        }
    }
}
