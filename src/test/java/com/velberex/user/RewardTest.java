/*
 * Robolectric test of the rewards screen reached from MainActivity's menu. A referred, active
 * friend is put straight into the backend's user map. The test then checks that the balance grows
 * by RewardApi.REFERRAL_POINT, that the referral code and the refer-a-friend text are shown, and
 * that the invite button opens a share chooser carrying the code.
 */
package com.velberex.user;

import static com.velberex.user.TestServers.idleMainUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velberex.user.server.Backend;
import com.velberex.user.server.RewardApi;
import com.velberex.user.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Reward points, the referral code and inviting friends. */
@RunWith(RobolectricTestRunner.class)
public class RewardTest {

    private final Backend mBackend = TestServers.backend();

    @Test
    public void rewardsShowPointsFromReferralsAndInviteSharesTheCode() throws Exception {
        User me = StartTest.signIn(mBackend);
        // The balance before the friend is added; whatever it is, one active referred friend must
        // add exactly one REFERRAL_POINT, so that balance + REFERRAL_POINT is what the screen
        // shows.
        int before = mBackend.area(RewardApi.class).amount(me);
        // A friend signed up with my code and checked the OTP, as AuthApi leaves such an account.
        User friend = new User(mBackend.core.nextId(), "9000011111", "friend123", "Friend", null);
        // The referral counts only because the friend points back to this user's id and is marked
        // active.
        friend.referredBy = me.id;
        friend.active = true;
        mBackend.core.users.put(friend.id, friend);

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_rewards);
        Activity rewards = Robolectric.buildActivity(RewardActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView code = rewards.findViewById(R.id.txt_referral_code);
        // The code appears once the backend replies, and the fetching indicator must be gone by
        // then.
        idleMainUntil(() -> code.getText().length() > 0, 5000);
        assertEquals(me.referralCode, code.getText().toString());
        assertEquals(View.GONE, rewards.findViewById(R.id.fetching).getVisibility());
        assertEquals("Balance: " + (before + RewardApi.REFERRAL_POINT) + " points",
                ((TextView) rewards.findViewById(R.id.txt_earnings)).getText().toString());
        assertEquals(rewards.getString(R.string.format_refer_friend, RewardApi.REFERRAL_POINT),
                ((TextView) rewards.findViewById(R.id.txt_refer_friend)).getText().toString());

        rewards.findViewById(R.id.txt_invite_friends).performClick();
        Intent chooser = shadowOf(rewards).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent as its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(rewards.getString(R.string.invite_message, me.referralCode), send.getStringExtra(Intent.EXTRA_TEXT));
        // Removes the friend from the backend's user map at the end so the referral does not
        // outlast this test.
        mBackend.core.users.remove(friend.id);
    }
}
