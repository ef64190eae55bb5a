package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

/**
 * A product subcategory, shown as a tab.
 */
public class SubCategory {

    @SerializedName("id")
    private int mId;
    @SerializedName("name")
    private String mName;

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
