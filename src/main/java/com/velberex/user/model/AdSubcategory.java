package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

/**
 * An ad subcategory, shown as a tab and in the post form's spinner.
 */
public class AdSubcategory {

    @SerializedName("id")
    private int mId;
    @SerializedName("name")
    private String mName;

    /**
     * Used for the placeholder row of the spinner; the id stays 0.
     */
    public AdSubcategory(String name) {
        mName = name;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    /**
     * The spinner shows this text.
     */
    @Override
    public String toString() {
        return mName;
    }
}
