package com.velberex.user.callback;

/**
 * Row actions for ongoing services; image clicks pass the order id, then the image position.
 */
public interface OngoingServiceCallback {

    void onExpandClick(int position);

    void onCancelClick(int position);

    void onImageClick(int orderId, int imagePosition);

    void onAddPhotosClick(int position);

    void onCallNowClick(int position);

    void onPayNowClick(int position);
}
