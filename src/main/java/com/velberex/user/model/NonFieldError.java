/*
 * Error body carrying only a non_field_errors list, of which getMessage returns the first entry.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NonFieldError {

    @SerializedName("non_field_errors")
    private List<String> mNonFieldErrorList;

    public NonFieldError(List<String> nonFieldErrorList) {
        mNonFieldErrorList = nonFieldErrorList;
    }

    public List<String> getNonFieldErrorList() {
        return mNonFieldErrorList;
    }

    public void setNonFieldErrorList(List<String> nonFieldErrorList) {
        mNonFieldErrorList = nonFieldErrorList;
    }

    /**
     * An empty list gives null, and a list of two messages gives the first one; the list must be
     * non-null.
     */
    public String getMessage() {
        return mNonFieldErrorList.isEmpty() ? null : mNonFieldErrorList.get(0);
    }
}
