package com.velberex.user;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.razorpay.PaymentData;
import com.velberex.user.api.ApiClient;
import com.velberex.user.server.Backend;
import com.velberex.user.server.GoogleServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/** Starts the stand-in servers once and points the app at them (velberex.api.url, velberex.google.url). */
public final class TestServers {
    private static Backend sBackend;

    private TestServers() {
    }

    /** The running backend stand-in; starts both servers on the first call. */
    public static synchronized Backend backend() {
        if (sBackend == null) {
            try {
                GoogleServer google = new GoogleServer().start();
                sBackend = new Backend().start();
                System.setProperty("velberex.api.url", sBackend.url());
                System.setProperty("velberex.google.url", google.url());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return sBackend;
    }

    /**
     * Idles the (paused) main looper until cond holds or about timeoutMs have passed: Retrofit and
     * Volley post their callbacks there. Counts its own sleeps, since the clock is Robolectric's.
     */
    public static void idleMainUntil(BooleanSupplier cond, long timeoutMs) throws InterruptedException {
        for (long waited = 0; !cond.getAsBoolean() && waited < timeoutMs; waited += 10) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles until no call to the backend is in flight and their callbacks have run, so a reply
     * still on its way (a screen's second first load) cannot land after the next click.
     */
    public static void idleUntilAnswered() throws InterruptedException {
        Dispatcher calls = calls();
        idleMainUntil(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0, 5000);
    }

    /**
     * Waits, without idling the main looper, until the backend has answered every running call:
     * their callbacks are queued there and have not run yet.
     */
    public static void awaitRepliesUndelivered() throws InterruptedException {
        for (int waited = 0; calls().runningCallsCount() > 0 && waited < 5000; waited += 10) Thread.sleep(10);
    }

    /** The dispatcher of the app's backend client. */
    static Dispatcher calls() {
        return ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();
    }

    /**
     * What Razorpay's checkout hands back for an order paid here, with the given signature; its
     * own setters are hidden, so the getters are overridden.
     */
    public static PaymentData paymentData(String orderId, String paymentId, String signature) {
        return new PaymentData() {
            @Override public String getOrderId() { return orderId; }
            @Override public String getPaymentId() { return paymentId; }
            @Override public String getSignature() { return signature; }
            @Override public JSONObject getData() {
                try {
                    return new JSONObject().put("razorpay_order_id", orderId).put("razorpay_payment_id", paymentId)
                            .put("razorpay_signature", signature);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    /**
     * Pulls a paged list to refresh, then again while the next page that the first page's layout
     * asks for is still on its way: the backend is held meanwhile, and answers that page first.
     */
    public static void refreshWhileTheNextPageIsOnItsWay(SwipeRefreshLayout.OnRefreshListener page, RecyclerView list) throws Exception {
        Dispatcher calls = calls();
        idleUntilAnswered();
        page.onRefresh();
        awaitRepliesUndelivered();
        synchronized (backendLock()) {
            idleMainUntil(() -> {
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
                return calls.runningCalls().stream().anyMatch(c -> c.request().url().queryParameter("page") != null);
            }, 5000);
            page.onRefresh();
        }
        idleUntilAnswered();
        idleMainUntil(() -> false, 300);
    }

    /** The backend's lock: while a test holds it, requests wait unanswered, then go in order. */
    public static Object backendLock() throws ReflectiveOperationException {
        Field routes = Backend.class.getDeclaredField("mRoutes");
        routes.setAccessible(true);
        return routes.get(backend());
    }

    /** What the gallery hands back when these pictures are picked together. */
    public static Intent pickedTogether(Uri... uris) {
        ClipData picked = ClipData.newRawUri(null, uris[0]);
        for (int i = 1; i < uris.length; i++) picked.addItem(new ClipData.Item(uris[i]));
        Intent result = new Intent();
        result.setClipData(picked);
        return result;
    }
}
