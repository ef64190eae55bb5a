/*
 * Drives the account screens under Robolectric against the backend that TestServers supplies, and
 * reads that backend's core (users, tokens, OTPs) to check what the server saw. Each test builds a
 * real activity, waits with idleMainUntil for a dialog found by its fragment tag, types into
 * fields and clicks buttons by view id. It then checks the next started intent, the latest toast,
 * TextInputLayout errors and the session values MyPreference holds. Server answers arrive
 * asynchronously, so every check that depends on one first polls the main looper with a timeout.
 * Local empty-field checks are read straight after the click.
 */
package com.velberex.user;

import static com.velberex.user.TestServers.idleMainUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.velberex.user.app.MyPreference;
import com.velberex.user.server.Backend;
import com.velberex.user.server.User;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs through WelcomeActivity's dialogs, MainActivity's menu and ProfileActivity,
 * against the stand-in backend: sign-up with OTP, sign-in, forgot password, sign-out, profile.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Tests change the backend's core directly, putting users, issuing or removing tokens, to
     * reach states the screens alone cannot.
     */
    private final Backend mBackend = TestServers.backend();
    /**
     * The app's stored session (token, id, phone, name, picture URL): sign-in writes it and
     * sign-out clears it, and tests both read it and seed it.
     */
    private MyPreference mPreference;

    @Before
    public void setUp() {
        // Granted up front so flows that ask for these permissions go straight on; the
        // forgot-password test revokes READ_SMS to reach the request path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        mPreference = new MyPreference(RuntimeEnvironment.getApplication());
    }

    /** A new account on the server, with a number no other test uses. */
    private User newUser(boolean active) {
        // The phone is "9" and then the id padded to nine digits, so id 42 gives "9000000042";
        // tests sign in with the password "secret1".
        int id = mBackend.core.nextId();
        User user = new User(id, String.format("9%09d", id), "secret1", "Ravi", "ravi" + id + "@example.com");
        // An inactive account makes sign-in answer "Account not activated." and open the OTP
        // dialog.
        user.active = active;
        mBackend.core.users.put(id, user);
        return user;
    }

    /**
     * Polls the main looper for up to 5000 ms until the fragment with the tag exists. The tags
     * used are sign-up, otp, sign-in, forgot-pass, set-pass, logout and change-pass.
     */
    private static DialogFragment dialog(AppCompatActivity activity, String tag) throws InterruptedException {
        idleMainUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null, 5000);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void type(DialogFragment dialog, int id, String text) {
        ((TextView) dialog.getView().findViewById(id)).setText(text);
    }

    private static void click(DialogFragment dialog, int id) {
        dialog.getView().findViewById(id).performClick();
    }

    /**
     * Takes the TextInputLayout id, not the id of the field inside it: input_name's error is read
     * through R.id.name, and it is null while no error is shown.
     */
    private static CharSequence error(DialogFragment dialog, int layoutId) {
        return ((TextInputLayout) dialog.getView().findViewById(layoutId)).getError();
    }

    /**
     * Errors the server sends back appear only after its answer, so this waits until the layout
     * shows any error before the text is compared.
     */
    private static void waitForError(DialogFragment dialog, int layoutId) throws InterruptedException {
        idleMainUntil(() -> error(dialog, layoutId) != null, 5000);
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist and its
     * first requests are sent.
     */
    private static AppCompatActivity welcome() {
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    /** The activity started next, after waiting for the server's answer. */
    private static Intent next(Activity activity) throws InterruptedException {
        // A one-slot array lets the lambda keep what it found. getNextStartedActivity removes the
        // intent from the queue, so the value must be stored as it is polled rather than fetched
        // again.
        Intent[] next = new Intent[1];
        idleMainUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 5000);
        return next[0];
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TASK means home replaces the task, so back cannot return to the welcome
     * screen.
     */
    private static void assertHomeWithClearedStack(Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    private void assertSignedInAs(User user) {
        // The token the app saved must map on the server to this very User object, not just one
        // with equal fields.
        assertEquals(user, mBackend.core.tokens.get(mPreference.getToken()));
        assertEquals(user.id, mPreference.getId());
        assertEquals(user.username, mPreference.getPhone());
        assertEquals("Welcome, " + user.firstName, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signUpWithOtpOpensHome() throws Exception {
        AppCompatActivity welcome = welcome();
        welcome.findViewById(R.id.txt_sign_up).performClick();
        DialogFragment signUp = dialog(welcome, "sign-up");
        // The "8" prefix keeps this number apart from newUser's "9" numbers, and nextId keeps it
        // apart from other tests.
        String phone = String.format("8%09d", mBackend.core.nextId());
        type(signUp, R.id.input_name, "Asha");
        type(signUp, R.id.input_phone, phone);
        type(signUp, R.id.input_email, "asha" + phone + "@example.com");
        type(signUp, R.id.input_pass, "asha1234");
        click(signUp, R.id.btn_submit);

        DialogFragment otp = dialog(welcome, "otp");
        // The account exists and is inactive as soon as the sign-up form is sent, before any OTP
        // is entered.
        User user = mBackend.core.byPhone(phone);
        assertFalse(user.active);
        assertEquals("Asha", user.firstName);
        // The first code is kept so that, after the resend, it can be shown to be rejected.
        String first = mBackend.lastOtp(phone);
        click(otp, R.id.txt_resend_otp);
        // The resend is answered asynchronously, so this waits for its toast before comparing
        // OTPs.
        idleMainUntil(() -> ("OTP Code sent to " + phone).equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("OTP Code sent to " + phone, ShadowToast.getTextOfLatestToast());
        assertNotEquals(first, mBackend.lastOtp(phone));

        // The OTP from before the resend no longer counts.
        type(otp, R.id.input_otp, first);
        click(otp, R.id.btn_submit);
        waitForError(otp, R.id.otp);
        assertEquals("Invalid OTP.", error(otp, R.id.otp).toString());

        // Only the latest code, issued by the resend, activates the account and signs in.
        type(otp, R.id.input_otp, mBackend.lastOtp(phone));
        click(otp, R.id.btn_submit);
        assertHomeWithClearedStack(next(welcome));
        assertTrue(user.active);
        assertSignedInAs(user);
        assertEquals("Asha", mPreference.getName());
    }

    @Test
    public void signUpChecksEmptyNameAndATakenNumber() throws Exception {
        AppCompatActivity welcome = welcome();
        welcome.findViewById(R.id.txt_sign_up).performClick();
        DialogFragment signUp = dialog(welcome, "sign-up");
        int users = mBackend.core.users.size();
        click(signUp, R.id.btn_submit);
        // The name check runs locally, before any request, so the error is set straight after the
        // click.
        assertEquals("Name cannot be empty", error(signUp, R.id.name).toString());

        type(signUp, R.id.input_name, "Demo");
        // This number already belongs to an account on the backend, which answers with the error
        // checked below.
        type(signUp, R.id.input_phone, "9876543210");
        type(signUp, R.id.input_email, "other@example.com");
        type(signUp, R.id.input_pass, "demo1234");
        click(signUp, R.id.btn_submit);
        waitForError(signUp, R.id.phone);
        assertEquals("A user with that mobile number already exists.", error(signUp, R.id.phone).toString());
        // The refused sign-up added no account.
        assertEquals(users, mBackend.core.users.size());
    }

    @Test
    public void signInShowsAWrongPasswordThenOpensHome() throws Exception {
        User user = newUser(true);
        AppCompatActivity welcome = welcome();
        welcome.findViewById(R.id.txt_sign_in).performClick();
        DialogFragment signIn = dialog(welcome, "sign-in");
        click(signIn, R.id.btn_submit);
        // With both fields empty, only the username error is checked, and it is set locally.
        assertEquals("Email or Phone Number cannot be empty", error(signIn, R.id.username).toString());

        type(signIn, R.id.input_username, user.username);
        type(signIn, R.id.input_pass, "wrong-pass");
        click(signIn, R.id.btn_submit);
        waitForError(signIn, R.id.username);
        assertEquals("Unable to log in with provided credentials.", error(signIn, R.id.username).toString());
        // A refused sign-in stores no token.
        assertNull(mPreference.getToken());

        // The e-mail signs in as well as the number.
        type(signIn, R.id.input_username, user.email);
        type(signIn, R.id.input_pass, "secret1");
        click(signIn, R.id.btn_submit);
        assertHomeWithClearedStack(next(welcome));
        assertSignedInAs(user);
    }

    @Test
    public void signInToAnAccountNotActivatedAsksForTheOtp() throws Exception {
        User user = newUser(false);
        AppCompatActivity welcome = welcome();
        welcome.findViewById(R.id.txt_sign_in).performClick();
        DialogFragment signIn = dialog(welcome, "sign-in");
        type(signIn, R.id.input_username, user.username);
        type(signIn, R.id.input_pass, "secret1");
        click(signIn, R.id.btn_submit);

        DialogFragment otp = dialog(welcome, "otp");
        // Only the start is compared, as the toast text goes on after this sentence.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Account not activated."));
        // The phone is saved before the OTP step, which needs to know which number it verifies.
        assertEquals(user.username, mPreference.getPhone());
        type(otp, R.id.input_otp, mBackend.lastOtp(user.username));
        click(otp, R.id.btn_submit);
        assertHomeWithClearedStack(next(welcome));
        assertTrue(user.active);
        assertSignedInAs(user);
    }

    @Test
    public void forgotPasswordSetsANewOneAndSignsIn() throws Exception {
        User user = newUser(true);
        AppCompatActivity welcome = welcome();
        welcome.findViewById(R.id.txt_sign_in).performClick();
        click(dialog(welcome, "sign-in"), R.id.txt_forgot_pass);
        DialogFragment forgot = dialog(welcome, "forgot-pass");
        click(forgot, R.id.btn_submit);
        // The phone check is local, so the error is there at once.
        assertEquals("Phone Number cannot be empty", error(forgot, R.id.phone).toString());

        // Asked for READ_SMS and refused, the dialog sends the code all the same.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_SMS);
        type(forgot, R.id.input_phone, user.username);
        click(forgot, R.id.btn_submit);
        // Clicking submit without READ_SMS starts the system permission request. The test answers
        // it below by calling onRequestPermissionsResult with the last request code and
        // PERMISSION_DENIED.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(welcome).getNextStartedActivity().getAction());
        welcome.onRequestPermissionsResult(shadowOf(welcome).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_SMS}, new int[]{PackageManager.PERMISSION_DENIED});
        // Even with the permission denied, the OTP is sent and the set-pass dialog opens.
        DialogFragment setPass = dialog(welcome, "set-pass");
        assertEquals("OTP Code sent to " + user.username, ShadowToast.getTextOfLatestToast());
        type(setPass, R.id.input_otp, mBackend.lastOtp(user.username));
        type(setPass, R.id.input_new_pass, "newpass9");
        click(setPass, R.id.btn_submit);
        assertHomeWithClearedStack(next(welcome));
        // The backend's user now holds the new password, so the reset reached the server.
        assertEquals("newpass9", user.password);
        assertSignedInAs(user);
    }

    @Test
    public void signOutEndsTheTokenAndTheOldTokenSignsOutAgain() throws Exception {
        User user = newUser(true);
        // The token is issued on the server and stored on the device, so MainActivity starts
        // already signed in.
        String token = mBackend.core.issueToken(user);
        mPreference.setToken(token);
        mPreference.setId(user.id);
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The condition is never true, so this just idles the main looper for 300 ms while
        // MainActivity's startup calls are answered.
        idleMainUntil(() -> false, 300);
        shadowOf(main).clickMenuItem(R.id.action_logout);
        // Razorpay's clearUserData first opens its preferences MODE_WORLD_READABLE, which targets
        // from N on refuse; its report of that loads an embedded dex, which the JVM cannot. Read
        // as a target before N, the preferences open at once, as they do on such devices.
        ApplicationInfo info = main.getApplicationInfo();
        int target = info.targetSdkVersion;
        // Set just before the click that runs the sign-out, and put back once the next screen is
        // known.
        info.targetSdkVersion = Build.VERSION_CODES.M;
        click(dialog(main, "logout"), R.id.btn_logout);

        Intent welcome = next(main);
        info.targetSdkVersion = target;
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        assertEquals("You have been logged out", ShadowToast.getTextOfLatestToast());
        assertNull(mPreference.getToken());
        // Sign-out also ended the token on the server, not only on the device.
        assertFalse(mBackend.core.tokens.containsKey(token));

        // A call still made with the ended token answers 401: signed out, back at the splash.
        mPreference.setToken(token);
        // Building ProfileActivity with the ended token triggers a request that gets 401, which
        // sends the app to SplashActivity and clears the token.
        Activity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        Intent splash = next(profile);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("Invalid token.", ShadowToast.getTextOfLatestToast());
        assertNull(mPreference.getToken());
    }

    @Test
    public void signOutWithATokenEndedElsewhereSignsOutAtTheSplash() throws Exception {
        String token = mBackend.core.issueToken(newUser(true));
        mPreference.setToken(token);
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for MainActivity's own startup calls to be answered first, so only the logout
        // request meets the removed token.
        TestServers.idleUntilAnswered();
        // The token ends on the server while the device still holds it.
        mBackend.core.tokens.remove(token);
        shadowOf(main).clickMenuItem(R.id.action_logout);
        click(dialog(main, "logout"), R.id.btn_logout);
        assertEquals(SplashActivity.class.getName(), next(main).getComponent().getClassName());
        assertEquals("Invalid token.", ShadowToast.getTextOfLatestToast());
        assertNull(mPreference.getToken());
    }

    /** ProfileActivity as MainActivity's menu opens it, for a signed-in user. */
    private AppCompatActivity profile(User user) throws Exception {
        mPreference.setToken(mBackend.core.issueToken(user));
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_profile);
        // The intent that MainActivity's menu started is used to build ProfileActivity, so the
        // screen gets whatever extras the menu puts in.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        AppCompatActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        TextView name = profile.findViewById(R.id.txt_name);
        // A non-empty name means the profile reply has arrived and been shown.
        idleMainUntil(() -> name.getText().length() > 0, 5000);
        return profile;
    }

    @Test
    public void leavingTheProfileBeforeItsRepliesCome() throws Exception {
        User user = newUser(true);
        mPreference.setToken(mBackend.core.issueToken(user));
        ActivityController<ProfileActivity> profile;
        // While the test holds the backend lock, the screen is created and destroyed before any
        // reply, as the comment below says.
        synchronized (TestServers.backendLock()) {
            profile = Robolectric.buildActivity(ProfileActivity.class).setup();
            // Running the queued main-thread work lets the profile request be sent before the
            // screen is torn down.
            shadowOf(Looper.getMainLooper()).idle();
            profile.pause().stop().destroy();
        }
        // The reply comes after the screen is gone: no picture load is started for it.
        TestServers.idleUntilAnswered();
        // Idles 100 ms so any late callback would have run. No toast afterwards means the reply
        // was dropped quietly.
        idleMainUntil(() -> false, 100);
        assertNull(ShadowToast.getTextOfLatestToast());

        // A new picture's upload goes on when the screen is left before it is answered.
        profile = Robolectric.buildActivity(ProfileActivity.class).setup();
        TestServers.idleUntilAnswered();
        ProfileActivity screen = profile.get();
        screen.findViewById(R.id.fab_edit_picture).performClick();
        // The picture button starts a picker for a result. The intent is kept so the result can be
        // delivered against it.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri uri = Uri.parse("content://media/picked/2");
        // Registers two bytes behind the content URI, which the app reads back when uploading the
        // picked picture.
        shadowOf(screen.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{1, 2}));
        synchronized (TestServers.backendLock()) {
            // The result is delivered and the screen destroyed under the lock, so the upload
            // request is answered only after the screen is gone.
            shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
            profile.pause().stop().destroy();
        }
        TestServers.idleUntilAnswered();
        // The upload's answer is still saved to the preference after the screen is gone: abs turns
        // the server's stored picture path into the full URL.
        assertEquals(mBackend.core.abs(user.profilePic), mPreference.getProfilePic());
    }

    @Test
    public void profileShowsTheUserAndUploadsANewPicture() throws Exception {
        User user = newUser(true);
        AppCompatActivity profile = profile(user);
        assertEquals("Ravi", ((TextView) profile.findViewById(R.id.txt_name)).getText().toString());
        assertEquals(user.username, ((TextView) profile.findViewById(R.id.txt_phone)).getText().toString());
        assertEquals(user.email, ((TextView) profile.findViewById(R.id.txt_email)).getText().toString());

        profile.findViewById(R.id.fab_edit_picture).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        byte[] picture = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, 4, (byte) 0xff, (byte) 0xd9};
        Uri uri = Uri.parse("content://media/picked/1");
        shadowOf(profile.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // The upload is answered asynchronously, and its toast marks the end of it.
        idleMainUntil(() -> "Profile pic updated".equals(ShadowToast.getTextOfLatestToast()), 5000);

        assertNotNull(user.profilePic);
        String url = mBackend.core.abs(user.profilePic);
        assertEquals(url, mPreference.getProfilePic());
        // Downloads the stored picture from its URL and compares it byte for byte with what was
        // picked.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(picture, in.readAllBytes());
        }
    }

    @Test
    public void changePasswordChecksTheOldOne() throws Exception {
        User user = newUser(true);
        AppCompatActivity profile = profile(user);
        profile.findViewById(R.id.fab_change_password).performClick();
        DialogFragment change = dialog(profile, "change-pass");
        click(change, R.id.btn_submit);
        // The empty old password is caught locally.
        assertEquals("Old Password cannot be empty", error(change, R.id.old_pass).toString());

        type(change, R.id.input_old_pass, "not-mine");
        type(change, R.id.input_new_pass, "better77");
        click(change, R.id.btn_submit);
        waitForError(change, R.id.old_pass);
        // The wrong old password is refused by the server, so the error appears only after its
        // answer.
        assertEquals("Your old password was entered incorrectly.", error(change, R.id.old_pass).toString());

        type(change, R.id.input_old_pass, "secret1");
        click(change, R.id.btn_submit);
        // On success the dialog dismisses itself, so the test waits for it to leave the fragment
        // manager.
        idleMainUntil(() -> !change.isAdded(), 5000);
        assertEquals("Password changed successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("better77", user.password);
    }
}
