/*
 * Passes the list position of a tapped service to its listener.
 */
package com.velberex.user.callback;

public interface ServiceCallback {
    void onServiceClick(int position);
}
