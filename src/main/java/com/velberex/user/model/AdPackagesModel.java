package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

/**
 * One ad package offered for an upgrade. Boxed fields, so a missing value stays null.
 */
public class AdPackagesModel {

    @SerializedName("id")
    private Integer mId;
    @SerializedName("name")
    private String mName;
    /**
     * Kept as text, since it is only shown after the rupee sign.
     */
    @SerializedName("amount")
    private String mAmount;
    @SerializedName("duration")
    private Integer mDuration;
    @SerializedName("ad_count")
    private Integer mAdCount;

    public Integer getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getAmount() {
        return mAmount;
    }

    public Integer getDuration() {
        return mDuration;
    }

    public Integer getAdCount() {
        return mAdCount;
    }
}
