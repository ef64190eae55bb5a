/*
 * Request body pairing a client string with a Firebase Cloud Messaging token, which Gson writes
 * under client and fcm_token.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

/**
 * This class is a POJO object of fcm token
 */

public class FcmToken {

    @SerializedName("client")
    private String mClient;
    /**
     * The field name differs from the key; Gson uses the annotation, so the JSON key is fcm_token.
     */
    @SerializedName("fcm_token")
    private String mToken;

    public FcmToken(String client, String token) {
        mClient = client;
        mToken = token;
    }

    public String getClient() {
        return mClient;
    }

    public void setClient(String client) {
        mClient = client;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }
}
