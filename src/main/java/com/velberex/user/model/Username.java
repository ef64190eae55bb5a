/*
 * Wraps the non_field_errors list from a JSON body and exposes its first entry as the message.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Username {

    @SerializedName("non_field_errors")
    private List<String> mNonFieldErrorList;

    public Username(List<String> nonFieldErrorList) {
        mNonFieldErrorList = nonFieldErrorList;
    }

    public List<String> getNonFieldErrorList() {
        return mNonFieldErrorList;
    }

    public void setNonFieldErrorList(List<String> nonFieldErrorList) {
        mNonFieldErrorList = nonFieldErrorList;
    }

    public String getMessage() {
        // For the list ["a", "b"] this returns a. An empty list gives null.
        return mNonFieldErrorList.isEmpty() ? null : mNonFieldErrorList.get(0);
    }
}
