/*
 * One entry of the cart_items array; pk and quantity are both sent as plain integers under those
 * exact keys.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

/**
 * This class is a POJO of the CartItemQuantity
 */

public class CartItemQuantity {

    /**
     * Written under the key pk, not id as in Cart.
     */
    @SerializedName("pk")
    private int mPk;
    @SerializedName("quantity")
    private int mQuantity;

    public CartItemQuantity(int pk, int quantity) {
        mPk = pk;
        mQuantity = quantity;
    }

    public int getPk() {
        return mPk;
    }

    public void setPk(int pk) {
        mPk = pk;
    }

    public int getQuantity() {
        return mQuantity;
    }

    public void setQuantity(int quantity) {
        mQuantity = quantity;
    }
}
