/*
 * Asks the host to show a given dialog fragment under a tag string.
 */
package com.velberex.user.callback;

import android.support.v4.app.DialogFragment;

public interface AuthCallback {
    void launchFragment(DialogFragment dialogFragment, String tag);
}
