/*
 * Lets a listener react to a tapped ad, given its list position.
 */
package com.velberex.user.callback;

public interface AdCallback {
    void onAdClick(int position);
}
