/*
 * Carries one boolean under the JSON key in_wishlist. It is set by the constructor or setWishList
 * and read back with isWishList.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

public class WishList {

    @SerializedName("in_wishlist")
    private boolean mWishList;

    public WishList(boolean wishList) {
        mWishList = wishList;
    }

    public boolean isWishList() {
        return mWishList;
    }

    public void setWishList(boolean wishList) {
        mWishList = wishList;
    }
}
