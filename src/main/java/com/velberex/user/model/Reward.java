/*
 * Gson model for a reward reply. The JSON key amount fills the points field, referral_point fills
 * the referral point count, and referral_code fills the code string.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

public class Reward {

    /**
     * The JSON key is amount while the accessors say points, and only this annotation decides
     * which key is read.
     */
    @SerializedName("amount")
    private int mPoints;

    @SerializedName("referral_point")
    private int mReferralPoint;

    @SerializedName("referral_code")
    private String mReferralCode;

    public int getPoints() {
        return mPoints;
    }

    public void setPoints(int points) {
        mPoints = points;
    }

    public int getReferralPoint() {
        return mReferralPoint;
    }

    public void setReferralPoint(int referralPoint) {
        mReferralPoint = referralPoint;
    }

    public String getReferralCode() {
        return mReferralCode;
    }

    public void setReferralCode(String referralCode) {
        mReferralCode = referralCode;
    }
}
