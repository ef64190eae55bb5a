package com.velberex.user.callback;

/**
 * Image position comes first here, unlike the service callbacks, which pass row first.
 */
public interface ImageCallback {
    void onImageClick(int imagePosition, int position);
}
