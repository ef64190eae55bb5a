/*
 * Passes the list position of a tapped service subcategory to its listener.
 */
package com.velberex.user.callback;

public interface ServiceSubCategoryCallback {
    void onServiceSubCategoryClick(int position);
}
