/*
 * Turns a failed HTTP response into user feedback. It first parses the error body for a message,
 * then picks an action from the status code. The message comes from non_field_errors, otherwise
 * from detail, otherwise from the field errors. A 400 only shows the message; 401 and 403 also
 * clear the stored user and relaunch the splash screen with a cleared back stack; 500 and any
 * other code show fixed string resources.
 */
package com.velberex.user.api;

import android.content.Context;

import com.velberex.user.R;
import com.velberex.user.SplashActivity;
import com.velberex.user.app.MyActivity;
import com.velberex.user.app.MyPreference;
import com.velberex.user.app.ToastBuilder;
import com.crashlytics.android.Crashlytics;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ErrorHandler {
    /**
     * Reads the body with string(), which consumes it, so the caller cannot read the same
     * ResponseBody again after this call.
     */
    public static void processError(Context context, int code, ResponseBody response) {
        MyPreference userPreference = new MyPreference(context);

        String message = null;
        try {
            // If the body is not a JSON object, the JSONException is logged and message stays
            // null, so 400, 401 and 403 show no server message.
            JSONObject jsonObject = new JSONObject(response.string());
            if (jsonObject.has("non_field_errors")) {
                message = jsonObject.getJSONArray("non_field_errors").getString(0);
            } else if (jsonObject.has("detail"))
                message = jsonObject.getString("detail");
            else {
                // Field errors: each value is an array of messages; the first message of the last field wins
                for (int i = 0; i < jsonObject.length(); i++) {
                    message = new JSONArray(jsonObject.getString(jsonObject.names().getString(i))).getString(0);
                }
            }
        } catch (JSONException | IOException e) {
            Crashlytics.logException(e);
        }

        // For 500 and any unknown code, the parsed message is ignored. For example, code 404 falls
        // to default and shows error_unexpected even if the body held a detail message.
        switch (code) {
            case 403:
                if (message != null) ToastBuilder.build(context, message);
                // The user is cleared before the cleared-stack launch, so the stored user is
                // already gone when SplashActivity starts.
                userPreference.clearUser();
                MyActivity.launchClearStack(context, SplashActivity.class);
                break;
            case 400:
                if (message != null) ToastBuilder.build(context, message);
                break;
            case 401:
                if (message != null) ToastBuilder.build(context, message);
                userPreference.clearUser();
                MyActivity.launchClearStack(context, SplashActivity.class);
                break;
            case 500:
                ToastBuilder.build(context, context.getString(R.string.error_500));
                break;
            default:
                ToastBuilder.build(context, context.getString(R.string.error_unexpected));
        }
    }
}
