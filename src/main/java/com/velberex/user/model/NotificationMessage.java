/*
 * Holds one notification's fields, read from JSON keys such as booking_id, ticker and otp, and
 * lets it travel between Android components as a Parcel. writeToParcel flattens the nine fields in
 * a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order, so the two must always change together. Every field has a setter, and toString reports
 * only the id and type.
 */
package com.velberex.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NotificationMessage implements Parcelable {

    @SerializedName("id")
    private int mId;
    @SerializedName("booking_id")
    private int mBookingId;
    @SerializedName("type")
    private int mType;
    @SerializedName("ticker")
    private String mTicker;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("description")
    private String mDesc;
    @SerializedName("image")
    private String mImage;
    @SerializedName("name")
    private String mName;
    @SerializedName("otp")
    private String mOtp;


    /**
     * Reads three ints and then six strings in exactly the order writeToParcel wrote them. Parcel
     * values carry no names, so swapping two reads of the same type would silently put, for
     * example, the title into the ticker.
     */
    protected NotificationMessage(Parcel in) {
        mId = in.readInt();
        mBookingId = in.readInt();
        mType = in.readInt();
        mTicker = in.readString();
        mTitle = in.readString();
        mDesc = in.readString();
        mImage = in.readString();
        mName = in.readString();
        mOtp = in.readString();
    }

    /**
     * Android rebuilds instances and typed arrays through this public static field, which must be
     * named CREATOR.
     */
    public static final Creator<NotificationMessage> CREATOR = new Creator<NotificationMessage>() {
        @Override
        public NotificationMessage createFromParcel(Parcel in) {
            return new NotificationMessage(in);
        }

        @Override
        public NotificationMessage[] newArray(int size) {
            return new NotificationMessage[size];
        }
    };

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public int getBookingId() {
        return mBookingId;
    }

    public void setBookingId(int mBookingId) {
        this.mBookingId = mBookingId;
    }

    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    public String getTicker() {
        return mTicker;
    }

    public void setTicker(String mTicker) {
        this.mTicker = mTicker;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String mDesc) {
        this.mDesc = mDesc;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String mImage) {
        this.mImage = mImage;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getOtp() {
        return mOtp;
    }

    public void setOtp(String mOtp) {
        this.mOtp = mOtp;
    }

    @Override
    public String toString() {

        // Only the id and type appear, so id 7 and type 2 give "Id 7 Type 2".
        return "Id " + mId + " Type " + mType;
    }

    @Override
    public int describeContents() {
        // Zero means none of the parcelled fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings may be written here, since readString gives them back as null.
        dest.writeInt(mId);
        dest.writeInt(mBookingId);
        dest.writeInt(mType);
        dest.writeString(mTicker);
        dest.writeString(mTitle);
        dest.writeString(mDesc);
        dest.writeString(mImage);
        dest.writeString(mName);
        dest.writeString(mOtp);
    }
}
