package com.velberex.user.app;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short toast; a null message shows nothing.
 */
public class ToastBuilder {

    public static void build(Context context, String message) {
        if (message == null) return;
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
