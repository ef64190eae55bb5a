/*
 * Holds an amount as an int, an order id and a data string, read from the JSON keys amount,
 * order_id and data, with plain getters and setters.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

public class RazorpayGateway {

    @SerializedName("amount")
    private int mAmount;
    @SerializedName("order_id")
    private String mOrderId;
    /**
     * The data string is kept whole, with no parsing.
     */
    @SerializedName("data")
    private String mData;

    public int getAmount() {
        return mAmount;
    }

    public void setAmount(int mAmount) {
        this.mAmount = mAmount;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public void setOrderId(String mOrderId) {
        this.mOrderId = mOrderId;
    }

    public String getData() {
        return mData;
    }

    public void setData(String mData) {
        this.mData = mData;
    }
}
