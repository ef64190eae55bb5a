/*
 * Wraps a list of pk and quantity pairs so that Gson writes them as a JSON array under the
 * cart_items key.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * This class is a POJO of the Cart item.
 */

public class CartItem {

    /**
     * The list is kept by reference as passed, so later changes to it show up in the next
     * serialization.
     */
    @SerializedName("cart_items")
    private List<CartItemQuantity> mCartItemQuantityList;

    public CartItem(List<CartItemQuantity> cartItemQuantityList) {
        mCartItemQuantityList = cartItemQuantityList;
    }

    public List<CartItemQuantity> getCartItemQuantityList() {
        return mCartItemQuantityList;
    }

    public void setCartItemQuantityList(List<CartItemQuantity> cartItemQuantityList) {
        mCartItemQuantityList = cartItemQuantityList;
    }
}
