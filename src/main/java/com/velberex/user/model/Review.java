package com.velberex.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A product review, sent to the server and handed to the review dialog for editing. The product
 * is the id of the vendor product reviewed.
 */
public class Review implements Parcelable {

    @SerializedName("product")
    private int mProduct;
    @SerializedName("rating")
    private float mRating;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("created_on")
    private String mCreatedOn;
    @SerializedName("user")
    private User mUser;

    public Review(int product, float rating, String description) {
        mProduct = product;
        mRating = rating;
        mDescription = description;
    }

    /**
     * Must read in the same order writeToParcel writes: product, rating, then description. The
     * date and user are not parcelled.
     */
    protected Review(Parcel in) {
        mProduct = in.readInt();
        mRating = in.readFloat();
        mDescription = in.readString();
    }

    public float getRating() {
        return mRating;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getCreatedOn() {
        return mCreatedOn;
    }

    public User getUser() {
        return mUser;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mProduct);
        dest.writeFloat(mRating);
        dest.writeString(mDescription);
    }

    public static final Creator<Review> CREATOR = new Creator<Review>() {
        @Override
        public Review createFromParcel(Parcel in) {
            return new Review(in);
        }

        @Override
        public Review[] newArray(int size) {
            return new Review[size];
        }
    };
}
