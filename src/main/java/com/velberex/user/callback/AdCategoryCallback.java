/*
 * Receives the list position of a tapped ad category from its view.
 */
package com.velberex.user.callback;

public interface AdCategoryCallback {
    void onAdCategoryClick(int position);
}
