package com.velberex.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One picture. Parcelable so a list of them can be handed to the photo screen.
 */
public class Image implements Parcelable {

    @SerializedName("id")
    private int mId;
    @SerializedName("image")
    private String mImage;
    /**
     * Marks the thumbnail on show; not JSON and not parcelled.
     */
    private boolean mSelected;

    public Image(int id, String image) {
        mId = id;
        mImage = image;
    }

    /**
     * Must read in the same order writeToParcel writes: id, then image.
     */
    protected Image(Parcel in) {
        mId = in.readInt();
        mImage = in.readString();
    }

    public String getImage() {
        return mImage;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mImage);
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
