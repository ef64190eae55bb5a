/*
 * Gson holder for one row of the notification list. The four JSON fields are only read. The expand
 * flag is the one piece of state the list changes, through setExpand, and it is false on every
 * freshly parsed row.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

/**
 * One notification of the notification list.
 */
public class Notification {

    @SerializedName("title")
    private String mTitle;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("image")
    private String mImage;
    /**
     * Raw server timestamp text; it is not parsed here.
     */
    @SerializedName("created_on")
    private String mCreatedOn;
    /**
     * Whether the row shows its description; not JSON.
     */
    private boolean mExpand;

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getImage() {
        return mImage;
    }

    public String getCreatedOn() {
        return mCreatedOn;
    }

    public boolean isExpand() {
        return mExpand;
    }

    public void setExpand(boolean expand) {
        mExpand = expand;
    }
}
