package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

/**
 * A service category; the count is the number of vendors offering it.
 */
public class ServiceCategory {

    @SerializedName("id")
    private int mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("count")
    private int mCount;

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getCount() {
        return mCount;
    }
}
