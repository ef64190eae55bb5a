/*
 * Gson maps each of five JSON keys (first_name, username, email, password and referral_code) to
 * its own error holder type. Any key missing from the response leaves that field null, so each
 * getter here may return null.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

/**
 * These are the per-field auth errors.
 */

public class AuthError {

    /**
     * FirstName and Email expose getMessage, which returns the first entry of their
     * non_field_errors list, or null when that list is empty.
     */
    @SerializedName("first_name")
    private FirstName mFirstName;
    @SerializedName("username")
    private Username mUsername;
    @SerializedName("email")
    private Email mEmail;
    @SerializedName("password")
    private Password mPassword;
    @SerializedName("referral_code")
    private ReferralCode mReferralCode;

    public FirstName getFirstName() {
        return mFirstName;
    }

    public void setFirstName(FirstName firstName) {
        mFirstName = firstName;
    }

    public Username getUsername() {
        return mUsername;
    }

    public void setUsername(Username username) {
        mUsername = username;
    }

    public Email getEmail() {
        return mEmail;
    }

    public void setEmail(Email email) {
        mEmail = email;
    }

    public Password getPassword() {
        return mPassword;
    }

    public void setPassword(Password password) {
        mPassword = password;
    }

    public ReferralCode getReferralCode() {
        return mReferralCode;
    }

    public void setReferralCode(ReferralCode referralCode) {
        mReferralCode = referralCode;
    }
}
