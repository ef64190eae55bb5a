/*
 * Reports taps on a notification row or on its image, by position.
 */
package com.velberex.user.callback;

public interface NotificationCallback {
    void onNotificationClick(int position);

    void onImageClick(int position);
}
