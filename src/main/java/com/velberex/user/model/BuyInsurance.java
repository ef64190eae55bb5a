/*
 * Request body for an insurance purchase, serialized by Gson under the keys id, vehicle,
 * manufacture_year and is_expired.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

/**
 * This class is a model class for buying an insurance for the given vehicle.
 */

public class BuyInsurance {

    /**
     * The constructor does not set this, so it stays 0 until setId is called or Gson fills it from
     * a response.
     */
    @SerializedName("id")
    private int mId;
    /**
     * An integer vehicle id, not a vehicle object.
     */
    @SerializedName("vehicle")
    private int mVehicle;
    @SerializedName("manufacture_year")
    private int mManufactureYear;
    @SerializedName("is_expired")
    private boolean mIsExpired;

    public BuyInsurance(int vehicle, int manufactureYear, boolean isExpired) {
        mVehicle = vehicle;
        mManufactureYear = manufactureYear;
        mIsExpired = isExpired;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getVehicle() {
        return mVehicle;
    }

    public void setVehicle(int vehicle) {
        mVehicle = vehicle;
    }

    public int getManufactureYear() {
        return mManufactureYear;
    }

    public void setManufactureYear(int manufactureYear) {
        mManufactureYear = manufactureYear;
    }

    /**
     * The getter and setter drop the Is prefix of the field name, while the JSON key stays
     * is_expired.
     */
    public boolean isExpired() {
        return mIsExpired;
    }

    public void setExpired(boolean expired) {
        mIsExpired = expired;
    }
}
