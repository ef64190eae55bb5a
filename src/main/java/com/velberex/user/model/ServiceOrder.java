/*
 * Gson model of one service booking: id, OTP, creation time, status code, cost, coordinates,
 * address, description, the nested user, vehicle, tagged object, rating and image list, plus two
 * payment flags. Two fields, loading and expand, have no SerializedName key and are reached only
 * through plain getters and setters. Two getters reshape data on read: the description falls back
 * to a placeholder, and the creation time is passed through Utils.getBookedDate with a label in
 * front.
 */
package com.velberex.user.model;

import com.velberex.user.helper.Utils;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServiceOrder {

    @SerializedName("id")
    private int mId;

    @SerializedName("otp")
    private String mOtp;

    @SerializedName("created_on")
    private String mCreatedOn;

    @SerializedName("status")
    private int mStatus;

    @SerializedName("cost")
    private float mCost;

    @SerializedName("latitude")
    private double mLatitude;

    @SerializedName("longitude")
    private double mLongitude;

    @SerializedName("address")
    private String mAddress;

    @SerializedName("description")
    private String mDesc;

    /**
     * The JSON key service_guy fills a User object, which is exposed through getUser and setUser.
     */
    @SerializedName("service_guy")
    private User mUser;

    @SerializedName("vehicle")
    private Vehicle mVehicle;

    @SerializedName("is_paid")
    private boolean mPaid;

    @SerializedName("payment_enabled")
    private boolean mPaymentEnabled;

    @SerializedName("tagged_object")
    private TaggedObject mTaggedObject;

    @SerializedName("rating")
    private Rating mRating;

    @SerializedName("images")
    private List<Image> mImageList;

    /**
     * Neither loading nor expand is given a JSON key. Both start as false until a setter changes
     * them.
     */
    private boolean mLoading;
    private boolean mExpand;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public float getCost() {
        return mCost;
    }

    public void setCost(float cost) {
        mCost = cost;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getDesc() {
        // Returns the stored description unless it is null or empty, in which case it returns the
        // literal -NA-. A description of a single space is kept as is, because only isEmpty is
        // checked.
        return mDesc != null && !mDesc.isEmpty() ? mDesc : "-NA-";
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    public String getOtp() {
        return mOtp;
    }

    public void setOtp(String otp) {
        mOtp = otp;
    }

    public String getCreatedOn() {
        // Puts Booked on and a line break in front of whatever Utils.getBookedDate returns for the
        // raw created_on string. Because of the concatenation the result is never null, and the
        // raw value is reachable only through the field.
        return "Booked on\n" + Utils.getBookedDate(mCreatedOn);
    }

    public void setCreatedOn(String createdOn) {
        mCreatedOn = createdOn;
    }

    public boolean isPaymentEnabled() {
        return mPaymentEnabled;
    }

    public void setPaymentEnabled(boolean paymentEnabled) {
        mPaymentEnabled = paymentEnabled;
    }

    public boolean isPaid() {
        return mPaid;
    }

    public void setPaid(boolean paid) {
        mPaid = paid;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    public boolean isExpand() {
        return mExpand;
    }

    public void setExpand(boolean expand) {
        mExpand = expand;
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(User user) {
        mUser = user;
    }

    public Vehicle getVehicle() {
        return mVehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        mVehicle = vehicle;
    }

    public TaggedObject getTaggedObject() {
        return mTaggedObject;
    }

    public void setTaggedObject(TaggedObject taggedObject) {
        mTaggedObject = taggedObject;
    }

    public Rating getRating() {
        return mRating;
    }

    public void setRating(Rating rating) {
        mRating = rating;
    }

    public List<Image> getImageList() {
        return mImageList;
    }

    public void setImageList(List<Image> imageList) {
        mImageList = imageList;
    }
}
