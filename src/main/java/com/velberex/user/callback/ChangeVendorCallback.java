package com.velberex.user.callback;

/**
 * Receives the id of the vendor chosen in place of the current one.
 */
public interface ChangeVendorCallback {
    void onVendorChanged(int id);
}
