package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

/**
 * Status of an order line, for example "New", "Accepted" or "Pending".
 */
public class OrderStatus {

    @SerializedName("name")
    private String mName;

    public String getName() {
        return mName;
    }
}
