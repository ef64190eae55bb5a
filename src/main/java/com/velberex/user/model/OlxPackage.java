/*
 * Carries one package record read from JSON: id, duration, ad count, amount and name, each with a
 * plain getter and setter. No constructor is declared, so the default one leaves the ints and the
 * amount at zero and the name null until the JSON mapping or a setter fills them.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

public class OlxPackage {

    @SerializedName("id")
    private int mId;
    @SerializedName("duration")
    private int mDuration;
    @SerializedName("ad_count")
    private int mAdCount;
    @SerializedName("amount")
    private float mAmount;
    @SerializedName("name")
    private String mName;

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int mDuration) {
        this.mDuration = mDuration;
    }

    public int getAdCount() {
        return mAdCount;
    }

    public void setAdCount(int mAdCount) {
        this.mAdCount = mAdCount;
    }

    public float getAmount() {
        return mAmount;
    }

    public void setAmount(float mAmount) {
        this.mAmount = mAmount;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }
}
