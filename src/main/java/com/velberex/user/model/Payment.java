/*
 * Holds a single payment value as a boxed Integer, so it is null rather than zero when never set.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

public class Payment {

    @SerializedName("payment")
    private Integer mPayment;

    public Integer getPayment() {
        return mPayment;
    }

    public void setPayment(Integer mPayment) {
        this.mPayment = mPayment;
    }
}
