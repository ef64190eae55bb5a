/*
 * Gson fills each field from the JSON key named in its SerializedName, and the class offers only
 * getters, so an ad never changes after parsing. A key missing from the reply leaves the number
 * fields at 0, the flags false and the rest null.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One classified ad, as listed and as shown in detail. The date is shown as the server sends it.
 */
public class Ad {

    @SerializedName("id")
    private int mId;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("name")
    private String mName;
    @SerializedName("city")
    private String mCity;
    /**
     * A primitive float, so an ad sent without a price reads as 0, not null.
     */
    @SerializedName("price")
    private float mPrice;
    @SerializedName("date")
    private String mDate;
    @SerializedName("image")
    private String mImage;
    @SerializedName("description")
    private String mDesc;
    /**
     * Null when the reply has no images key; getImageList returns this same list object.
     */
    @SerializedName("images")
    private List<Image> mImageList;
    @SerializedName("user")
    private User mUser;
    /**
     * A missing is_premium or is_sold key reads as false, the same as an explicit false.
     */
    @SerializedName("is_premium")
    private boolean mPremium;
    @SerializedName("is_sold")
    private boolean mSold;

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getName() {
        return mName;
    }

    public String getCity() {
        return mCity;
    }

    public float getPrice() {
        return mPrice;
    }

    public String getDate() {
        return mDate;
    }

    public String getImage() {
        return mImage;
    }

    public String getDesc() {
        return mDesc;
    }

    public List<Image> getImageList() {
        return mImageList;
    }

    public User getUser() {
        return mUser;
    }

    public boolean isPremium() {
        return mPremium;
    }

    public boolean isSold() {
        return mSold;
    }
}
