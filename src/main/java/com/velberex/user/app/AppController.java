/*
 * At app start, sets OpenSans Regular as the default Calligraphy font for wrapped contexts. It
 * also keeps a static reference to itself so other code can reach it and its lazily created Volley
 * queue.
 */
package com.velberex.user.app;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.velberex.user.R;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * The application: sets the default font and holds the shared Volley queue.
 */
public class AppController extends Application {

    private static final String TAG = AppController.class.getSimpleName();

    private static AppController mInstance;

    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the font setup, so getInstance returns this object for the rest of the
        // process.
        mInstance = this;
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/OpenSans-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // An empty or null tag falls back to the class name, so every queued request carries a
        // tag.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        // The queue is created on the first request and is built from the application context.
        if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        mRequestQueue.add(req);
    }
}
