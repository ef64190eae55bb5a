package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

/**
 * The vendor product of an order line; its name sits in the nested product.
 */
public class OrderProduct {

    @SerializedName("image")
    private String mImage;
    @SerializedName("actual_price")
    private float mActualPrice;
    @SerializedName("product")
    private Product mProductInner;

    public String getImage() {
        return mImage;
    }

    public float getActualPrice() {
        return mActualPrice;
    }

    public Product getProductInner() {
        return mProductInner;
    }
}
