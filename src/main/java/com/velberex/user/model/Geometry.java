package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

/**
 * Geometry of a place from a nearby search; only its location is read.
 */
public class Geometry {

    @SerializedName("location")
    private Location mLocation;

    public Location getLocation() {
        return mLocation;
    }

    /**
     * Latitude and longitude, under the short keys the search result uses.
     */
    public static class Location {

        @SerializedName("lat")
        private double mLatitude;
        @SerializedName("lng")
        private double mLongitude;

        public double getLatitude() {
            return mLatitude;
        }

        public double getLongitude() {
            return mLongitude;
        }
    }
}
