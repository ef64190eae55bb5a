/*
 * Passes the list position of a tapped service category to its listener.
 */
package com.velberex.user.callback;

public interface ServiceCategoryCallback {
    void onServiceCategoryClick(int position);
}
