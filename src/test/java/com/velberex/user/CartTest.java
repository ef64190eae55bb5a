/*
 * Drives CartActivity against the in-process test backend. Each test seeds the signed-in user's
 * server cart with the cart helper, which returns the very map the server holds, so the tests read
 * the server's state straight from it after each tap. row waits until the RecyclerView has bound a
 * position before returning that row, text reads a TextView by id, and alert checks the latest
 * dialog's message and returns the dialog. The other screen tests reuse these static helpers. The
 * unit prices follow from the totals: 1080 / 2 = 540 for the oil, and (7530 − 1080) / 3 = 2150 for
 * the inflator.
 */
package com.velberex.user;

import static com.velberex.user.TestServers.idleMainUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import berlin.volders.badger.CountBadge;

import com.velberex.user.app.MyPreference;
import com.velberex.user.server.Backend;
import com.velberex.user.server.User;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The cart screen: lines, + and − within the stock, saving, deleting, the total and the badge. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    /**
     * Backend from TestServers. The tests seed and read its data directly instead of going through
     * the app.
     */
    private final Backend mBackend = TestServers.backend();
    /**
     * Signed in afresh before each test. Its id keys the server cart.
     */
    private User mUser;

    /** Puts the user's cart on the server: vendor-product id, quantity, ... */
    static Map<Integer, Integer> cart(Backend backend, User user, int... lines) {
        // LinkedHashMap keeps the pairs in the order given, so the first id passed stays first in
        // the map.
        Map<Integer, Integer> cart = new LinkedHashMap<>();
        // Reads the varargs two at a time: cart(b, u, 101, 2, 701, 3) gives {101=2, 701=3}. An odd
        // count throws on lines[i + 1], and a repeated id keeps its last quantity.
        for (int i = 0; i < lines.length; i += 2) cart.put(lines[i], lines[i + 1]);
        // Replaces any earlier cart of the user. The server keeps this object, so the app's saves
        // show up as changes to the returned map.
        backend.core.carts.put(user.id, cart);
        return cart;
    }

    /** The row at the position once the list has laid it out. */
    static View row(RecyclerView list, int position) throws InterruptedException {
        // Binding happens on the main looper after the adapter gets its data, so this waits up to
        // 5 s. The second lookup then reads the holder that was found.
        idleMainUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int id) {
        // The cast assumes the id names a TextView inside root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The AlertDialog shown last, after checking its message. */
    static AlertDialog alert(String message) {
        // Returns the latest dialog of any kind. The cast fails if it is not the support
        // AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message is read from the platform's android.R.id.message view inside the dialog.
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Before
    public void setUp() {
        // StartTest.signIn puts a signed-in user in place before each test.
        mUser = StartTest.signIn(mBackend);
    }

    @Test
    public void changeQuantitiesDeleteLinesAndShopAgain() throws Exception {
        // Oil: 2 × 540 = 1080. Inflator: 3 × 2150 = 6450. Total: 7530.
        Map<Integer, Integer> cart = cart(mBackend, mUser, 101, 2, 701, 3);
        CartActivity activity = Robolectric.buildActivity(CartActivity.class).setup().get();
        RecyclerView lines = activity.findViewById(R.id.products);
        View oil = row(lines, 0), inflator = row(lines, 1);
        assertEquals("Engine Oil 10W-40 1L", text(oil, R.id.txt_product));
        assertEquals("₹ 1080.00", text(oil, R.id.txt_cost));
        assertEquals("₹ 7530.00", text(activity.findViewById(R.id.checkout), R.id.txt_total));
        // The stored count is the number of lines (2), not the 5 units.
        assertEquals(2, new MyPreference(activity).getCartCount());

        row(lines, 0).findViewById(R.id.img_plus).performClick();
        // A plus tap saves to the server straight away, so the test waits on the server map.
        idleMainUntil(() -> cart.get(101) == 3, 5000);
        // The condition never holds, so this just runs the main looper for 100 ms and the success
        // toast gets posted.
        idleMainUntil(() -> false, 100);
        assertEquals("Cart updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("3", text(row(lines, 0), R.id.txt_quantity));
        // Three oil units make 1620, and 1620 + 6450 = 8070.
        assertEquals("₹ 8070.00", text(activity.findViewById(R.id.checkout), R.id.txt_total));

        // The inflator has 3 in stock: "+" stays at 3, "−" goes down.
        row(lines, 1).findViewById(R.id.img_plus).performClick();
        // This is read right after the click with no idling, so it checks that the click changed
        // nothing at the stock limit.
        assertEquals("3", text(row(lines, 1), R.id.txt_quantity));
        row(lines, 1).findViewById(R.id.img_minus).performClick();
        idleMainUntil(() -> cart.get(701) == 2, 5000);
        // Two inflators make 4300, and 1620 + 4300 = 5920.
        assertEquals("₹ 5920.00", text(activity.findViewById(R.id.checkout), R.id.txt_total));

        row(lines, 1).findViewById(R.id.img_delete).performClick();
        // The wait is on the adapter count. The server map and the stored count are checked
        // afterwards: one line is left, so the count drops to 1.
        idleMainUntil(() -> lines.getAdapter().getItemCount() == 1, 5000);
        assertEquals(Map.of(101, 3), cart);
        assertEquals(1, new MyPreference(activity).getCartCount());
        // A fresh home screen reads the stored count for its toolbar badge. The 200 ms lets the
        // menu be built and the badge be set.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        idleMainUntil(() -> false, 200);
        assertEquals(1, ((CountBadge) toolbar.getMenu().findItem(R.id.action_cart).getIcon()).getCount());

        row(lines, 0).findViewById(R.id.img_delete).performClick();
        // Deleting the last line replaces the list with the empty view.
        idleMainUntil(() -> activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE, 5000);
        assertTrue(cart.isEmpty());
        assertEquals("Your cart is empty", text(activity.findViewById(R.id.empty), R.id.txt_empty));
        // The empty view's action opens the category list and finishes the cart screen.
        activity.findViewById(R.id.txt_action).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCartRefusedForAnEndedTokenSignsOut() throws Exception {
        // The token goes into the app-wide preferences before the screen starts, so the cart
        // request carries it.
        new MyPreference(RuntimeEnvironment.getApplication()).setToken("ended");
        CartActivity activity = Robolectric.buildActivity(CartActivity.class).setup().get();
        // The test waits for the intent the screen starts when the server refuses the token.
        idleMainUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Invalid token.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unsavedChangesAskBeforeLeaving() throws Exception {
        Map<Integer, Integer> cart = cart(mBackend, mUser, 101, 2, 201, 1);
        CartActivity activity = Robolectric.buildActivity(CartActivity.class).setup().get();
        RecyclerView lines = activity.findViewById(R.id.products);
        // Both rows must exist before the server cart changes under them.
        row(lines, 1);
        // The brake pads were taken out of the cart elsewhere: saving the new quantity is refused.
        cart.remove(201);
        // The refusal names 201, the line that was removed on the server, and the server keeps 101
        // at 2.
        row(lines, 0).findViewById(R.id.img_plus).performClick();
        idleMainUntil(() -> "Item 201 is not in your cart.".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(2, (int) cart.get(101));

        // The screen still holds the unsaved 3, so the checkout tap asks first.
        activity.findViewById(R.id.checkout).performClick();
        // The neutral button keeps the user on the cart: no screen starts and the activity stays
        // open.
        alert("You have unsaved changes. Do you want to update the cart?")
                .getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idleMainUntil(() -> false, 100);
        assertFalse(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // Back asks the same question. The negative button leaves without saving.
        activity.onBackPressed();
        alert("You have unsaved changes. Do you want to update the cart?")
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleMainUntil(activity::isFinishing, 1000);
        assertTrue(activity.isFinishing());
        // The refused quantity of 3 never reached the server.
        assertEquals(Map.of(101, 2), cart);
    }
}
