/*
 * Maps a vehicle model from JSON through Gson and can also travel between screens as a Parcel. Its
 * brand and its capacity are written as nested parcelables, so both Brand and the inner Capacity
 * class must keep their own write and read order. Brand in turn reads lists of models through this
 * class's CREATOR. Every field is read-only once set.
 */
package com.velberex.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A vehicle model with its brand and capacity. Parcelable because MyVehicle parcels it.
 */
public class Model implements Parcelable {

    @SerializedName("id")
    private int mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("brand")
    private Brand mBrand;
    @SerializedName("capacity")
    private Capacity mCapacity;

    /**
     * Must read in the same order writeToParcel writes: id, name, brand, then capacity.
     */
    protected Model(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
        // readParcelable returns null when writeParcelable was given a null brand, so a model
        // without a brand still survives the round trip.
        mBrand = in.readParcelable(Brand.class.getClassLoader());
        mCapacity = in.readParcelable(Capacity.class.getClassLoader());
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public Brand getBrand() {
        return mBrand;
    }

    public Capacity getCapacity() {
        return mCapacity;
    }

    /**
     * The spinner shows this text.
     */
    @Override
    public String toString() {
        return mName;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mName);
        // Writes the whole Brand through its own writeToParcel, which in turn writes its vehicle
        // and its model list.
        dest.writeParcelable(mBrand, flags);
        dest.writeParcelable(mCapacity, flags);
    }

    /**
     * Android looks up this static field by name when it unparcels a Model; Brand's constructor
     * also uses it in createTypedArrayList.
     */
    public static final Creator<Model> CREATOR = new Creator<Model>() {
        @Override
        public Model createFromParcel(Parcel in) {
            return new Model(in);
        }

        @Override
        public Model[] newArray(int size) {
            return new Model[size];
        }
    };

    /**
     * Engine capacity class of a model; its id picks the service categories.
     */
    public static class Capacity implements Parcelable {

        @SerializedName("id")
        private int mId;
        @SerializedName("name")
        private String mName;

        /**
         * Must read in the same order writeToParcel below writes: id, then name.
         */
        protected Capacity(Parcel in) {
            mId = in.readInt();
            mName = in.readString();
        }

        public int getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mId);
            dest.writeString(mName);
        }

        /**
         * Model's parcel constructor reaches this through readParcelable with Capacity's class
         * loader.
         */
        public static final Creator<Capacity> CREATOR = new Creator<Capacity>() {
            @Override
            public Capacity createFromParcel(Parcel in) {
                return new Capacity(in);
            }

            @Override
            public Capacity[] newArray(int size) {
                return new Capacity[size];
            }
        };
    }
}
