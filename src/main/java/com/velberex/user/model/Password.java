/*
 * Wraps the non_field_errors string list from a JSON error body and exposes its first entry as the
 * message.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Password {

    @SerializedName("non_field_errors")
    private List<String> mNonFieldErrorList;

    public Password(List<String> nonFieldErrorList) {
        mNonFieldErrorList = nonFieldErrorList;
    }

    public List<String> getNonFieldErrorList() {
        return mNonFieldErrorList;
    }

    public void setNonFieldErrorList(List<String> mNonFieldErrorList) {
        this.mNonFieldErrorList = mNonFieldErrorList;
    }

    public String getMessage() {
        // An empty list yields null, and a null list throws, so the list must be set first.
        return mNonFieldErrorList.isEmpty() ? null : mNonFieldErrorList.get(0);
    }
}
