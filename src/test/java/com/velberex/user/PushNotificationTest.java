/*
 * Robolectric tests of incoming push messages and of the notification list screen. The push helper
 * builds the FcmNotification service and feeds it a data message; the tests then inspect what the
 * shadow NotificationManager received, the intent inside each notification, and what was posted on
 * the default EventBus. Further tests check that a new token is stored and later uploaded by
 * MainActivity, and that a push refreshes the open bookings screen. The rest cover
 * NotificationActivity paging ten at a time, expanding a row, opening its image, refreshing while
 * a page is in flight, and the empty case.
 */
package com.velberex.user;

import static com.velberex.user.MyServicesTest.book;
import static com.velberex.user.MyServicesTest.list;
import static com.velberex.user.MyServicesTest.newUser;
import static com.velberex.user.TestServers.idleMainUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.velberex.user.app.MyPreference;
import com.velberex.user.fcm.FcmNotification;
import com.velberex.user.model.Image;
import com.velberex.user.model.NotificationMessage;
import com.velberex.user.server.Backend;
import com.velberex.user.server.NotificationApi;
import com.velberex.user.server.ServiceOrderApi;
import com.velberex.user.server.User;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Push messages (fcm.FcmNotification) and the notification list. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /**
     * Every test that expects notifications first creates a user in this backend via newUser; one
     * test skips that on purpose.
     */
    private final Backend mBackend = TestServers.backend();
    private final NotificationManager mManager = (NotificationManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

    /** Delivers a data message as the Firebase host does. */
    private static void push(int id, int bookingId, int type) {
        // A fresh service is created for each message, so no state carries over between pushes
        // within a test.
        FcmNotification service = Robolectric.buildService(FcmNotification.class).create().get();
        // Every field is sent as a string, as data payloads require; the image URL is made
        // absolute against the backend so the service can download it.
        service.onMessageReceived(new RemoteMessage.Builder("x")
                .addData("id", String.valueOf(id)).addData("booking_id", String.valueOf(bookingId))
                .addData("type", String.valueOf(type)).addData("title", "Booking update")
                .addData("description", "Your booking changed").addData("name", "Ravi Roadside").addData("otp", "4821")
                .addData("image", TestServers.backend().core.abs("media/shampoo-1.png"))
                .build());
    }

    /** Counts what is posted on the EventBus. */
    public static class Listener {
        final List<NotificationMessage> messages = new ArrayList<>();

        /**
         * EventBus finds subscribers through this annotation on a public method; each posted
         * NotificationMessage is appended in order.
         */
        @Subscribe
        public void onMessage(NotificationMessage message) {
            messages.add(message);
        }
    }

    @Test
    public void aMessageBecomesANotificationThatOpensItsScreen() {
        newUser(mBackend);
        // Each pair is a message id and a booking id; the screens array is parallel, so for
        // example message id 4 with booking 72 must open CompletedServiceActivity. Every push is
        // sent with type 2.
        int[][] cases = {{2, 71}, {4, 72}, {7, 73}, {8, 74}, {5, 75}, {12, 76}};
        Class<?>[] screens = {OngoingServiceActivity.class, CompletedServiceActivity.class, CompletedServiceActivity.class,
                NotificationActivity.class, OngoingServiceActivity.class, MainActivity.class};
        for (int i = 0; i < cases.length; i++) {
            push(cases[i][0], cases[i][1], 2);
            // Notifications are looked up by booking id, so each push must be posted under its own
            // booking id or later ones would replace earlier ones.
            Notification notification = shadowOf(mManager).getNotification(cases[i][1]);
            Intent open = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(screens[i].getName(), open.getComponent().getClassName());
            // Only the ongoing and completed screens are checked for the booking carried in the
            // "notification" extra.
            if (screens[i] == OngoingServiceActivity.class || screens[i] == CompletedServiceActivity.class)
                assertEquals(cases[i][1], ((NotificationMessage) open.getParcelableExtra("notification")).getBookingId());
        }
        assertEquals("Booking update", shadowOf(shadowOf(mManager).getNotification(72)).getContentTitle());
        // The promotion (id 8) carries its downloaded picture.
        assertNotNull(shadowOf(mManager).getNotification(74).extras.get(NotificationCompat.EXTRA_PICTURE));
    }

    @Test
    public void twoMessagesOfOneKindOpenTheirOwnBookings() {
        newUser(mBackend);
        // Both pushes share message id 5, so only the booking id tells them apart; each
        // notification must still carry its own booking id in its extra.
        push(5, 91, 2);
        push(5, 92, 2);
        for (int booking : new int[]{91, 92}) {
            Intent open = shadowOf(shadowOf(mManager).getNotification(booking).contentIntent).getSavedIntent();
            assertEquals(booking, ((NotificationMessage) open.getParcelableExtra("notification")).getBookingId());
        }
    }

    @Test
    public void aMessageWhileSignedOutPostsNothing() {
        // No newUser call precedes this push, so the service has no signed-in user to act for.
        Listener listener = new Listener();
        EventBus.getDefault().register(listener);
        try {
            push(3, 81, 1);
        } finally {
            // The default EventBus is a process-wide singleton, so unregistering in finally keeps
            // this listener from receiving events in later tests even if the push throws.
            EventBus.getDefault().unregister(listener);
        }
        // Both the notification manager and the bus must stay untouched.
        assertEquals(0, shadowOf(mManager).size());
        assertTrue(listener.messages.isEmpty());
    }

    @Test
    public void aMessageRefreshesTheOpenBookingsTab() throws Exception {
        User user = newUser(mBackend);
        OngoingServiceActivity activity = Robolectric.buildActivity(OngoingServiceActivity.class).setup().get();
        list(activity, R.id.orders, 0);

        // The provider accepts a General booking; its message switches the open screen to General.
        mBackend.area(ServiceOrderApi.class).advance(book(mBackend, user, 2, 1).get("id").getAsInt());
        push(3, 91, 2);
        list(activity, R.id.orders, 1);
        // The selected booking type saved in preferences must follow the switch made by the push.
        assertEquals(2, new MyPreference(activity).getSelectedType());
    }

    @Test
    public void aNewTokenIsUploadedByTheHomeScreen() throws Exception {
        User user = newUser(mBackend);
        Robolectric.buildService(FcmNotification.class).create().get().onNewToken("fcm-new-1");
        MyPreference preference = new MyPreference(RuntimeEnvironment.getApplication());
        // Receiving a token only stores it; the upload flag stays false until MainActivity runs.
        assertFalse(preference.isTokenUploaded());

        Robolectric.buildActivity(MainActivity.class).setup();
        idleMainUntil(preference::isTokenUploaded, 5000);
        // The backend maps each user id to the last token uploaded for that user.
        assertEquals("fcm-new-1", mBackend.core.fcmTokens.get(user.id));
    }

    @Test
    public void notificationsPageExpandAndOpenTheImage() throws Exception {
        User user = newUser(mBackend);
        NotificationApi api = mBackend.area(NotificationApi.class);
        // Twelve notifications are created; the first page must show ten, with the last one added,
        // Offer 12, at the top.
        for (int i = 1; i <= 12; i++)
            api.add(user.id, "Offer " + i, "Details of offer " + i, mBackend.url() + "media/offer-" + i + ".png", "2024-05-0" + (i % 9 + 1));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_notifications);
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = activity.findViewById(R.id.notifications);
        idleMainUntil(() -> list.getAdapter().getItemCount() == 10, 5000);
        assertEquals("Offer 12", ((TextView) list.getChildAt(0).findViewById(R.id.txt_title)).getText().toString());

        // Scrolling to the last row of the first page must fetch the remaining two, bringing the
        // count to 12.
        list.smoothScrollToPosition(9);
        idleMainUntil(() -> list.getAdapter().getItemCount() == 12, 5000);
        assertEquals(12, list.getAdapter().getItemCount());

        list.scrollToPosition(0);
        idleMainUntil(() -> list.getChildAt(0) != null, 1000);
        // Clicking a row expands its description, which shows up as an unlimited maxLines.
        list.getChildAt(0).performClick();
        idleMainUntil(() -> false, 100);
        assertEquals(Integer.MAX_VALUE, ((TextView) list.getChildAt(0).findViewById(R.id.txt_desc)).getMaxLines());

        // The image click must open PhotoActivity with the row's title and a one-item photo list
        // holding the row's image URL; the photo screen then uses that title as its own.
        list.getChildAt(0).findViewById(R.id.img_notification).performClick();
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals("Offer 12", photo.getStringExtra("title"));
        ArrayList<Image> photos = photo.getParcelableArrayListExtra("photos");
        assertEquals(mBackend.url() + "media/offer-12.png", photos.get(0).getImage());
        assertEquals("Offer 12", Robolectric.buildActivity(PhotoActivity.class, photo).setup().get().getTitle().toString());
    }

    @Test
    public void refreshWhileTheNextPageIsOnItsWayShowsTheListFromTheTop() throws Exception {
        User user = newUser(mBackend);
        for (int i = 1; i <= 12; i++)
            mBackend.area(NotificationApi.class).add(user.id, "Offer " + i, "Details", mBackend.url() + "media/x.png", "2024-05-01");
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.notifications);
        idleMainUntil(() -> list.getAdapter().getItemCount() == 10, 5000);
        // Lets the backend finish answering the first-page request, so the only request in flight
        // below is the one for page two.
        TestServers.idleUntilAnswered();
        list.scrollToPosition(9);
        idleMainUntil(() -> false, 50);

        // The scroll asks for the second page; its reply is in before the pull to refresh is handled.
        list.smoothScrollBy(0, 1);
        // The second-page reply has arrived but has not yet been handed to the activity when the
        // refresh starts.
        TestServers.awaitRepliesUndelivered();
        activity.onRefresh();
        TestServers.idleUntilAnswered();
        idleMainUntil(() -> false, 300);
        list.scrollToPosition(0);
        idleMainUntil(() -> false, 50);
        // After the refresh and the late reply, the top row must still be the newest item, Offer
        // 12.
        assertEquals("Offer 12", ((TextView) list.getChildAt(0).findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void noNotificationsSaysSo() throws Exception {
        newUser(mBackend);
        Robolectric.buildActivity(NotificationActivity.class).setup();
        // With no notifications on the backend, the screen must report that in a toast.
        idleMainUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals("No notifications found", ShadowToast.getTextOfLatestToast());
    }
}
