/*
 * One place from a nearby search result, with a name, a vicinity and a nested Geometry object, all
 * parsed by Gson.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

public class Nearby {

    @SerializedName("name")
    private String mName;
    /**
     * Kept as the plain string from the response.
     */
    @SerializedName("vicinity")
    private String mVicinity;
    @SerializedName("geometry")
    private Geometry mGeometry;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getVicinity() {
        return mVicinity;
    }

    public void setVicinity(String vicinity) {
        mVicinity = vicinity;
    }

    public Geometry getGeometry() {
        return mGeometry;
    }

    public void setGeometry(Geometry geometry) {
        mGeometry = geometry;
    }
}
