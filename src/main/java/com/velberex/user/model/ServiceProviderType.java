/*
 * Groups service providers into three lists, which Gson reads from the JSON keys direct, pickup
 * and walkin. Each getter returns the same ArrayList reference the object holds, so changes a
 * caller makes through it show in this object.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ServiceProviderType {

    /**
     * A key missing from the JSON leaves its list null rather than empty, so callers should check
     * before iterating.
     */
    @SerializedName("direct")
    private ArrayList<ServiceProvider> mDirectServiceProviderList;

    @SerializedName("pickup")
    private ArrayList<ServiceProvider> mPickupServiceProviderList;

    @SerializedName("walkin")
    private ArrayList<ServiceProvider> mWalkinServiceProviderList;

    public ArrayList<ServiceProvider> getDirectServiceProviderList() {
        return mDirectServiceProviderList;
    }

    public void setDirectServiceProviderList(ArrayList<ServiceProvider> directServiceProviderList) {
        mDirectServiceProviderList = directServiceProviderList;
    }

    public ArrayList<ServiceProvider> getPickupServiceProviderList() {
        return mPickupServiceProviderList;
    }

    public void setPickupServiceProviderList(ArrayList<ServiceProvider> pickupServiceProviderList) {
        mPickupServiceProviderList = pickupServiceProviderList;
    }

    public ArrayList<ServiceProvider> getWalkinServiceProviderList() {
        return mWalkinServiceProviderList;
    }

    public void setWalkinServiceProviderList(ArrayList<ServiceProvider> walkinServiceProviderList) {
        mWalkinServiceProviderList = walkinServiceProviderList;
    }
}
