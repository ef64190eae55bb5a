package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

/**
 * A product shown under "similar products"; the id is the vendor product's id.
 */
public class RelatedProduct {

    @SerializedName("id")
    private int mId;
    @SerializedName("image")
    private String mImage;
    @SerializedName("product")
    private Product mProduct;

    public int getId() {
        return mId;
    }

    public String getImage() {
        return mImage;
    }

    public Product getProduct() {
        return mProduct;
    }
}
