/*
 * Links a wishlist entry's id and owning user id to the full VendorProduct it refers to, as read
 * from JSON.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

public class ProductWishList {

    // product in wishlist model container with helper constructor , getters and setters.
    @SerializedName("id")
    private int  mId;
    /**
     * The user is kept only as an int id, not as an object.
     */
    @SerializedName("user")
    private int mUser;
    @SerializedName("product")
    private VendorProduct mVendorProduct;


    /**
     * Stores the given VendorProduct reference, not a copy, so changes to that object appear
     * through getVendorProduct.
     */
    public ProductWishList(int id, int user, VendorProduct vendorProduct) {
        mId = id;
        mUser = user;
        mVendorProduct = vendorProduct;
    }

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public int getUser() {
        return mUser;
    }

    public void setUser(int mUser) {
        this.mUser = mUser;
    }

    public VendorProduct getVendorProduct() {
        return mVendorProduct;
    }

    public void setVendorProduct(VendorProduct mVendorProduct) {
        this.mVendorProduct = mVendorProduct;
    }
}
