/*
 * Passes the list position of a tapped promotion to its listener.
 */
package com.velberex.user.callback;

public interface PromotionCallback {
    void onPromotionClick(int position);
}
