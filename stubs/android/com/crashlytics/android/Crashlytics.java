// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics), which no registry here serves:
// the one member the app calls, logException, writes the exception to the Android log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
