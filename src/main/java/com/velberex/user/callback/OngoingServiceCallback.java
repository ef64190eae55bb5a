package com.velberex.user.callback;

/**
 * Row actions for ongoing services; image clicks pass the row position, then the image position.
 */
public interface OngoingServiceCallback {

    void onExpandClick(int position);

    void onCancelClick(int position);

    void onImageClick(int position, int imagePosition);

    void onAddPhotosClick(int position);

    void onCallNowClick(int position);

    void onPayNowClick(int position);
}
