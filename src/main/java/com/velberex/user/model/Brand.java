package com.velberex.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A vehicle brand. Read inside a vehicle type it holds its models; read inside a model it holds
 * its vehicle type. Only one of the two is filled at a time.
 */
public class Brand implements Parcelable {

    @SerializedName("id")
    private int mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("vehicle")
    private VehicleType mVehicle;
    @SerializedName("models")
    private List<Model> mModelList;

    /**
     * Must read in the same order writeToParcel writes: id, name, vehicle, then models.
     */
    protected Brand(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
        mVehicle = in.readParcelable(VehicleType.class.getClassLoader());
        mModelList = in.createTypedArrayList(Model.CREATOR);
    }

    public int getId() {
        return mId;
    }

    public VehicleType getVehicle() {
        return mVehicle;
    }

    public List<Model> getModelList() {
        return mModelList;
    }

    /**
     * The spinner shows this text.
     */
    @Override
    public String toString() {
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
        dest.writeParcelable(mVehicle, flags);
        dest.writeTypedList(mModelList);
    }

    public static final Creator<Brand> CREATOR = new Creator<Brand>() {
        @Override
        public Brand createFromParcel(Parcel in) {
            return new Brand(in);
        }

        @Override
        public Brand[] newArray(int size) {
            return new Brand[size];
        }
    };
}
