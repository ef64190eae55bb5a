package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to an order cancel; a status of 6 means cancelled.
 */
public class Cancelorder {

    @SerializedName("status")
    private Integer mStatus;

    public Integer getStatus() {
        return mStatus;
    }
}
