package com.velberex.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The user's rating of a booking, sent to the server and handed to the rating dialog for editing.
 * No id field, so the request carries only the three values below.
 */
public class Rating implements Parcelable {

    @SerializedName("booking")
    private int mBooking;
    @SerializedName("rating")
    private float mRating;
    @SerializedName("review")
    private String mReview;

    public Rating(int booking, float rating, String review) {
        mBooking = booking;
        mRating = rating;
        mReview = review;
    }

    /**
     * Must read in the same order writeToParcel writes: booking, rating, then review.
     */
    protected Rating(Parcel in) {
        mBooking = in.readInt();
        mRating = in.readFloat();
        mReview = in.readString();
    }

    public int getBooking() {
        return mBooking;
    }

    public float getRating() {
        return mRating;
    }

    public String getReview() {
        return mReview;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mBooking);
        dest.writeFloat(mRating);
        dest.writeString(mReview);
    }

    public static final Creator<Rating> CREATOR = new Creator<Rating>() {
        @Override
        public Rating createFromParcel(Parcel in) {
            return new Rating(in);
        }

        @Override
        public Rating[] newArray(int size) {
            return new Rating[size];
        }
    };
}
