/*
 * One page of nearby places: a results list of Nearby and a next_page_token string.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NearbySearch {

    /**
     * Stays null when the JSON has no next_page_token key.
     */
    @SerializedName("next_page_token")
    private String mNextPageToken;
    @SerializedName("results")
    private List<Nearby> mNearbyList;

    public String getNextPageToken() {
        return mNextPageToken;
    }

    public void setNextPageToken(String nextPageToken) {
        mNextPageToken = nextPageToken;
    }

    public List<Nearby> getNearbyList() {
        return mNearbyList;
    }

    public void setNearbyList(List<Nearby> nearbyList) {
        mNearbyList = nearbyList;
    }
}
