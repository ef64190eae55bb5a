/*
 * Passes the list position of a tapped thumbnail to its listener.
 */
package com.velberex.user.callback;

public interface ThumbnailCallback {
    void onThumbnailClick(int position);
}
