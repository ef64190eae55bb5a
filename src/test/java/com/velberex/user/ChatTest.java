/*
 * Runs a buyer–seller conversation about one ad through AdDetailActivity, ChatActivity and
 * ConversationActivity, all against the in-process backend. One device plays both sides by
 * switching the signed-in user with AdTest.signInAs. adPage opens an ad and expands its bottom
 * sheet, next takes the started intent and checks where it goes, and send types and taps. The
 * conversation's messages are read through reflection on mChatList, and rows are read with the
 * newest at position 0. The second test checks that a third user is refused both the room and the
 * list of who wrote about the ad.
 */
package com.velberex.user;

import static com.velberex.user.AdTest.newUser;
import static com.velberex.user.AdTest.row;
import static com.velberex.user.AdTest.signInAs;
import static com.velberex.user.AdTest.text;
import static com.velberex.user.TestServers.idleMainUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.velberex.user.model.Chat;
import com.velberex.user.server.AdApi;
import com.velberex.user.server.Backend;
import com.velberex.user.server.ChatApi;
import com.velberex.user.server.User;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Chat between buyer and seller about an ad. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatTest {

    private final Backend mBackend = TestServers.backend();
    /**
     * These server areas hold the ads and chat rooms. The tests create records in them and read
     * messages back.
     */
    private final AdApi mAds = mBackend.area(AdApi.class);
    private final ChatApi mChats = mBackend.area(ChatApi.class);

    private static Activity start(Class<? extends Activity> type, Intent intent) {
        // Creates, starts and resumes the activity with the given intent, so its views are ready
        // to use.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The ad's page with its bottom sheet opened, which shows the footer. */
    private static Activity adPage(int adId) throws Exception {
        Activity detail = start(AdDetailActivity.class, new Intent().putExtra("id", adId));
        // Waits for the ad to load. The expected title is fixed, so this helper only fits ads made
        // with that title, as both tests do.
        idleMainUntil(() -> text(detail, R.id.txt_title).equals("Helmet, size M"), 5000);
        // The footer holding the chat and seller controls is inside the bottom sheet. The sheet is
        // expanded and given 300 ms to settle.
        BottomSheetBehavior.from(detail.findViewById(R.id.bottom_sheet)).setState(BottomSheetBehavior.STATE_EXPANDED);
        idleMainUntil(() -> false, 300);
        return detail;
    }

    private static Intent next(Activity activity, Class<?> expected) throws Exception {
        // peek leaves the intent queued while waiting. getNextStartedActivity then takes it, so a
        // later call sees only intents started afterwards.
        idleMainUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Sets the input text and taps send, as a user would.
     */
    private static void send(Activity conversation, String text) {
        ((EditText) conversation.findViewById(R.id.input_response)).setText(text);
        conversation.findViewById(R.id.send).performClick();
    }

    @SuppressWarnings("unchecked")
    private static List<Chat> chats(Activity conversation) {
        try {
            // Reads ConversationActivity's private list, which backs the rows and also holds
            // messages the server has not confirmed yet.
            Field field = ConversationActivity.class.getDeclaredField("mChatList");
            field.setAccessible(true);
            return (List<Chat>) field.get(conversation);
        } catch (ReflectiveOperationException e) {
            // The exception is rethrown unchecked so the helper can be called inside idleMainUntil
            // lambdas.
            throw new IllegalStateException(e);
        }
    }

    private static String shown(Activity conversation, int position) {
        View row = row(conversation.findViewById(R.id.conversations), position).itemView;
        // Sent and received messages use different row layouts, so the helper reads whichever
        // message view the row has.
        return text(row, row.findViewById(R.id.txt_message) != null ? R.id.txt_message : R.id.txt_response);
    }

    @Test
    public void buyerAndSellerWriteToEachOther() throws Exception {
        User seller = newUser(mBackend, "Nisha");
        // The ad is owned by the seller and its title matches what adPage waits for.
        AdApi.Ad ad = mAds.newAd(mBackend.core.nextId(), seller, 32, "Helmet, size M", 1500);
        User buyer = newUser(mBackend, "Asha");

        // The buyer asks about the ad.
        Activity detail = adPage(ad.id);
        // The chat link is visible to a user who does not own the ad.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.txt_chat).getVisibility());
        detail.findViewById(R.id.txt_chat).performClick();
        Activity buyerSide = start(ConversationActivity.class, next(detail, ConversationActivity.class));
        assertEquals("Nisha", ((AppCompatActivity) buyerSide).getSupportActionBar().getTitle());
        // Opening the conversation created a room on the server. It is found by comparing the very
        // ad and buyer objects.
        ChatApi.Room room = mChats.rooms.values().stream().filter(r -> r.ad == ad && r.buyer == buyer).findFirst().get();

        send(buyerSide, "   ");
        // Input of only spaces is cleared, and nothing is added or sent.
        assertEquals("", ((EditText) buyerSide.findViewById(R.id.input_response)).getText().toString());
        assertTrue(chats(buyerSide).isEmpty());

        send(buyerSide, "Is it still available?");
        // Shown at once, unconfirmed; the server's echo of its client_id gives it the server's id.
        assertEquals("Is it still available?", shown(buyerSide, 0));
        assertNull(chats(buyerSide).get(0).getId());
        // Waits up to 5 s for the echo. By then the server room holds exactly one message, from
        // the buyer.
        idleMainUntil(() -> chats(buyerSide).get(0).getId() != null, 5000);
        assertEquals(1, room.messages.size());
        assertEquals(buyer, room.messages.get(0).user);

        // The seller sees who wrote about the ad, opens the conversation and answers.
        signInAs(mBackend, seller);
        // Opened by the seller, the same page shows the owner's section instead.
        Activity own = adPage(ad.id);
        assertEquals(View.VISIBLE, own.findViewById(R.id.seller).getVisibility());
        own.findViewById(R.id.txt_users).performClick();
        Intent users = next(own, ChatActivity.class);
        // The list of who wrote is keyed by the ad's id.
        assertEquals(ad.id, users.getIntExtra("id", 0));
        Activity chatUsers = start(ChatActivity.class, users);
        RecyclerView list = chatUsers.findViewById(R.id.chats);
        // One buyer has written, so there is one row, showing the buyer's name and last message.
        idleMainUntil(() -> list.getAdapter().getItemCount() == 1, 5000);
        View row = row(list, 0).itemView;
        assertEquals("Asha", text(row, R.id.txt_name));
        assertEquals("Is it still available?", text(row, R.id.txt_message));
        row.performClick();
        Activity sellerSide = start(ConversationActivity.class, next(chatUsers, ConversationActivity.class));
        // The seller's side loads the room's history from the server.
        idleMainUntil(() -> chats(sellerSide).size() == 1, 5000);
        assertEquals("Is it still available?", shown(sellerSide, 0));
        send(sellerSide, "Yes, come at five");
        // The server room now holds both messages.
        idleMainUntil(() -> room.messages.size() == 2, 5000);

        // Back on the buyer's phone the answer comes in through the poll, with no tap.
        signInAs(mBackend, buyer);
        // Still one message here: the answer only arrives through polling.
        assertEquals(1, chats(buyerSide).size());
        // Moves the main looper's clock 3 s forward so the scheduled poll runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        idleMainUntil(() -> chats(buyerSide).size() == 2, 5000);
        // The newest message is at position 0, so the answer sits above the question.
        assertEquals("Yes, come at five", shown(buyerSide, 0));
        assertEquals("Is it still available?", shown(buyerSide, 1));
    }

    @Test
    public void onlyTheTwoSidesReadARoom() throws Exception {
        User seller = newUser(mBackend, "Nisha");
        AdApi.Ad ad = mAds.newAd(mBackend.core.nextId(), seller, 32, "Helmet, size M", 1500);
        // The room between the seller and Asha is made directly on the server.
        ChatApi.Room room = mChats.room(ad, newUser(mBackend, "Asha"));
        // This user is created last and its result is not kept. The conversation below opens as
        // this user, who is neither side of the room.
        newUser(mBackend, "Stranger");
        // The extras match what the chat list passes: the room id and the seller as the other
        // party.
        Intent intent = new Intent().putExtra("chat_room", room.id)
                .putExtra("user", new com.velberex.user.model.User("Nisha", seller.username, null, null, null));
        Activity conversation = start(ConversationActivity.class, intent);
        idleMainUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        // The room's history is refused, and the screen shows the general error text.
        assertEquals(conversation.getString(R.string.error_unexpected), ShadowToast.getTextOfLatestToast());
        send(conversation, "Hello?");
        idleMainUntil(() -> false, 500);
        assertTrue(room.messages.isEmpty());
        // The typed message still appears locally, but it never gets a server id and the room
        // stays empty.
        assertNotNull(chats(conversation).get(0));
        assertNull(chats(conversation).get(0).getId());

        // Nor who wrote about the ad: the refusal stops the spinner.
        Activity users = start(ChatActivity.class, new Intent().putExtra("id", ad.id).putExtra("title", ad.title));
        SwipeRefreshLayout refresh = users.findViewById(R.id.refresh);
        // Waits for the spinner to start, which happens while the request is out.
        idleMainUntil(refresh::isRefreshing, 1000);
        // idleUntilAnswered lets the pending request finish. The refusal must then turn the
        // spinner off.
        TestServers.idleUntilAnswered();
        assertFalse(refresh.isRefreshing());
    }
}
