package com.velberex.user.callback;

/**
 * Row actions for completed services; image clicks carry the order id and the image position.
 */
public interface CompletedServiceCallback {

    void onExpandClick(int position);

    void onImageClick(int orderId, int imagePosition);

    void onRateNowClick(int position);
}
