package com.velberex.user.callback;

/**
 * Reports the order id first, then the position of the tapped image.
 */
public interface ImageCallback {
    void onImageClick(int orderId, int imagePosition);
}
