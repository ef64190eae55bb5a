package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

/**
 * A dashboard promotion. The title holds the URL of the banner image.
 */
public class Promotion {

    @SerializedName("title")
    private String mTitle;

    public String getTitle() {
        return mTitle;
    }
}
