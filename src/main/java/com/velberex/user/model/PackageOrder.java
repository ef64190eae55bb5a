package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gateway order for a package. Integer rather than int, so a missing amount stays null.
 */
public class PackageOrder {

    @SerializedName("amount")
    private Integer mAmount;
    @SerializedName("order_id")
    private String mOrderId;

    public Integer getAmount() {
        return mAmount;
    }

    public String getOrderId() {
        return mOrderId;
    }
}
