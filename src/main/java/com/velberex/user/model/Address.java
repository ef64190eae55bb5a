package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

/**
 * A delivery address, sent when added and read back in the address list.
 */
public class Address {

    @SerializedName("id")
    private int mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("mobile")
    private String mMobile;
    @SerializedName("email_id")
    private String mEmailId;
    @SerializedName("street")
    private String mStreet;
    @SerializedName("city")
    private String mCity;
    @SerializedName("state")
    private String mState;
    @SerializedName("country")
    private String mCountry;
    @SerializedName("zip_code")
    private String mZipCode;
    /**
     * Null when none was typed; Gson then leaves the key out.
     */
    @SerializedName("landmark")
    private String mLandmark;
    /**
     * Transient, so the selection is never sent to the server.
     */
    private transient boolean mSelected;

    public Address(String name, String mobile, String emailId, String street, String city,
                   String state, String country, String zipCode, String landmark) {
        mName = name;
        mMobile = mobile;
        mEmailId = emailId;
        mStreet = street;
        mCity = city;
        mState = state;
        mCountry = country;
        mZipCode = zipCode;
        mLandmark = landmark;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getMobile() {
        return mMobile;
    }

    public String getEmailId() {
        return mEmailId;
    }

    /**
     * Street, city, state, country and zip code as one line of text.
     */
    public String getAddress() {
        return mStreet + ", " + mCity + ", " + mState + ", " + mCountry + " - " + mZipCode;
    }

    public String getLandmark() {
        return mLandmark;
    }

    /**
     * The landmark as shown in the list.
     */
    public String getMyLandmark() {
        return "Landmark: " + mLandmark;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
