/*
 * Request body that Gson writes as a JSON object with the keys role, mobile_number, otp and
 * client, pairing a one-time code with a mobile number, a role and a client string. The
 * constructor sets all four values, and the setters can change any of them before serialization.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

public class ActivateAccount {

    @SerializedName("role")
    private int mRole;
    @SerializedName("mobile_number")
    private String mMobileNumber;
    @SerializedName("otp")
    private String mOtp;
    @SerializedName("client")
    private String mClient;

    public ActivateAccount(int role, String mobileNumber, String otp, String client) {
        mRole = role;
        mMobileNumber = mobileNumber;
        mOtp = otp;
        mClient = client;
    }

    public int getRole() {
        return mRole;
    }

    public void setRole(int role) {
        mRole = role;
    }

    public String getMobileNumber() {
        return mMobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        mMobileNumber = mobileNumber;
    }

    public String getOtp() {
        return mOtp;
    }

    public void setOtp(String otp) {
        mOtp = otp;
    }

    public String getClient() {
        return mClient;
    }

    public void setClient(String client) {
        mClient = client;
    }
}
