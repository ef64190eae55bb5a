/*
 * Hands a list position to the listener's onProductVendor handler.
 */
package com.velberex.user.callback;

public interface ProductVendorCallback {
    void onProductVendor(int position);
}
