/*
 * Request body with a role int and a mobile number under role and mobile_number, the same pair
 * that ActivateAccount sends along with an otp and a client.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

public class ForgotPass {

    @SerializedName("role")
    private int mRole;
    @SerializedName("mobile_number")
    private String mMobileNumber;

    public ForgotPass(int role, String mobileNumber) {
        mRole = role;
        mMobileNumber = mobileNumber;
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
}
