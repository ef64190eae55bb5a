package com.velberex.user.callback;

/**
 * Row actions for completed services; image clicks carry both row and image position.
 */
public interface CompletedServiceCallback {

    void onExpandClick(int position);

    void onImageClick(int position, int imagePosition);

    void onRateNowClick(int position);
}
