package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

/**
 * A category, from the server or built on the device as a filter tab.
 */
public class Category {

    @SerializedName("id")
    private int mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("count")
    private int mCount;
    /**
     * Only the filter tabs use this flag; it is not JSON.
     */
    private boolean mSelected;

    public Category(int id, String name, boolean selected) {
        mId = id;
        mName = name;
        mSelected = selected;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getCount() {
        return mCount;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
