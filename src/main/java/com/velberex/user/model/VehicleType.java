package com.velberex.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A vehicle type with its brands; id 1 is the cab type. Parcelable so the list can be handed to
 * the vehicle dialogs.
 */
public class VehicleType implements Parcelable {

    @SerializedName("id")
    private int mId;
    @SerializedName("brands")
    private List<Brand> mBrandList;

    /**
     * Must read in the same order writeToParcel writes: id, then the brands with their models.
     */
    protected VehicleType(Parcel in) {
        mId = in.readInt();
        mBrandList = in.createTypedArrayList(Brand.CREATOR);
    }

    public int getId() {
        return mId;
    }

    public List<Brand> getBrandList() {
        return mBrandList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeTypedList(mBrandList);
    }

    public static final Creator<VehicleType> CREATOR = new Creator<VehicleType>() {
        @Override
        public VehicleType createFromParcel(Parcel in) {
            return new VehicleType(in);
        }

        @Override
        public VehicleType[] newArray(int size) {
            return new VehicleType[size];
        }
    };
}
