/*
 * Counts how many ratings fell on each star value from one to five, read from the JSON keys "1"
 * through "5". getRatingCount sums them, and ProductDetail uses that sum as the divisor for its
 * average.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

public class RatingDetail {

    /**
     * The JSON keys are the digits themselves, so each field name carries its star value.
     */
    @SerializedName("1")
    private int mRating1;
    @SerializedName("2")
    private int mRating2;
    @SerializedName("3")
    private int mRating3;
    @SerializedName("4")
    private int mRating4;
    @SerializedName("5")
    private int mRating5;

    public RatingDetail(int rating1, int rating2, int rating3, int rating4, int rating5) {
        mRating1 = rating1;
        mRating2 = rating2;
        mRating3 = rating3;
        mRating4 = rating4;
        mRating5 = rating5;
    }

    public int getRating1() {
        return mRating1;
    }

    public void setRating1(int mRating1) {
        this.mRating1 = mRating1;
    }

    public int getRating2() {
        return mRating2;
    }

    public void setRating2(int mRating2) {
        this.mRating2 = mRating2;
    }

    public int getRating3() {
        return mRating3;
    }

    public void setRating3(int mRating3) {
        this.mRating3 = mRating3;
    }

    public int getRating4() {
        return mRating4;
    }

    public void setRating4(int mRating4) {
        this.mRating4 = mRating4;
    }

    public int getRating5() {
        return mRating5;
    }

    public void setRating5(int mRating5) {
        this.mRating5 = mRating5;
    }

    /**
     * A plain int sum: counts 2, 0, 1, 4 and 3 give 10, and the sum is 0 when there are no
     * ratings.
     */
    public int getRatingCount() {
        return (mRating1 + mRating2 + mRating3 + mRating4 + mRating5);
    }
}
