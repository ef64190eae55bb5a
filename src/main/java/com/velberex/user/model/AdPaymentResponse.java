package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to a package payment or a premium upgrade; data holds the server's message.
 */
public class AdPaymentResponse {

    @SerializedName("data")
    private String mData;

    public String getData() {
        return mData;
    }
}
