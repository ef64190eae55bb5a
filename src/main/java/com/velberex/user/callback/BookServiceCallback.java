/*
 * Reports the list position whose view-more control the user tapped.
 */
package com.velberex.user.callback;

public interface BookServiceCallback {
    void onViewMoreClick(int position);
}
