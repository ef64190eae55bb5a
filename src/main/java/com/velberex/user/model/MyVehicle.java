/*
 * A vehicle read by Gson from the id, number and model keys, which can also be passed between
 * Android components as a Parcelable. The parcel carries only the id, the number and the nested
 * Model, in the same order in the constructor and in writeToParcel. The updating and deleting
 * flags hold in-memory state and are not parcelled, so a copy rebuilt from a parcel starts with
 * both false.
 */
package com.velberex.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MyVehicle implements Parcelable {

    @SerializedName("id")
    private int mId;
    @SerializedName("number")
    private String mNumber;
    @SerializedName("model")
    private Model mModel;
    private boolean mUpdating;
    private boolean mDeleting;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other makes the parcel data misread.
     */
    protected MyVehicle(Parcel in) {
        mId = in.readInt();
        mNumber = in.readString();
        // The Model class loader lets the parcel rebuild the nested Model, which therefore must
        // itself be Parcelable.
        mModel = in.readParcelable(Model.class.getClassLoader());
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String number) {
        mNumber = number;
    }

    public Model getModel() {
        return mModel;
    }

    public void setModel(Model model) {
        mModel = model;
    }

    public boolean isUpdating() {
        return mUpdating;
    }

    public void setUpdating(boolean updating) {
        mUpdating = updating;
    }

    public boolean isDeleting() {
        return mDeleting;
    }

    public void setDeleting(boolean deleting) {
        mDeleting = deleting;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mNumber);
        dest.writeParcelable(mModel, flags);
    }

    /**
     * Android uses this creator to rebuild MyVehicle objects and arrays from a parcel.
     */
    public static final Creator<MyVehicle> CREATOR = new Creator<MyVehicle>() {
        @Override
        public MyVehicle createFromParcel(Parcel in) {
            return new MyVehicle(in);
        }

        @Override
        public MyVehicle[] newArray(int size) {
            return new MyVehicle[size];
        }
    };
}
