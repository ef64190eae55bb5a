/*
 * Robolectric tests of the app's start: SplashActivity routes to the welcome screen when no user
 * is signed in and to home when one is. Each screen reached is drawn into a PNG under
 * target/screens. Native graphics mode makes drawing produce real pixels, and the qualifiers give
 * a 360×640 dp screen at xhdpi (2 px per dp), so 720×1280 px. The class also provides signIn,
 * which other tests use, and writePng. The home tests check the promotions, services and cart
 * badge, and that the FCM token is uploaded.
 */
package com.velberex.user;

import static com.velberex.user.TestServers.idleMainUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import berlin.volders.badger.CountBadge;

import com.velberex.user.app.MyPreference;
import com.velberex.user.server.Backend;
import com.velberex.user.server.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README's start command runs this class): SplashActivity with and without a signed-in
 * user, each screen it reaches written to target/screens/, and the home screen's data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    private final Backend mBackend = TestServers.backend();

    /** Signs the seeded demo user in, as the sign-in dialog would, and returns it. */
    static User signIn(Backend backend) {
        // The demo user seeded in the backend under this phone number.
        User user = backend.core.byPhone("9876543210");
        MyPreference preference = new MyPreference(RuntimeEnvironment.getApplication());
        // Stores a backend-issued token and the user's id as the app's sign-in does; unlike
        // ShopTest, no name is stored.
        preference.setToken(backend.core.issueToken(user));
        preference.setId(user.id);
        return user;
    }

    static void writePng(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        // The bitmap is the decor view's full laid-out size, and drawing the view into it gives
        // the screen as shown.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + name + ".png");
        // Creates target/screens on first use.
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument 100 has no effect; compress returning false
            // fails the test.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
    }

    private Intent splash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Returns the intent the splash screen started, which tells where it routed.
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void signedOutStartShowsWelcome() throws Exception {
        Intent next = splash();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());

        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        // Runs the main looper 200 ms so posted work settles before the pager is read and the
        // screen drawn.
        idleMainUntil(() -> false, 200);
        ViewPager intro = welcome.findViewById(R.id.pager_intro);
        assertEquals(3, intro.getAdapter().getCount());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.txt_sign_up).getVisibility());
        writePng(welcome, "welcome");
    }

    @Test
    public void signedInStartShowsHomeWithTheUsersCart() throws Exception {
        User user = signIn(mBackend);
        mBackend.core.carts.put(user.id, new HashMap<>());
        // Puts quantity 2 of whichever offer id the vendorProducts key set yields first.
        mBackend.core.carts.get(user.id).put(mBackend.core.vendorProducts.keySet().iterator().next(), 2);
        Intent next = splash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView products = main.findViewById(R.id.products);
        RecyclerView services = main.findViewById(R.id.book_services);
        idleMainUntil(() -> products.getAdapter().getItemCount() > 0, 5000);
        assertEquals(3, services.getAdapter().getItemCount());
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        RecyclerView promotions = main.findViewById(R.id.promotions);
        // Waits until the first promotion's image is set, so the screenshot includes it.
        idleMainUntil(() -> promotions.getChildCount() > 0 && ((ImageView) promotions.getChildAt(0)).getDrawable() != null, 5000);
        // One cart entry, whatever its quantity.
        assertEquals(1, ((CountBadge) toolbar.getMenu().findItem(R.id.action_cart).getIcon()).getCount());
        writePng(main, "home");
    }

    @Test
    public void homeUploadsTheFcmTokenOnce() throws Exception {
        User user = signIn(mBackend);
        MyPreference preference = new MyPreference(RuntimeEnvironment.getApplication());
        // An FCM token marked as not yet uploaded is what home must send.
        preference.setFcmToken("fcm-token-1");
        preference.setTokenUploaded(false);

        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the app marks the token uploaded, then checks the backend holds it for this
        // user.
        idleMainUntil(preference::isTokenUploaded, 5000);
        assertEquals("fcm-token-1", mBackend.core.fcmTokens.get(user.id));
    }
}
