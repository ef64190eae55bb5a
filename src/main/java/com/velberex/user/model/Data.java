package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

/**
 * This is a simple model class for receiving the data responses.
 */

public class Data {

    /**
     * A single string field sent or received under the key data.
     */
    @SerializedName("data")
    private String mData;

    public Data(String data) {
        mData = data;
    }

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        mData = data;
    }
}
