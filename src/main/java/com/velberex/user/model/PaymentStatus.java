/*
 * Reply carrying a payment value; Integer, so a missing key reads as null.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

public class PaymentStatus {

    @SerializedName("payment")
    private Integer mPayment;

    public Integer getPayment() {
        return mPayment;
    }
}
