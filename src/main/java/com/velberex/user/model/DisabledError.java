/*
 * Error body with a username string and a non_field_errors list; getMessage reduces the list to
 * its first entry.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * This class is a class for disabled error class
 */

public class DisabledError {

    @SerializedName("username")
    private String mUsername;
    /**
     * getMessage expects this list to be set before it is called.
     */
    @SerializedName("non_field_errors")
    private List<String> mNonFieldErrorList;

    public DisabledError(String username, List<String> nonFieldErrorList) {
        mUsername = username;
        mNonFieldErrorList = nonFieldErrorList;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public List<String> getNonFieldErrorList() {
        return mNonFieldErrorList;
    }

    public void setNonFieldErrorList(List<String> nonFieldErrorList) {
        mNonFieldErrorList = nonFieldErrorList;
    }

    /**
     * An empty list gives null, and a list holding "a" then "b" gives "a".
     */
    public String getMessage() {
        return mNonFieldErrorList.isEmpty() ? null : mNonFieldErrorList.get(0);
    }
}
