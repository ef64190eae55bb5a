/*
 * One page of ads, parsed by Gson from a JSON object with count, next_url and results keys;
 * because the class declares no constructor, Gson fills the fields directly.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdResult {

    @SerializedName("count")
    private int mCount;
    /**
     * Stays null when the JSON has no next_url key or gives it as null.
     */
    @SerializedName("next_url")
    private String mNextUrl;
    @SerializedName("results")
    private List<Ad> mAdList;

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public String getNextUrl() {
        return mNextUrl;
    }

    public void setNextUrl(String nextUrl) {
        mNextUrl = nextUrl;
    }

    public List<Ad> getAdList() {
        return mAdList;
    }

    public void setAdList(List<Ad> adList) {
        mAdList = adList;
    }
}
