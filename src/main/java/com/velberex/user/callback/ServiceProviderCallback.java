/*
 * Passes the list position of a tapped service provider to its listener.
 */
package com.velberex.user.callback;

public interface ServiceProviderCallback {
    void onServiceProviderClick(int position);
}
