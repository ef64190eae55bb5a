/*
 * Reports the position of the package whose buy-now control was tapped.
 */
package com.velberex.user.callback;

public interface PackageCallback {
    void onBuyNowClick(int position);
}
