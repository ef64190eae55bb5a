/*
 * Passes the list position of a tapped order to its listener.
 */
package com.velberex.user.callback;

public interface OrderCallback {
    void onOrderClick(int position);
}
