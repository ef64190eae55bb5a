/*
 * Holds the error strings found under the JSON key number and reports the first one as its
 * message.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VehicleError {

    @SerializedName("number")
    private List<String> mNumberList;

    public VehicleError(List<String> numberList) {
        mNumberList = numberList;
    }

    public List<String> getNumberList() {
        return mNumberList;
    }

    public void setNumberList(List<String> numberList) {
        mNumberList = numberList;
    }

    public String getMessage() {
        // An empty list yields null. Otherwise only the first entry is returned.
        return mNumberList.isEmpty() ? null : mNumberList.get(0);
    }
}
