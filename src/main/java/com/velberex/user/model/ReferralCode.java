/*
 * Same shape as Password: wraps a non_field_errors string list from JSON and offers its first
 * entry as a message.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReferralCode {

    @SerializedName("non_field_errors")
    private List<String> mNonFieldErrorList;

    public ReferralCode(List<String> nonFieldErrorList) {
        mNonFieldErrorList = nonFieldErrorList;
    }

    public List<String> getNonFieldErrorList() {
        return mNonFieldErrorList;
    }

    public void setNonFieldErrorList(List<String> mNonFieldErrorList) {
        this.mNonFieldErrorList = mNonFieldErrorList;
    }

    public String getMessage() {
        // Returns null for an empty list; a null list throws, so the list must be set before this
        // is called.
        return mNonFieldErrorList.isEmpty() ? null : mNonFieldErrorList.get(0);
    }
}
