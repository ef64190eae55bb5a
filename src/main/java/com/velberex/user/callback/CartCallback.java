/*
 * Reports plus, minus, delete and product taps on a cart row, by position.
 */
package com.velberex.user.callback;

public interface CartCallback {
    void onPlusClick(int position);

    void onMinusClick(int position);

    void onDeleteClick(int position);

    void onProductClick(int position);
}
