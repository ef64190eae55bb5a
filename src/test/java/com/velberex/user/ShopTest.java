/*
 * Robolectric tests of the shop's browsing screens (categories, product tabs and grid, product
 * details, photos, reviews, cart adding and the wishlist) against the test backend. Before each
 * test a new user is created, stored in the backend and signed in through the app's preferences,
 * so its cart, wishlist and reviews start empty. Helpers start activities from an intent with at
 * most one int extra and run the main looper until rows appear. Others read texts, the resource id
 * an image was made from, and the cart badge count. detailScreen waits for both of the detail
 * screen's first loads before a test reads it. Tests check what the screen shows and what the
 * backend's carts, wishlists and reviews hold.
 */
package com.velberex.user;

import static com.velberex.user.TestServers.idleMainUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import berlin.volders.badger.CountBadge;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velberex.user.adapter.MyPagerAdapter;
import com.velberex.user.app.MyPreference;
import com.velberex.user.fragment.ProductFragment;
import com.velberex.user.model.Image;
import com.velberex.user.server.Backend;
import com.velberex.user.server.ShopApi;
import com.velberex.user.server.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The shop's browsing screens: categories, products, details, photos, reviews, cart add, wishlist. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    private final Backend mBackend = TestServers.backend();
    private User mUser;

    /** A new user of its own per test, so carts, wishlists and reviews start empty. */
    @Before
    public void signInNewUser() {
        // A fresh id keeps the user's phone ("70000" followed by the id) and name unique among
        // users the backend already holds.
        int id = mBackend.core.nextId();
        mUser = new User(id, "70000" + id, "pass1234", "Shopper " + id, null);
        mUser.active = true;
        mBackend.core.users.put(id, mUser);
        MyPreference preference = new MyPreference(RuntimeEnvironment.getApplication());
        // The token comes from the backend, so the app's requests are made as this user, as after
        // a real sign-in.
        preference.setToken(mBackend.core.issueToken(mUser));
        preference.setId(id);
        preference.setName(mUser.firstName);
    }

    /**
     * Starts the activity and returns it once created, started and resumed; callers that pass a
     * null key ignore the id.
     */
    private static <T extends Activity> T launch(Class<T> type, String key, int id) {
        return screen(type, key, id).get();
    }

    private static <T extends Activity> ActivityController<T> screen(Class<T> type, String key, int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // With a null key the intent carries no extra at all.
        if (key != null) intent.putExtra(key, id);
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static View row(RecyclerView list, int position) throws InterruptedException {
        // Runs the main looper until the row at that adapter position has been laid out (at most
        // 2000 ms), since rows appear only after the adapter's data has arrived.
        idleMainUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Looks the view up from the window's decor view, so any view on the screen, the toolbar
     * included, can be read.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static int icon(Activity activity, int id) {
        return icon(activity.getWindow().getDecorView(), id);
    }

    private static int badge(AppCompatActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The cart menu item's icon is a CountBadge, and its count is what the badge shows.
        return ((CountBadge) toolbar.getMenu().findItem(R.id.action_cart).getIcon()).getCount();
    }

    private static int icon(View root, int id) {
        // Robolectric's shadow records which resource the drawable was made from, so tests compare
        // it with R.drawable constants.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static ProductDetailActivity details(int id) throws InterruptedException {
        return detailScreen(id).get();
    }

    /** The detail screen once both of its first loads (the posted one and onResume's) have landed. */
    private static ActivityController<ProductDetailActivity> detailScreen(int id) throws InterruptedException {
        ActivityController<ProductDetailActivity> screen = screen(ProductDetailActivity.class, "id", id);
        // The first load has landed once the id line reads "ID:CP" followed by the id, e.g.
        // "ID:CP101"; idleUntilAnswered then lets onResume's load finish as well.
        idleMainUntil(() -> text(screen.get(), R.id.pro_id).equals("ID:CP" + id), 5000);
        TestServers.idleUntilAnswered();
        return screen;
    }

    @Test
    public void categoriesListWithCountsAndOpenTheirProducts() throws Exception {
        CategoryActivity activity = launch(CategoryActivity.class, null, 0);
        RecyclerView list = activity.findViewById(R.id.categories);
        // The seeded backend has five categories; the list fills only after its request is
        // answered.
        idleMainUntil(() -> list.getAdapter().getItemCount() == 5, 5000);
        View first = row(list, 0);
        assertEquals("Lubricants & Care", text(first, R.id.txt_name));
        assertEquals("8 products", text(first, R.id.txt_count));

        first.performClick();
        // Tapping a category starts ProductActivity with the category id and its name as the
        // title.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("id", 0));
        assertEquals("Lubricants & Care", next.getStringExtra("title"));
    }

    @Test
    public void productsShowTabsAndPageTheGridUntilNextUrlIsNull() throws Exception {
        // The badge reads the stored cart count, 2 here, and not the backend's cart, which is
        // empty for this user.
        new MyPreference(RuntimeEnvironment.getApplication()).setCartCount(2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class)
                .putExtra("id", 1).putExtra("title", "Lubricants & Care");
        ProductActivity activity = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.products);
        // Category 1 has two sub-categories, shown as two pager tabs.
        idleMainUntil(() -> pager.getAdapter().getCount() == 2, 5000);
        assertEquals("Lubricants & Care", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals(2, badge(activity));

        // Engine Oil holds 6 products, served 4 a page: the grid pages once, then stops at next_url null.
        Fragment fragment = ((MyPagerAdapter) pager.getAdapter()).getItem(0);
        assertTrue(fragment instanceof ProductFragment);
        RecyclerView grid = fragment.getView().findViewById(R.id.products);
        // 6 rows means the second page of 4 has also been appended (4 + 2).
        idleMainUntil(() -> grid.getAdapter().getItemCount() == 6, 5000);
        // Runs the looper 300 ms more so a third page, if one were requested, would have arrived
        // before the count is checked again.
        idleMainUntil(() -> false, 300);
        assertEquals(6, grid.getAdapter().getItemCount());
        View cell = row(grid, 0);
        assertEquals("Engine Oil 10W-40 1L", text(cell, R.id.txt_name));
        assertEquals("Id: CP101", text(cell, R.id.txt_id));

        // The heart on a cell puts the product on the wishlist.
        cell.findViewById(R.id.img_wish).performClick();
        // getOrDefault copes with a user who has no wishlist entry yet.
        idleMainUntil(() -> mBackend.core.wishlists.getOrDefault(mUser.id, Set.of()).contains(101), 5000);
        // The backend is updated before the click's answer is handled, so the heart icon gets a
        // short extra time to change.
        idleMainUntil(() -> false, 100);
        // The row is looked up again because the holder at position 0 may have been rebound since
        // the click.
        assertEquals(R.drawable.ic_wished, icon(row(grid, 0), R.id.img_wish));
    }

    @Test
    public void categoryWithoutSubCategoriesShowsTheEmptyView() throws Exception {
        // Category 5 has no sub-categories, so the tabs stay empty and the empty view is shown.
        ProductActivity activity = launch(ProductActivity.class, "id", 5);
        idleMainUntil(() -> activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE, 5000);
        assertEquals("No products found", text(activity, R.id.txt_empty));
    }

    @Test
    public void detailsShowTheOfferAndChangeVendor() throws Exception {
        // Until the product is in, Buy now and Add to cart are not offered.
        synchronized (TestServers.backendLock()) {
            // The early screen is created and checked inside a block synchronized on the backend
            // lock, before its product load is waited on.
            ProductDetailActivity early = screen(ProductDetailActivity.class, "id", 101).get();
            idleMainUntil(() -> false, 50);
            assertFalse(early.findViewById(R.id.txt_buy_now).isShown());
        }
        // Once the lock is free, lets the early screen's pending answers land before a second
        // detail screen is opened.
        TestServers.idleUntilAnswered();
        ProductDetailActivity activity = details(101);
        assertEquals("Engine Oil 10W-40 1L", text(activity, R.id.txt_name));
        assertEquals("₹ 540.00", text(activity, R.id.txt_actual_price));
        assertEquals("₹ 650.00", text(activity, R.id.txt_apparent_price));
        assertEquals("Sold by Ring Road Motors (4.4 ★)", text(activity, R.id.txt_seller));
        assertEquals("40 Instock", text(activity, R.id.in_stock_count));
        assertEquals("Semi-synthetic, for 4-stroke bikes", text(activity, R.id.txt_features));
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.thumbnails)).getAdapter().getItemCount());
        // Two reviews by others (5 and 4 stars): their mean and histogram.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.reviews)).getAdapter().getItemCount());
        // Two other reviews of 5 and 4 stars average (5 + 4) / 2 = 4.5, and each star bar's
        // progress is the number of reviews with that rating.
        assertEquals("4.5 ★", text(activity, R.id.txt_rating));
        assertEquals(1, ((ProgressBar) activity.findViewById(R.id.progress_5)).getProgress());
        assertEquals(1, ((ProgressBar) activity.findViewById(R.id.progress_4)).getProgress());
        // The user's own review panel stays hidden because this new user has written none.
        assertEquals(View.GONE, activity.findViewById(R.id.my_review).getVisibility());
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.similar_recylcer_id)).getAdapter().getItemCount());

        TextView changeVendor = activity.findViewById(R.id.txt_change_vendor);
        // The count of other sellers offering the same product.
        assertEquals("1 more sellers", changeVendor.getText().toString());
        changeVendor.performClick();
        idleMainUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("change-vendor") != null, 5000);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("change-vendor");
        RecyclerView vendors = dialog.getDialog().findViewById(R.id.product_vendors);
        View vendor = row(vendors, 0);
        assertEquals("Sold by City Auto Spares (4.0 ★)", text(vendor, R.id.txt_vendor));
        vendor.performClick();
        // Choosing City Auto Spares loads its offer 102 into the same screen, with that offer's
        // price and stock.
        idleMainUntil(() -> text(activity, R.id.pro_id).equals("ID:CP102"), 5000);
        assertEquals("₹ 560.00", text(activity, R.id.txt_actual_price));
        assertEquals("12 Instock", text(activity, R.id.in_stock_count));
        // Asked again, the dialog offers the seller that was left, not the one now shown.
        changeVendor.performClick();
        idleMainUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("change-vendor") != null, 5000);
        DialogFragment again = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("change-vendor");
        // The only row is the seller that was just left.
        assertEquals("Sold by Ring Road Motors (4.4 ★)", text(row(again.getDialog().findViewById(R.id.product_vendors), 0), R.id.txt_vendor));
    }

    @Test
    public void bigImageOpensThePhotosAtTheShownOne() throws Exception {
        ProductDetailActivity activity = details(101);
        // Tapping thumbnail 1 shows it as the big image; tapping that image opens the photo screen
        // at position 1.
        row(activity.findViewById(R.id.thumbnails), 1).performClick();
        activity.findViewById(R.id.img_product).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("position", 0));

        PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, next).setup().get();
        ViewPager pager = photos.findViewById(R.id.photos);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager opens on the position passed in the intent.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Engine Oil 10W-40 1L", photos.getTitle().toString());
        ArrayList<Image> images = next.getParcelableArrayListExtra("photos");
        // Image URLs reach the photo screen as full URLs under the backend's address.
        assertEquals(mBackend.url() + "media/oil-2.png", images.get(1).getImage());
    }

    /**
     * Opens the review dialog, sets stars and text, submits, then waits up to 5000 ms for the
     * dialog to be gone.
     */
    private void submitReview(ProductDetailActivity activity, float stars, String text) throws Exception {
        activity.findViewById(R.id.btn_write_review).performClick();
        idleMainUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("review") != null, 2000);
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("review")).getView();
        ((RatingBar) dialog.findViewById(R.id.rating)).setRating(stars);
        ((EditText) dialog.findViewById(R.id.input_review)).setText(text);
        dialog.findViewById(R.id.btn_submit).performClick();
        idleMainUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("review") == null, 5000);
    }

    @Test
    public void writingAndEditingAReviewShowsItAndReplacesIt() throws Exception {
        ProductDetailActivity activity = details(301);
        submitReview(activity, 4, "Snug fit");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.my_review).getVisibility());
        assertEquals("Snug fit", text(activity, R.id.txt_review));
        assertEquals("Edit your review", text(activity, R.id.btn_write_review));
        // Product 301's rating moves from one other 5-star review to (5 + 4) / 2 = 4.5 with this
        // one.
        assertEquals("4.5 ★", text(activity, R.id.txt_rating));

        // The dialog opens on the review written, and a second one replaces it.
        activity.findViewById(R.id.btn_write_review).performClick();
        idleMainUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("review") != null, 2000);
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("review")).getView();
        // Reopened, the dialog is filled with the review already written.
        assertEquals("Snug fit", ((EditText) dialog.findViewById(R.id.input_review)).getText().toString());
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("review")).dismiss();
        idleMainUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("review") == null, 2000);
        submitReview(activity, 2, "Too tight");
        assertEquals("Too tight", text(activity, R.id.txt_review));
        // The 2-star edit replaces the 4 and does not add to it: (5 + 2) / 2 = 3.5, with the
        // 2-star bar at 1 and the 4-star bar back at 0.
        assertEquals("3.5 ★", text(activity, R.id.txt_rating));
        assertEquals(1, ((ProgressBar) activity.findViewById(R.id.progress_2)).getProgress());
        assertEquals(0, ((ProgressBar) activity.findViewById(R.id.progress_4)).getProgress());

        List<ShopApi.Review> mine = new ArrayList<>();
        // Collects this user's reviews held by the backend; only one must exist, holding the
        // edited rating and text.
        for (ShopApi.Review review : mBackend.area(ShopApi.class).reviews) if (review.userId == mUser.id) mine.add(review);
        assertEquals(1, mine.size());
        assertEquals(2f, mine.get(0).rating, 0f);
        assertEquals("Too tight", mine.get(0).description);
    }

    @Test
    public void addToCartAndBuyNowFillTheCartAndCountTheBadgeUp() throws Exception {
        ProductDetailActivity activity = details(201);
        assertEquals(0, badge(activity));
        activity.findViewById(R.id.txt_add_cart).performClick();
        // The go-to-cart button appears once the add has been answered.
        idleMainUntil(() -> activity.findViewById(R.id.go_cart).getVisibility() == View.VISIBLE, 5000);
        // The backend cart maps offer id to quantity: offer 201 once.
        assertEquals(Map.of(201, 1), mBackend.core.carts.get(mUser.id));
        assertEquals(1, badge(activity));

        // A second detail screen for another offer; Buy now both adds it and opens the cart.
        ProductDetailActivity other = details(501);
        other.findViewById(R.id.txt_buy_now).performClick();
        idleMainUntil(() -> mBackend.core.carts.get(mUser.id).size() == 2, 5000);
        // Gives the answer's handling time to start CartActivity after the backend cart has grown.
        idleMainUntil(() -> false, 100);
        assertEquals(CartActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        // The stored count follows the number of cart entries, now 2.
        assertEquals(2, new MyPreference(other).getCartCount());
    }

    @Test
    public void addingWhatIsAlreadyInTheCartToastsTheServersMessage() throws Exception {
        ProductDetailActivity activity = details(701);
        // Added meanwhile on another device.
        mBackend.core.carts.put(mUser.id, new LinkedHashMap<>(Map.of(701, 1)));
        activity.findViewById(R.id.txt_add_cart).performClick();
        idleMainUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals("This product is already in your cart.", ShadowToast.getTextOfLatestToast());
        // A refused add leaves the go-to-cart button hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.go_cart).getVisibility());
    }

    @Test
    public void outOfStockProductShowsItsPanelAndNoAddToCart() throws Exception {
        // The controller is kept so the screen can be paused and resumed later.
        ActivityController<ProductDetailActivity> screen = detailScreen(401);
        ProductDetailActivity activity = screen.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.out_of_stock_layout).getVisibility());
        assertFalse(activity.findViewById(R.id.txt_add_cart).isShown());
        assertFalse(activity.findViewById(R.id.txt_buy_now).isShown());
        // No cart was created for the user, so nothing was added.
        assertNull(mBackend.core.carts.get(mUser.id));

        // An in-stock similar product loads in place with its stock line and buttons, and stays
        // on screen when the user comes back to it.
        row(activity.findViewById(R.id.similar_recylcer_id), 0).findViewById(R.id.similar_image).performClick();
        idleMainUntil(() -> !text(activity, R.id.pro_id).equals("ID:CP401"), 5000);
        String shown = text(activity, R.id.pro_id);
        assertTrue(activity.findViewById(R.id.in_stock_count).isShown());
        assertTrue(activity.findViewById(R.id.txt_add_cart).isShown());
        assertTrue(activity.findViewById(R.id.txt_buy_now).isShown());
        screen.pause();
        ((TextView) activity.findViewById(R.id.pro_id)).setText("");
        screen.resume();
        idleMainUntil(() -> !text(activity, R.id.pro_id).isEmpty(), 5000);
        // The reload must bring back the similar product shown, not the out-of-stock one first
        // opened.
        assertEquals(shown, text(activity, R.id.pro_id));
    }

    @Test
    public void aProductWithoutPicturesShowsAndOneGoneSaysSo() throws Exception {
        JsonObject offer = mBackend.core.vendorProducts.get(801);
        JsonArray images = offer.getAsJsonArray("images");
        // Offer 801 gets an empty images array for this part only.
        offer.add("images", new JsonArray());
        try {
            ProductDetailActivity activity = details(801);
            assertEquals(0, ((RecyclerView) activity.findViewById(R.id.thumbnails)).getAdapter().getItemCount());
            assertTrue(activity.findViewById(R.id.txt_add_cart).isShown());
        } finally {
            // The original array is put back even when an assertion fails, so offer 801 keeps its
            // images for any later use.
            offer.add("images", images);
        }

        // Id 9999 is not a seeded offer, so the screen shows the unexpected-error toast and stops
        // its refresh spinner.
        ProductDetailActivity gone = screen(ProductDetailActivity.class, "id", 9999).get();
        idleMainUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        TestServers.idleUntilAnswered();
        assertEquals(gone.getString(R.string.error_unexpected), ShadowToast.getTextOfLatestToast());
        assertFalse(((SwipeRefreshLayout) gone.findViewById(R.id.refresh)).isRefreshing());
    }

    @Test
    public void wishingTwiceOnDetailsRemovesIt() throws Exception {
        ProductDetailActivity activity = details(601);
        assertEquals(R.drawable.ic_unwished, icon(activity, R.id.img_wish));
        activity.findViewById(R.id.img_wish).performClick();
        // The first tap wishes the offer; the backend then holds exactly {601}.
        idleMainUntil(() -> icon(activity, R.id.img_wish) == R.drawable.ic_wished, 5000);
        assertEquals(Set.of(601), mBackend.core.wishlists.get(mUser.id));
        activity.findViewById(R.id.img_wish).performClick();
        // The second tap removes it: the wait is first for the backend, then for the icon to turn
        // back.
        idleMainUntil(() -> mBackend.core.wishlists.get(mUser.id).isEmpty(), 5000);
        idleMainUntil(() -> icon(activity, R.id.img_wish) == R.drawable.ic_unwished, 5000);
        assertTrue(mBackend.core.wishlists.get(mUser.id).isEmpty());
    }

    @Test
    public void wishListListsOpensAndRemoves() throws Exception {
        // A LinkedHashSet keeps the insertion order, so offer 101 is row 0 and 301 row 1.
        mBackend.core.wishlists.put(mUser.id, new LinkedHashSet<>(List.of(101, 301)));
        WishListActivity activity = launch(WishListActivity.class, null, 0);
        RecyclerView grid = activity.findViewById(R.id.wish_lists);
        idleMainUntil(() -> grid.getAdapter().getItemCount() == 2, 5000);
        View first = row(grid, 0);
        assertEquals("Engine Oil 10W-40 1L", text(first, R.id.txt_name));
        first.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(101, next.getIntExtra("id", 0));

        // The heart on a wishlist row removes the offer from the list and from the backend.
        first.findViewById(R.id.img_wish).performClick();
        idleMainUntil(() -> grid.getAdapter().getItemCount() == 1, 5000);
        assertEquals(Set.of(301), mBackend.core.wishlists.get(mUser.id));
        // The remaining row is looked up again, since it moved to position 0.
        row(grid, 0).findViewById(R.id.img_wish).performClick();
        idleMainUntil(() -> activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE, 5000);
        assertEquals("Your wish list is empty", text(activity, R.id.txt_empty));
        assertTrue(mBackend.core.wishlists.get(mUser.id).isEmpty());
    }
}
