package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

/**
 * The details a product shares across all its vendors.
 */
public class Product {

    @SerializedName("id")
    private int mId;
    @SerializedName("name")
    private String mName;

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
