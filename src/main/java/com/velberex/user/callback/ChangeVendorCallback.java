package com.velberex.user.callback;

/**
 * Receives the position of the vendor chosen in place of the current one.
 */
public interface ChangeVendorCallback {
    void onVendorChanged(int position);
}
