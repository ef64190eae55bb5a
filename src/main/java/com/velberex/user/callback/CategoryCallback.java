/*
 * Passes the list position of a tapped category to its listener.
 */
package com.velberex.user.callback;

public interface CategoryCallback {
    void onCategoryClick(int position);
}
