/*
 * Shows a short toast for a call that failed without any HTTP response. It picks the no-internet
 * message when ConnectivityStatus reports no connection, and the generic unexpected-error message
 * otherwise; the Throwable itself is never inspected.
 */
package com.velberex.user.api;

import android.content.Context;
import android.widget.Toast;

import com.velberex.user.R;
import com.velberex.user.helper.ConnectivityStatus;

public class FailureHandler {
    public static void processFailure(Context context, Throwable t) {
        if (ConnectivityStatus.isConnected(context)) {
            Toast.makeText(context, context.getString(R.string.error_unexpected), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, context.getString(R.string.error_no_internet), Toast.LENGTH_SHORT).show();
        }
    }
}
