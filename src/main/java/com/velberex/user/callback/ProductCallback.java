/*
 * Reports product taps and wish taps, both given by list position.
 */
package com.velberex.user.callback;

public interface ProductCallback {
    void onProductClick(int position);

    void onWishClick(int position);
}
