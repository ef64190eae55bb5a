/*
 * Maps one JSON page of VendorProduct results, with plain getters and setters for reading the
 * items, the total count and next_url.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductResult {

    // Paged result with count, next url and a list of VendorProduct.
    @SerializedName("count")
    private int mCount;
    /**
     * Kept as a plain String with no parsing, and null when the JSON has no next_url value.
     */
    @SerializedName("next_url")
    private String mNextUrl;
    @SerializedName("results")
    private List<VendorProduct> mVendorProductList;

    public int getCount() {
        return mCount;
    }

    public void setCount(int mCount) {
        this.mCount = mCount;
    }

    public String getNextUrl() {
        return mNextUrl;
    }

    public void setNextUrl(String mNextUrl) {
        this.mNextUrl = mNextUrl;
    }

    public List<VendorProduct> getVendorProductList() {
        return mVendorProductList;
    }

    public void setVendorProductList(List<VendorProduct> mVendorProductList) {
        this.mVendorProductList = mVendorProductList;
    }
}
