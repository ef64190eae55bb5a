package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

/**
 * A service and its category. The icon is a drawable resource id, so it never comes from JSON.
 */
public class Service {

    @SerializedName("name")
    private String mName;
    @SerializedName("category")
    private ServiceCategory mCategory;
    private int mIcon;

    public Service(String name, int icon) {
        mName = name;
        mIcon = icon;
    }

    public String getName() {
        return mName;
    }

    public ServiceCategory getCategory() {
        return mCategory;
    }

    public int getIcon() {
        return mIcon;
    }
}
