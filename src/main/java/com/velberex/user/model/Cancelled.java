/*
 * Gson holder for one cancelled order line, read-only after parsing. Its keys match those of
 * Delivered and Packed, and the product's name is reached through getProduct().getProductInner().
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

/**
 * An order line that is cancelled.
 */
public class Cancelled {

    @SerializedName("id")
    private int mId;
    @SerializedName("quantity")
    private int mQuantity;
    /**
     * Kept as the raw server text; Utils.getBookedDate can turn it into display form.
     */
    @SerializedName("created_on")
    private String mCreatedOn;
    @SerializedName("product")
    private OrderProduct mProduct;
    @SerializedName("status")
    private OrderStatus mStatus;

    public int getId() {
        return mId;
    }

    public int getQuantity() {
        return mQuantity;
    }

    public String getCreatedOn() {
        return mCreatedOn;
    }

    public OrderProduct getProduct() {
        return mProduct;
    }

    public OrderStatus getStatus() {
        return mStatus;
    }
}
