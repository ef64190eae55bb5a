/*
 * Pairs an int id with a nested Service object, which Gson reads from the JSON keys id and
 * service. Both values have plain getters and setters.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

public class TaggedService {

    @SerializedName("id")
    private int mId;

    @SerializedName("service")
    private Service mService;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public Service getService() {
        return mService;
    }

    public void setService(Service service) {
        mService = service;
    }
}
