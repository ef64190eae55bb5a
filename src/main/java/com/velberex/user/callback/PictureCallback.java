/*
 * Reports remove taps and view taps on a picture, identified by position.
 */
package com.velberex.user.callback;

public interface PictureCallback {
    void onRemoveClick(int position);

    void onPictureClick(int position);
}
