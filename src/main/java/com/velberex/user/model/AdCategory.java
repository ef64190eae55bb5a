package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An ad category. The subcategory list is only filled by the cascaded category list.
 */
public class AdCategory {

    @SerializedName("id")
    private int mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("icon")
    private String mIcon;
    @SerializedName("sub_categories")
    private List<AdSubcategory> mAdSubcategoryList;

    /**
     * Used for the placeholder row of the spinner; the id stays 0.
     */
    public AdCategory(String name) {
        mName = name;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getIcon() {
        return mIcon;
    }

    public List<AdSubcategory> getAdSubcategoryList() {
        return mAdSubcategoryList;
    }

    /**
     * The spinner shows this text.
     */
    @Override
    public String toString() {
        return mName;
    }
}
