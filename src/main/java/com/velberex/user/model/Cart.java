/*
 * One cart line as Gson reads it: a cart id, a quantity, and the full product object nested under
 * the product key.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

public class Cart {

    @SerializedName("id")
    private int mId;
    @SerializedName("quantity")
    private int mQuantity;
    /**
     * CreateCart sends a bare product id under the same key, but this field holds a whole
     * VendorProduct parsed from the nested JSON object.
     */
    @SerializedName("product")
    private VendorProduct mVendorProduct;

    public Cart(int id, int quantity, VendorProduct vendorProduct) {
        mId = id;
        mQuantity = quantity;
        mVendorProduct = vendorProduct;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getQuantity() {
        return mQuantity;
    }

    public void setQuantity(int quantity) {
        mQuantity = quantity;
    }

    public VendorProduct getVendorProduct() {
        return mVendorProduct;
    }

    public void setVendorProduct(VendorProduct vendorProduct) {
        mVendorProduct = vendorProduct;
    }
}
