/*
 * Holds a role code, mobile number, password, OTP and client string, and maps them to the JSON
 * keys role, mobile_number, password, otp and client through Gson's SerializedName annotations.
 * The constructor sets all five values together, and the setters can replace any of them
 * afterwards.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

public class ResetPass {

    @SerializedName("role")
    private int mRole;

    @SerializedName("mobile_number")
    private String mMobileNumber;

    @SerializedName("password")
    private String mPassword;

    @SerializedName("otp")
    private String mOtp;

    @SerializedName("client")
    private String mClient;

    /**
     * Assigns the arguments as given, with no checks. There is no no-argument constructor, so code
     * that creates an instance must supply all five values.
     */
    public ResetPass(int role, String mobileNumber, String password, String otp, String client) {
        mRole = role;
        mMobileNumber = mobileNumber;
        mPassword = password;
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

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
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
