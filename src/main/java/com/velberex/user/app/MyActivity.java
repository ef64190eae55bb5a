/*
 * Each launcher builds an Intent and hands it to start(), which adds a new-task flag when the
 * context is not an activity. The helpers cover in-app screens, with or without extras and with or
 * without clearing the back stack, and outside apps: the dialler, navigation and sharing.
 */
package com.velberex.user.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.velberex.user.MainActivity;
import com.velberex.user.R;

/**
 * Static helpers that start screens and outside apps.
 */
public class MyActivity {

    public static void launch(Context context, Class<?> cls) {
        start(context, new Intent(context, cls));
    }

    public static void launchWithBundle(Context context, Class<?> cls, Bundle bundle) {
        // putExtras copies the bundle's entries into the intent.
        start(context, new Intent(context, cls).putExtras(bundle));
    }

    /**
     * Starts the screen as the root of a new task, so the user cannot go back.
     */
    public static void launchClearStack(Context context, Class<?> cls) {
        // NEW_TASK together with CLEAR_TASK finishes the existing activities of the task before
        // the new screen starts.
        start(context, new Intent(context, cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    public static void launchClearStackWithBundle(Context context, Class<?> cls, Bundle bundle) {
        start(context, new Intent(context, cls).putExtras(bundle)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    public static void launchMainActivity(Context context) {
        launch(context, MainActivity.class);
    }

    public static void launchDialPad(Context context, String phone) {
        // ACTION_DIAL opens the dial pad with the number filled in; it does not place the call.
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static void launchNavigation(Context context, double lat, double lng) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + lat + "," + lng));
        // When no app handles google.navigation, the same point opens as a geo URI instead. For
        // example, 12.5 and 77.6 give "geo:12.5,77.6?q=12.5,77.6".
        if (intent.resolveActivity(context.getPackageManager()) == null)
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng));
        start(context, intent);
    }

    public static void inviteFriends(Context context, String referralCode) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, context.getString(R.string.invite_message, referralCode));
        // The chooser lets the user pick the sharing app. The message is invite_message with the
        // referral code filled in.
        start(context, Intent.createChooser(intent, context.getString(R.string.invite_friends)));
    }

    // A context that is not an activity (a service, the application) needs a new task.
    private static void start(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
