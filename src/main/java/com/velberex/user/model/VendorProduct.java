/*
 * Holds a product entry with an id, a count, a rating, two prices read from apparent_price and
 * actual_price, an image string, a flag from in_wishlist, and the nested Product. One constructor
 * sets every field. The other leaves count at 0 and the flag false. All other access goes through
 * plain getters and setters, and nothing checks how the two prices relate to each other.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

public class VendorProduct {

    @SerializedName("id")
    private int mId;

    @SerializedName("count")
    private int mCount;

    @SerializedName("rating")
    private float mRating;

    @SerializedName("apparent_price")
    private float mApparentPrice;

    @SerializedName("actual_price")
    private float mActualPrice;

    @SerializedName("image")
    private String mImage;

    /**
     * The WishList class uses the same JSON key, in_wishlist, so both types parse the flag from
     * identically named keys.
     */
    @SerializedName("in_wishlist")
    private boolean mWishList;

    @SerializedName("product")
    private Product mProduct;

    public VendorProduct(int id, int count, float rating, float apparentPrice, float actualPrice, String image, boolean wishList, Product product) {
        mId = id;
        mCount = count;
        mRating = rating;
        mApparentPrice = apparentPrice;
        mActualPrice = actualPrice;
        mImage = image;
        mWishList = wishList;
        mProduct = product;
    }

    /**
     * Leaves out count and the wishlist flag, so they keep the Java defaults 0 and false. Every
     * other field is assigned as passed.
     */
    public VendorProduct(int id, float rating, float apparentPrice, float actualPrice, String image, Product product) {
        mId = id;
        mRating = rating;
        mApparentPrice = apparentPrice;
        mActualPrice = actualPrice;
        mImage = image;
        mProduct = product;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public float getRating() {
        return mRating;
    }

    public void setRating(float rating) {
        mRating = rating;
    }

    public float getApparentPrice() {
        return mApparentPrice;
    }

    public void setApparentPrice(float apparentPrice) {
        mApparentPrice = apparentPrice;
    }

    public float getActualPrice() {
        return mActualPrice;
    }

    public void setActualPrice(float actualPrice) {
        mActualPrice = actualPrice;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public boolean isWishList() {
        return mWishList;
    }

    public void setWishList(boolean wishList) {
        mWishList = wishList;
    }

    public Product getProduct() {
        return mProduct;
    }

    public void setProduct(Product product) {
        mProduct = product;
    }
}
