/*
 * Exercises the classified-ads screens under Robolectric on a 360x640 dp xhdpi screen, using
 * AdApi, the backend's ads area, to seed ads, packages and orders and to read back what the app
 * sent. Tests cover category browsing with tabs and paged lists, ad detail with mark sold, the
 * post form with its validation order and its free or premium package dialog, and checkout
 * answered through onPaymentSuccess. They also cover My ads with its selling and sold pages and
 * upgrades. The package-private static helpers (row, text, list, newUser, signInAs) lay out lists
 * by hand, read views and sign a user in on the device. The tests wait on the main looper with
 * idleMainUntil and the TestServers helpers whenever a result depends on a server answer.
 */
package com.velberex.user;

import static com.velberex.user.TestServers.idleMainUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.rd.PageIndicatorView;

import com.velberex.user.adapter.MyPagerAdapter;
import com.velberex.user.app.MyPreference;
import com.velberex.user.fragment.PackageDialogFragment;
import com.velberex.user.server.AdApi;
import com.velberex.user.server.Backend;
import com.velberex.user.server.Core;
import com.velberex.user.server.User;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Classified ads: browse, view and mark sold, post free or premium, my ads and upgrade. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdTest {

    /**
     * A backend taken from TestServers for each test instance; the ads area below is reached
     * through it.
     */
    private final Backend mBackend = TestServers.backend();
    private final AdApi mAds = mBackend.area(AdApi.class);

    /**
     * The default height of 1920 px is tall enough to lay out every row the tests look at.
     */
    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        return row(list, position, 1920);
    }

    /** The row at position, laid out in a list of the given height (a low one reuses its rows). */
    static RecyclerView.ViewHolder row(RecyclerView list, int position, int height) {
        // Robolectric does not lay lists out by itself, and findViewHolderForAdapterPosition finds
        // only holders laid out on screen. The list is therefore measured and laid out at exactly
        // 1080 px by the given height. A low height such as 400 keeps few rows attached, so
        // scrolling rebinds reused holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
        return list.findViewHolderForAdapterPosition(position);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void browseCategoriesTabsAndPagedAds() throws Exception {
        // A user whose id holds the seller's id (90) among its digits.
        User buyer = new User(190090, "7190090000", "pass1234", "Meera", null);
        // Put directly into the users map, then signed in without going through the sign-in
        // screens.
        mBackend.core.users.put(buyer.id, buyer);
        signInAs(mBackend, buyer);
        // Seven more ads in Motorcycles: nine in all, over two pages of five.
        User seller = mBackend.core.users.get(90);
        // Seller 90's new ads all go into subcategory 11, each with one image and prices 1000 to
        // 1006, and each takes a fresh id.
        for (int i = 0; i < 7; i++) mAds.newAd(mBackend.core.nextId(), seller, 11, "Bike " + i, 1000 + i).images.add("media/x.png");

        Activity categories = Robolectric.buildActivity(AdCategoryActivity.class).setup().get();
        RecyclerView grid = categories.findViewById(R.id.categories);
        // Three categories must load before the first cell is clicked. Its title, "Bikes", travels
        // to AdActivity as the "title" extra.
        idleMainUntil(() -> grid.getAdapter().getItemCount() == 3, 5000);
        row(grid, 0).itemView.performClick();
        Intent next = shadowOf(categories).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Bikes", next.getStringExtra("title"));

        Activity ads = Robolectric.buildActivity(AdActivity.class, next).setup().get();
        TabLayout tabs = ads.findViewById(R.id.tab);
        // Each tab is one subcategory, and the first is Motorcycles.
        idleMainUntil(() -> tabs.getTabCount() == 3, 5000);
        assertEquals("Motorcycles", tabs.getTabAt(0).getText().toString());
        ViewPager pager = ads.findViewById(R.id.ads);
        // The list is null until the pager makes page 0's view. Nine rows need both pages, so this
        // waits longer than the other waits.
        idleMainUntil(() -> list(pager, 0, R.id.ads) != null && list(pager, 0, R.id.ads).getAdapter().getItemCount() == 9, 8000);
        RecyclerView list = list(pager, 0, R.id.ads);
        // The premium ad comes first.
        assertEquals("Pulsar 150 for sale", text(row(list, 0).itemView, R.id.txt_title));
        assertTrue(text(row(list, 0).itemView, R.id.txt_posted_by).contains("Ravi Kumar"));
        // Someone else's ad offers no upgrade.
        assertEquals(View.GONE, row(list, 1).itemView.findViewById(R.id.upgradetoPremimum).getVisibility());

        // Refreshed while the second page is on its way, the ads start from the top again.
        TestServers.refreshWhileTheNextPageIsOnItsWay((SwipeRefreshLayout.OnRefreshListener) ((MyPagerAdapter) pager.getAdapter()).getItem(0), list);
        // After the refresh, scrolling back to the top lays row 0 out again, and it must again be
        // the premium ad.
        list.scrollToPosition(0);
        assertEquals("Pulsar 150 for sale", text(row(list, 0).itemView, R.id.txt_title));
    }

    /** A new account made as the backend makes them, signed in on the device. */
    static User newUser(Backend backend, String name) {
        int id = backend.core.nextId();
        // The phone is "7" and then the id padded to nine digits, so id 5 gives "7000000005"; the
        // referral code is left null.
        User user = new User(id, String.format("7%09d", id), "pass1234", name, null);
        user.active = true;
        backend.core.users.put(id, user);
        signInAs(backend, user);
        return user;
    }

    static void signInAs(Backend backend, User user) {
        // A fresh MyPreference writes the same stored session the app reads, so the next activity
        // built starts signed in as this user.
        MyPreference preference = new MyPreference(RuntimeEnvironment.getApplication());
        preference.setToken(backend.core.issueToken(user));
        preference.setId(user.id);
        preference.setName(user.firstName);
        preference.setPhone(user.username);
    }


    /** Checks Razorpay's checkout was opened and answers the user's unpaid order. */
    private String checkoutOrder(Activity activity, User user) {
        Intent checkout = shadowOf(activity).getNextStartedActivity();
        // Only that the app opened Razorpay's checkout activity is checked. The payment itself is
        // then answered by calling onPaymentSuccess directly.
        assertEquals("com.razorpay.CheckoutActivity", checkout.getComponent().getClassName());
        // Returns the id of the first order in AdApi's map whose user matches and whose paid flag
        // is false; findFirst().get() throws if there is none.
        return mAds.orders.entrySet().stream().filter(e -> e.getValue().get("user").getAsInt() == user.id
                && !e.getValue().get("paid").getAsBoolean()).findFirst().get().getKey();
    }

    private AdApi.Ad ownAd(User user, String title, boolean sold) {
        // Subcategory 21 at 350000, with two images so that the detail's image pager and its page
        // indicator both count 2.
        AdApi.Ad ad = mAds.newAd(mBackend.core.nextId(), user, 21, title, 350000);
        ad.city = "Pune";
        ad.description = "Petrol, 40000 km";
        ad.images.add("media/a.png");
        ad.images.add("media/b.png");
        ad.sold = sold;
        return ad;
    }

    private void expand(Activity detail) throws Exception {
        // After the sheet is set to expanded, the test idles 300 ms so it settles before views
        // inside it are checked.
        BottomSheetBehavior.from(detail.findViewById(R.id.bottom_sheet)).setState(BottomSheetBehavior.STATE_EXPANDED);
        idleMainUntil(() -> false, 300);
    }

    @Test
    public void viewOwnAdAndMarkItSold() throws Exception {
        User user = newUser(mBackend, "Meera");
        AdApi.Ad ad = ownAd(user, "Swift 2016", false);
        Activity detail = Robolectric.buildActivity(AdDetailActivity.class, new Intent().putExtra("id", ad.id)).setup().get();
        idleMainUntil(() -> text(detail, R.id.txt_title).equals("Swift 2016"), 5000);
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.images)).getAdapter().getCount());
        assertEquals(2, ((PageIndicatorView) detail.findViewById(R.id.indicator)).getCount());
        assertEquals("Pune", text(detail, R.id.txt_location));
        assertEquals("Meera", text(detail, R.id.txt_name));
        assertEquals("Petrol, 40000 km", text(detail, R.id.txt_desc));
        expand(detail);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.seller).getVisibility());
        // The owner is shown the seller bar but not the chat link.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.txt_chat).getVisibility());

        detail.findViewById(R.id.txt_mark_sold).performClick();
        // The negative button closes the confirmation without a request, so the ad stays unsold.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(ad.sold);
        detail.findViewById(R.id.txt_mark_sold).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMainUntil(() -> "Ad marked as sold.".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertTrue(ad.sold);
        // Gives the screen time to reload the ad after the sold toast, before the sheet is opened
        // again.
        idleMainUntil(() -> false, 500);
        expand(detail);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.txt_sold).getVisibility());
        // The owner's sold ad shows the seller bar and the sold label one under the other.
        int[] bar = new int[2], sold = new int[2];
        detail.findViewById(R.id.seller).getLocationOnScreen(bar);
        detail.findViewById(R.id.txt_sold).getLocationOnScreen(sold);
        // A y coordinate grows downward, so the sold label's top must lie at or below the bar's
        // bottom edge.
        assertTrue(sold[1] >= bar[1] + detail.findViewById(R.id.seller).getHeight());
    }

    /** AdPostActivity with its categories loaded. */
    private Activity postForm(Intent intent) throws Exception {
        Activity post = Robolectric.buildActivity(AdPostActivity.class, intent).setup().get();
        // The form is usable once the category spinner holds its four entries.
        idleMainUntil(() -> ((Spinner) post.findViewById(R.id.categories)).getCount() == 4, 5000);
        return post;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static CharSequence error(Activity a, int id) {
        return ((TextInputLayout) a.findViewById(id)).getError();
    }

    private static void select(Activity a, int spinner, int position) throws Exception {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        // Idles so the spinner's selection listener runs, which fills and shows the subcategory
        // spinner after a category is picked.
        idleMainUntil(() -> false, 100);
    }

    private static void addPicture(Activity post) throws Exception {
        // With storage and camera granted, the add button goes straight to the picker and not to a
        // permission request.
        shadowOf(post.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        post.findViewById(R.id.img_add).performClick();
        Intent pick = shadowOf(post).getNextStartedActivityForResult().intent;
        // Clearing the started queue keeps the picker out of later getNextStartedActivity checks.
        shadowOf(post).clearNextStartedActivities();
        Uri uri = Uri.parse("content://media/external/images/1");
        // Three bytes stand behind the picked URI, so the app has content to read and send.
        shadowOf(post.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Fills the whole form: Bikes, Scooters, one picture. */
    private static void fill(Activity post, String title) throws Exception {
        type(post, R.id.input_title, title);
        select(post, R.id.categories, 1);
        select(post, R.id.subcategories, 2);
        type(post, R.id.input_desc, "Blue, 2020");
        type(post, R.id.input_price, "30000");
        type(post, R.id.input_city, "Chennai");
        addPicture(post);
    }

    private static View submit(Activity post) throws Exception {
        post.findViewById(R.id.btn_submit).performClick();
        idleMainUntil(() -> false, 50);
        // Returns the package dialog's view, or null when validation stopped the submit before the
        // dialog opened.
        PackageDialogFragment dialog = (PackageDialogFragment) ((AppCompatActivity) post).getSupportFragmentManager().findFragmentByTag("package");
        return dialog == null ? null : dialog.getView();
    }

    @Test
    public void postFormChecksInOrder() throws Exception {
        newUser(mBackend, "Arun");
        Activity post = postForm(null);
        // The subcategory spinner stays hidden until a category is chosen.
        assertEquals(View.GONE, post.findViewById(R.id.subcategories).getVisibility());
        // Each step fixes one field and submits again: title, category, subcategory, description,
        // pictures and price are checked in that order. Every failure stops the dialog from
        // opening.
        assertNull(submit(post));
        assertEquals("Title cannot be empty", error(post, R.id.title));
        type(post, R.id.input_title, "Scooter");
        submit(post);
        assertEquals("Please select the category", ShadowToast.getTextOfLatestToast());
        select(post, R.id.categories, 1);
        submit(post);
        assertEquals("Please select the subcategory", ShadowToast.getTextOfLatestToast());
        select(post, R.id.subcategories, 1);
        submit(post);
        assertNotNull(error(post, R.id.desc));
        type(post, R.id.input_desc, "Blue");
        submit(post);
        assertEquals("Please add pictures", ShadowToast.getTextOfLatestToast());
        addPicture(post);
        submit(post);
        assertNotNull(error(post, R.id.price));
        // A price of 0 is refused locally as invalid, and the package dialog still does not open.
        type(post, R.id.input_price, "0");
        assertNull(submit(post));
        assertEquals("Invalid Price", error(post, R.id.price));
    }

    @Test
    public void postFreeFromTheEmptyMyAdsList() throws Exception {
        User user = newUser(mBackend, "Kiran");
        Activity myAds = Robolectric.buildActivity(MyAdsActivity.class).setup().get();
        ViewPager pager = myAds.findViewById(R.id.my_ads);
        // Page 0 is the selling page; its view holds the empty state with the button that opens
        // the post form.
        View selling = ((MyPagerAdapter) pager.getAdapter()).getItem(0).getView();
        idleMainUntil(() -> selling.findViewById(R.id.empty).getVisibility() == View.VISIBLE, 5000);
        assertEquals("You are not selling anything yet", text(selling, R.id.txt_empty));
        selling.findViewById(R.id.txt_action).performClick();
        Intent next = shadowOf(myAds).getNextStartedActivity();
        assertEquals(AdPostActivity.class.getName(), next.getComponent().getClassName());

        Activity post = postForm(next);
        // The phone field is filled from the phone signInAs stored.
        assertEquals(user.username, text(post, R.id.input_phone));
        fill(post, "Jupiter 2020");
        View dialog = submit(post);
        dialog.findViewById(R.id.txt_free).performClick();
        dialog.findViewById(R.id.btn_submit).performClick();
        idleMainUntil(() -> "Ad posted successfully".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The form closes on My ads, so the same ad cannot be sent twice.
        assertTrue(post.isFinishing());
        assertEquals(MyAdsActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
        AdApi.Ad ad = mine(user).get(0);
        assertEquals("Jupiter 2020", ad.title);
        // Subcategory position 2 picked in fill reaches the server as subcategory id 12.
        assertEquals(12, ad.subCategory);
        assertEquals(30000f, ad.price, 0);
        assertEquals(1, ad.images.size());
        // Choosing the free option posts the ad as not premium.
        assertFalse(ad.premium);
    }

    @Test
    public void theChoiceDialogOutlivesTheBackgroundAndARotationAndPosts() throws Exception {
        User user = newUser(mBackend, "Latha");
        ActivityController<AdPostActivity> controller = Robolectric.buildActivity(AdPostActivity.class).setup();
        idleMainUntil(() -> ((Spinner) controller.get().findViewById(R.id.categories)).getCount() == 4, 5000);
        fill(controller.get(), "Activa 2019");
        submit(controller.get());
        // Sent to the background with the dialog open, the form's state, the dialog's included, is
        // written out; then the screen turns.
        Bundle state = new Bundle();
        // Saves the form's state, the open dialog's included, as the system does when the app goes
        // to the background.
        controller.saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        // Writing the Bundle to a Parcel fails if any value in the saved state cannot be
        // parcelled, so this checks that the whole state survives being written out.
        state.writeToParcel(parcel, 0);
        parcel.recycle();
        // Recreating the activity, as a rotation does, destroys the form and restores it from
        // saved state.
        controller.recreate();
        idleMainUntil(() -> false, 300);
        // The fragment manager restores the dialog under the same "package" tag, and its free
        // choice still posts the ad.
        View dialog = controller.get().getSupportFragmentManager().findFragmentByTag("package").getView();
        dialog.findViewById(R.id.txt_free).performClick();
        dialog.findViewById(R.id.btn_submit).performClick();
        idleMainUntil(() -> "Ad posted successfully".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("Activa 2019", mine(user).get(0).title);
    }

    private List<AdApi.Ad> mine(User user) {
        // Compares by identity: an ad belongs to the user only when its owner is the very User
        // object the test put into the backend.
        return mAds.ads.values().stream().filter(a -> a.owner == user).collect(Collectors.toList());
    }

    @Test
    public void postPremiumWithNoCreditPaysForAPackage() throws Exception {
        User user = newUser(mBackend, "Divya");
        Activity post = postForm(null);
        fill(post, "Ntorq 125");
        View dialog = submit(post);
        dialog.findViewById(R.id.txt_premium).performClick();
        dialog.findViewById(R.id.btn_submit).performClick();
        RecyclerView packages = dialog.findViewById(R.id.packages);
        // With no credit left, choosing premium shows the two packages to buy.
        idleMainUntil(() -> packages.getAdapter().getItemCount() == 2, 5000);
        row(packages, 1).itemView.findViewById(R.id.btn_buy_now).performClick();
        // peekNextStartedActivity leaves the intent queued, so checkoutOrder can then take it.
        idleMainUntil(() -> shadowOf(post).peekNextStartedActivity() != null, 5000);
        String order = checkoutOrder(post, user);
        // The server recorded the order for the second package at this amount.
        assertEquals(24900, mAds.orders.get(order).get("amount").getAsInt());

        // A forged signature is refused, and nothing is posted.
        ((AdPostActivity) post).onPaymentSuccess("pay_1", TestServers.paymentData(order, "pay_1", "forged"));
        // Bad signature: nothing is posted.
        idleMainUntil(() -> "Payment signature verification failed.".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertTrue(mine(user).isEmpty());

        ((AdPostActivity) post).onPaymentSuccess("pay_1", TestServers.paymentData(order, "pay_1", Core.signature(order, "pay_1")));
        // Once the payment is verified, the ad is posted and the form finishes.
        idleMainUntil(post::isFinishing, 5000);
        assertEquals("Ad posted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(MyAdsActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
        assertTrue(mine(user).get(0).premium);
        // Seller Pack gives three ads; one is spent.
        assertEquals(2, mAds.payments.values().stream().filter(p -> p.user == user).findFirst().get().credits);
    }

    @Test
    public void postPremiumWithACreditLeftPostsAtOnce() throws Exception {
        User user = newUser(mBackend, "Sunil");
        // A paid package with a credit is recorded for the user before the form opens, so premium
        // posts without showing packages.
        AdApi.Payment payment = mAds.pay(user, 1);
        Activity post = postForm(null);
        fill(post, "Splendor");
        View dialog = submit(post);
        dialog.findViewById(R.id.txt_premium).performClick();
        dialog.findViewById(R.id.btn_submit).performClick();
        idleMainUntil(() -> "Ad posted successfully".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertTrue(mine(user).get(0).premium);
        // Posting spent the credit.
        assertEquals(0, payment.credits);
        // No package list was fetched, because the post went through at once.
        assertEquals(0, ((RecyclerView) dialog.findViewById(R.id.packages)).getAdapter().getItemCount());
    }

    @Test
    public void myAdsSellingAndSoldThenUpgradeByPayingForAPackage() throws Exception {
        User user = newUser(mBackend, "Farah");
        AdApi.Ad selling = ownAd(user, "Alto 2015", false);
        ownAd(user, "i10 2012", true);
        Activity myAds = Robolectric.buildActivity(MyAdsActivity.class).setup().get();
        ViewPager pager = myAds.findViewById(R.id.my_ads);
        // Page 0 holds the one ad still selling and page 1 the one sold; page 1's list exists only
        // once the pager has made it.
        idleMainUntil(() -> list(pager, 0, R.id.my_ads).getAdapter().getItemCount() == 1
                && list(pager, 1, R.id.my_ads) != null && list(pager, 1, R.id.my_ads).getAdapter().getItemCount() == 1, 5000);
        assertEquals("i10 2012", text(row(list(pager, 1, R.id.my_ads), 0).itemView, R.id.txt_title));
        View row = row(list(pager, 0, R.id.my_ads), 0).itemView;
        assertEquals("Alto 2015", text(row, R.id.txt_title));

        // The upgrade button opens a package dialog outside the fragment manager, so it is found
        // through ShadowDialog.
        row.findViewById(R.id.upgradetoPremimum).performClick();
        idleMainUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        Dialog packages = ShadowDialog.getLatestDialog();
        packages.findViewById(R.id.package_pro).performClick();
        // Choosing no package refuses the upgrade with a toast and starts no checkout.
        assertEquals("Please Choose the Package", ShadowToast.getTextOfLatestToast());
        RecyclerView list = packages.findViewById(R.id.adRecycleView);
        // Selects the first package. The list is laid out again before the pro button is pressed a
        // second time.
        row(list, 0).itemView.performClick();
        row(list, 0);
        packages.findViewById(R.id.package_pro).performClick();
        idleMainUntil(() -> shadowOf(myAds).peekNextStartedActivity() != null, 5000);
        String order = checkoutOrder(myAds, user);

        ((MyAdsActivity) myAds).onPaymentSuccess("pay_2", TestServers.paymentData(order, "pay_2", Core.signature(order, "pay_2")));
        // A verified payment upgrades the ad, finishes this screen and starts My ads afresh.
        idleMainUntil(myAds::isFinishing, 5000);
        // The toast text is matched as the app spells it.
        assertEquals("Sucessfully updated to Premium", ShadowToast.getTextOfLatestToast());
        assertTrue(selling.premium);
        assertEquals(MyAdsActivity.class.getName(), shadowOf(myAds).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void upgradeWithACreditLeft() throws Exception {
        User user = newUser(mBackend, "Gopal");
        AdApi.Ad ad = ownAd(user, "Nano 2014", false);
        // Six newer ads above it, every other one premium, in a list two rows high: scrolled
        // through, the reused rows offer the upgrade only on ads that are not premium.
        for (int i = 0; i < 6; i++) ownAd(user, "Ad " + i, false).premium = i % 2 == 0;
        // A package paid for in advance is recorded for the user, so the upgrade does not go to
        // checkout.
        AdApi.Payment payment = mAds.pay(user, 2);
        Activity myAds = Robolectric.buildActivity(MyAdsActivity.class).setup().get();
        ViewPager pager = myAds.findViewById(R.id.my_ads);
        // The first page brings five of the seven ads. The second page, asked for by the list,
        // brings the count to seven.
        idleMainUntil(() -> list(pager, 0, R.id.my_ads).getAdapter().getItemCount() == 5, 5000);
        RecyclerView list = list(pager, 0, R.id.my_ads);
        idleMainUntil(() -> list.getAdapter().getItemCount() == 7, 5000);
        // Refreshed while the second page is on its way, the newest ad comes first again.
        TestServers.refreshWhileTheNextPageIsOnItsWay((SwipeRefreshLayout.OnRefreshListener) ((MyPagerAdapter) pager.getAdapter()).getItem(0), list);
        list.scrollToPosition(0);
        // The newest ad, Ad 5, must be back at the top after the refresh.
        assertEquals("Ad 5", text(row(list, 0).itemView, R.id.txt_title));
        View row = null;
        // Newest first, positions 0 to 5 hold Ad 5 to Ad 0, and position 6 holds Nano. Ads with
        // even numbers are premium, so position 1 (Ad 4) hides the button and position 2 (Ad 3)
        // shows it. The button is visible exactly at even positions.
        for (int p = 0; p < 7; p++) {
            final int shown = p;
            // Each position may still be loading after the refresh, so the test waits until the
            // adapter holds it before scrolling.
            idleMainUntil(() -> list.getAdapter().getItemCount() > shown, 5000);
            list.scrollToPosition(p);
            // At 400 px high, only a few rows are attached. Rows further down reuse holders bound
            // for earlier ads, so each visibility check catches a value left over from the
            // holder's last use.
            row = row(list, p, 400).itemView;
            assertEquals(p % 2 == 0 ? View.VISIBLE : View.GONE, row.findViewById(R.id.upgradetoPremimum).getVisibility());
        }
        assertEquals("Nano 2014", text(row, R.id.txt_title));
        row.findViewById(R.id.upgradetoPremimum).performClick();
        // Spending the credit upgrades the ad without a checkout.
        idleMainUntil(() -> ad.premium, 5000);
        idleMainUntil(() -> "Successfully updated to Premium".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The payment's credit count reads 2 after the upgrade, the number it read before.
        assertEquals(2, payment.credits);
    }

    /** The list of the pager's page, once its view is made. */
    static RecyclerView list(ViewPager pager, int page, int id) {
        View view = ((MyPagerAdapter) pager.getAdapter()).getItem(page).getView();
        // The pager creates a page's fragment view only when it needs it, so callers get null
        // until then and poll on it.
        return view == null ? null : (RecyclerView) view.findViewById(id);
    }
}
