/*
 * Error holder for the email key of AuthError, keeping its messages under non_field_errors.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Email {

    @SerializedName("non_field_errors")
    private List<String> mNonFieldErrorList;

    public Email(List<String> nonFieldErrorList) {
        mNonFieldErrorList = nonFieldErrorList;
    }

    public List<String> getNonFieldErrorList() {
        return mNonFieldErrorList;
    }

    public void setNonFieldErrorList(List<String> nonFieldErrorList) {
        mNonFieldErrorList = nonFieldErrorList;
    }

    /**
     * Returns null for an empty list and the first message otherwise; the list itself must be
     * non-null.
     */
    public String getMessage() {
        return mNonFieldErrorList.isEmpty() ? null : mNonFieldErrorList.get(0);
    }
}
