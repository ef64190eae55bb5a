/*
 * Receives push messages and turns each one into a system notification that opens a matching
 * screen. onNewToken stores a fresh messaging token and marks it as unsent. onMessageReceived maps
 * the message data onto a NotificationMessage and returns early without a stored login token.
 * Otherwise it sends id 2 to displayOtp and every other id to displayNotification, then posts the
 * message on the default EventBus. Both display methods share one channel id and post under the
 * booking id, so a newer message for a booking replaces the one already shown.
 */
package com.velberex.user.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.widget.RemoteViews;

import com.velberex.user.CompletedServiceActivity;
import com.velberex.user.MainActivity;
import com.velberex.user.NotificationActivity;
import com.velberex.user.OngoingServiceActivity;
import com.velberex.user.R;
import com.velberex.user.app.MyPreference;
import com.velberex.user.model.NotificationMessage;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.InputStream;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

public class FcmNotification extends FirebaseMessagingService {

    /**
     * Channel id given to every builder and to the channel created on Android O and later; the two
     * must match, or the notification targets a channel that does not exist.
     */
    private static final String NOTIFY_ID = "car-parlour";
    /**
     * User-visible name of that channel.
     */
    private static final String NOTIFY_CHANNEL = "Car Parlour";

    public FcmNotification() {

    }

    /**
     * Saves the new token and clears the uploaded flag, so the stored token reads as not yet sent.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        MyPreference preference = new MyPreference(this);
        preference.setFcmToken(token);
        preference.setTokenUploaded(false);
    }

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        Gson gson = new Gson();
        // The data payload is a string map; turning it into a JSON tree lets Gson fill
        // NotificationMessage fields by matching key names.
        JsonElement jsonData = gson.toJsonTree(remoteMessage.getData());
        NotificationMessage notification = gson.fromJson(jsonData, NotificationMessage.class);
        MyPreference preference = new MyPreference(this);
        // Ignore messages while no user is logged in
        if (preference.getToken() == null) {
            return;
        } else {
            if (notification.getId() == 2) {
                displayOtp(notification);
            } else {
                displayNotification(notification);
            }
        }
        // Reached only for a logged-in user, so subscribers get the same messages that were
        // displayed.
        EventBus.getDefault().post(notification);
    }

    /**
     * Builds the OTP notification from a collapsed and an expanded custom layout. The profile
     * image is fetched from the message's image URL on the calling thread. On any failure the
     * error is logged and the expanded view shows no image, but the name and OTP are still set.
     */
    private void displayOtp(NotificationMessage notification) {
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_otp);
        RemoteViews contentBigView = new RemoteViews(getPackageName(), R.layout.notification_otp_large);
        try (InputStream stream = new URL(notification.getImage()).openStream()) {
            Bitmap profileBitmap = BitmapFactory.decodeStream(stream);
            contentBigView.setImageViewBitmap(R.id.img_profile, profileBitmap);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        contentView.setTextViewText(R.id.txt_name, notification.getName());
        contentBigView.setTextViewText(R.id.txt_name, notification.getName());
        // For an OTP of 4821, both views read "OTP: 4821".
        contentView.setTextViewText(R.id.txt_otp, "OTP: " + String.valueOf(notification.getOtp()));
        contentBigView.setTextViewText(R.id.txt_otp, "OTP: " + String.valueOf(notification.getOtp()));
        Intent intent = new Intent(this, OngoingServiceActivity.class);
        intent.putExtra("notification", notification);
        // Single-top lets an OngoingServiceActivity already on top receive this intent and its
        // extra instead of starting a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The request code is the booking id, as is the notification's, so each booking keeps its
        // own intent and a later message for it updates the extras; the one-shot flag means the
        // intent can fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notification.getBookingId(),
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFY_ID);
        builder.setColor(ContextCompat.getColor(this, R.color.primary))
                .setTicker(notification.getTicker())
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getDesc())
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_notify)
                .setLargeIcon(icon)
                .setSound(sound)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL);
        // The decorated style keeps the system header around the custom layouts.
        builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(contentView)
                .setCustomBigContentView(contentBigView);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. The importance is raised to high before creation,
        // because the app cannot change a channel's importance after it is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFY_ID, NOTIFY_CHANNEL,
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            if (nm != null) nm.createNotificationChannel(channel);
        }
        // Using the booking id as the notification id replaces any notification already shown for
        // that booking.
        if (nm != null) nm.notify(notification.getBookingId(), builder.build());
    }

    private void displayNotification(NotificationMessage notification) {
        Intent intent;
        // Branch order matters. Ids 4 and 7 go to completed services, and 8 is caught before the
        // range test. Other ids up to 9 go to ongoing services, and larger ids go to the main
        // screen. For example, id 5 opens OngoingServiceActivity and id 12 opens MainActivity.
        if (notification.getId() == 4 || notification.getId() == 7) {
            intent = new Intent(this, CompletedServiceActivity.class);
            intent.putExtra("notification", notification);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else if (notification.getId() == 8) {
            // This target gets neither the message extra nor the single-top flag.
            intent = new Intent(this, NotificationActivity.class);
        } else if (notification.getId() <= 9) {
            intent = new Intent(this, OngoingServiceActivity.class);
            intent.putExtra("notification", notification);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        // Keyed on the booking id, the same way as on the OTP path.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notification.getBookingId(),
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFY_ID);
        builder.setColor(ContextCompat.getColor(this, R.color.primary))
                .setTicker(notification.getTicker())
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getDesc())
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_notify)
                .setLargeIcon(icon)
                .setSound(sound)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setDefaults(Notification.DEFAULT_ALL);
        // For id 8 the image is fetched on the calling thread. A failed or undecodable download
        // leaves the bitmap null, and the notification falls back to the big text style.
        if (notification.getId() == 8) {
            Bitmap bitmap = null;
            try (InputStream stream = new URL(notification.getImage()).openStream()) {
                bitmap = BitmapFactory.decodeStream(stream);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            if (bitmap != null) {
                builder.setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(bitmap));
            } else {
                builder.setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(notification.getDesc()));
            }
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(notification.getDesc()));
        }
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFY_ID, NOTIFY_CHANNEL,
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            if (nm != null) nm.createNotificationChannel(channel);
        }
        if (nm != null) nm.notify(notification.getBookingId(), builder.build());
    }
}
