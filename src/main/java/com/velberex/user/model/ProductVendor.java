/*
 * Carries a vendor's id, company rating, actual price and store name, read from JSON and passed
 * between Android components as a Parcel. writeToParcel and the Parcel constructor handle the four
 * fields in the same order, int, float, float, String, and CREATOR links Android's unparcelling to
 * that constructor.
 */
package com.velberex.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ProductVendor implements Parcelable {

    // Result container for id, company rating, actual price and store name
    @SerializedName("id")
    private int mId;
    @SerializedName("company_rating")
    private float mCompanyRating;
    @SerializedName("actual_price")
    private float mActualPrice;
    @SerializedName("store_name")
    private String mStoreName;


    /**
     * The two floats are read back in the order they were written, company rating then actual
     * price. Swapping them would exchange the values without any error, because both are floats.
     */
    protected ProductVendor(Parcel in) {
        mId = in.readInt();
        mCompanyRating = in.readFloat();
        mActualPrice = in.readFloat();
        mStoreName = in.readString();
    }

    /**
     * Must be public, static and named CREATOR for Android to find it.
     */
    public static final Creator<ProductVendor> CREATOR = new Creator<ProductVendor>() {
        @Override
        public ProductVendor createFromParcel(Parcel in) {
            return new ProductVendor(in);
        }

        @Override
        public ProductVendor[] newArray(int size) {
            return new ProductVendor[size];
        }
    };

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public float getCompanyRating() {
        return mCompanyRating;
    }

    public void setCompanyRating(float mCompanyRating) {
        this.mCompanyRating = mCompanyRating;
    }

    public float getActualPrice() {
        return mActualPrice;
    }

    public void setActualPrice(float mActualPrice) {
        this.mActualPrice = mActualPrice;
    }

    public String getStoreName() {
        return mStoreName;
    }

    public void setStoreName(String mStoreName) {
        this.mStoreName = mStoreName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here fixes the Parcel layout that the constructor reads.
        dest.writeInt(mId);
        dest.writeFloat(mCompanyRating);
        dest.writeFloat(mActualPrice);
        dest.writeString(mStoreName);
    }
}
