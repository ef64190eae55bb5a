/*
 * Gson fills a vendor from the search reply, and the same object can be written to a Parcel and
 * rebuilt on another screen. The constructor that takes a Parcel and writeToParcel form one pair:
 * their field order must match exactly. The user is nested as its own parcelable. No setters
 * exist, so a provider keeps its parsed values.
 */
package com.velberex.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A vendor offering a service, with its cost and its distance in metres. Parcelable so it can be
 * handed to the booking screen.
 */
public class ServiceProvider implements Parcelable {

    @SerializedName("id")
    private int mId;
    @SerializedName("user")
    private User mUser;
    /**
     * Primitive floats, so a missing rating, cost or distance reads as 0.
     */
    @SerializedName("rating")
    private float mRating;
    @SerializedName("cost")
    private float mCost;
    @SerializedName("distance")
    private float mDistance;
    @SerializedName("description")
    private String mDescription;

    /**
     * Must read in the same order writeToParcel writes: id, user, rating, cost, distance, then
     * description.
     */
    protected ServiceProvider(Parcel in) {
        mId = in.readInt();
        // writeParcelable below requires User to be Parcelable; the class loader lets
        // readParcelable find User's CREATOR.
        mUser = in.readParcelable(User.class.getClassLoader());
        // All three are floats, so swapping any two reads would not fail; it would silently mix up
        // rating, cost and distance.
        mRating = in.readFloat();
        mCost = in.readFloat();
        mDistance = in.readFloat();
        mDescription = in.readString();
    }

    public int getId() {
        return mId;
    }

    public User getUser() {
        return mUser;
    }

    public float getRating() {
        return mRating;
    }

    public float getCost() {
        return mCost;
    }

    public float getDistance() {
        return mDistance;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeParcelable(mUser, flags);
        dest.writeFloat(mRating);
        dest.writeFloat(mCost);
        dest.writeFloat(mDistance);
        dest.writeString(mDescription);
    }

    /**
     * Android looks up this static field by name when it rebuilds a ServiceProvider from a Parcel.
     */
    public static final Creator<ServiceProvider> CREATOR = new Creator<ServiceProvider>() {
        @Override
        public ServiceProvider createFromParcel(Parcel in) {
            return new ServiceProvider(in);
        }

        @Override
        public ServiceProvider[] newArray(int size) {
            return new ServiceProvider[size];
        }
    };
}
