/*
 * Holds everything about one product listing as read from JSON: counts, ratings, prices, text
 * sections, cart and wishlist flags, the nested product, the my_review entry, per-star rating
 * counts, images, other reviews and related products. Besides plain getters and setters,
 * getCurrentRating combines three of these parts into one average: the review list through
 * getTotalRating, the my_review rating and RatingDetail's count. All three must be present before
 * it is called.
 */
package com.velberex.user.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductDetail {

    @SerializedName("id")
    private int  mId;
    @SerializedName("count")
    private int  mCount;
    @SerializedName("vendors_count")
    private int mVendorCount;
    @SerializedName("rating")
    private float mRating;
    @SerializedName("company_rating")
    private float mCompanyRating;
    /**
     * Two prices, apparent_price and actual_price, are kept side by side as floats, and nothing
     * checks how they compare.
     */
    @SerializedName("apparent_price")
    private float mApparentPrice;
    @SerializedName("actual_price")
    private float mActualPrice;
    @SerializedName("store_name")
    private String mStoreName;
    @SerializedName("features")
    private String mFeatures;
    @SerializedName("additional_info")
    private String mAdditionalInfo;
    @SerializedName("guarantee")
    private String mGuarantee;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("specification")
    private String mSpecification;
    /**
     * These three flags default to false when not set.
     */
    @SerializedName("in_wishlist")
    private boolean mInWishList;
    @SerializedName("in_cart")
    private boolean mInCart;
    @SerializedName("is_reviewed")
    private boolean mReviewed;
    @SerializedName("product")
    private Product mProduct;
    /**
     * A single review under my_review, kept apart from mReviewList; getCurrentRating adds its
     * rating on top of the list's total.
     */
    @SerializedName("my_review")
    private Review mReview;
    /**
     * Per-star counts whose sum, from getRatingCount, is the divisor in getCurrentRating.
     */
    @SerializedName("rating_details")
    private RatingDetail mRatingDetail;
    @SerializedName("images")
    private List<Image> mImageList;
    @SerializedName("reviews")
    private List<Review> mReviewList;
    /**
     * Read from the quantity key, separate from the count and vendors_count fields.
     */
    @SerializedName("quantity")
    private int quantity;
    @Expose
    @SerializedName("related_product")
    private List<RelatedProduct> relatedProduct = null;

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int mCount) {
        this.mCount = mCount;
    }

    public int getVendorCount() {
        return mVendorCount;
    }

    public void setVendorCount(int mVendorCount) {
        this.mVendorCount = mVendorCount;
    }

    public float getRating() {
        return mRating;
    }

    public void setRating(float mRating) {
        this.mRating = mRating;
    }

    public float getCompanyRating() {
        return mCompanyRating;
    }

    public void setCompanyRating(float mCompanyRating) {
        this.mCompanyRating = mCompanyRating;
    }

    public float getApparentPrice() {
        return mApparentPrice;
    }

    public void setApparentPrice(float mApparentPrice) {
        this.mApparentPrice = mApparentPrice;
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

    public String getFeatures() {
        return mFeatures;
    }

    public void setFeatures(String mFeatures) {
        this.mFeatures = mFeatures;
    }

    public String getAdditionalInfo() {
        return mAdditionalInfo;
    }

    public void setAdditionalInfo(String mAdditionalInfo) {
        this.mAdditionalInfo = mAdditionalInfo;
    }

    public String getGuarantee() {
        return mGuarantee;
    }

    public void setGuarantee(String mGuarantee) {
        this.mGuarantee = mGuarantee;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String getSpecification() {
        return mSpecification;
    }

    public void setSpecification(String mSpecification) {
        this.mSpecification = mSpecification;
    }

    public boolean isInWishList() {
        return mInWishList;
    }

    public void setInWishList(boolean mInWishList) {
        this.mInWishList = mInWishList;
    }

    public boolean isInCart() {
        return mInCart;
    }

    public void setInCart(boolean mInCart) {
        this.mInCart = mInCart;
    }

    public boolean isReviewed() {
        return mReviewed;
    }

    public void setReviewed(boolean mReviewed) {
        this.mReviewed = mReviewed;
    }

    public Product getProduct() {
        return mProduct;
    }

    public void setProduct(Product mProduct) {
        this.mProduct = mProduct;
    }

    public Review getReview() {
        return mReview;
    }

    public void setReview(Review mReview) {
        this.mReview = mReview;
    }

    public RatingDetail getRatingDetail() {
        return mRatingDetail;
    }

    public void setRatingDetail(RatingDetail mRatingDetail) {
        this.mRatingDetail = mRatingDetail;
    }

    public List<Image> getImageList() {
        return mImageList;
    }

    public void setImageList(List<Image> mImageList) {
        this.mImageList = mImageList;
    }

    public List<Review> getReviewList() {
        return mReviewList;
    }

    public void setReviewList(List<Review> mReviewList) {
        this.mReviewList = mReviewList;
    }

    /**
     * Adds the sum of the mReviewList ratings to the my_review rating and divides by the total
     * star count from RatingDetail. For example, list ratings 4 and 5, an own rating of 3 and
     * counts summing to 3 give (9 + 3) / 3 = 4.0. A null review, list or rating detail throws
     * NullPointerException, and a zero count gives NaN or infinity from float division instead of
     * an exception.
     */
    public float getCurrentRating() {
        return (getTotalRating() + mReview.getRating()) / getRatingDetail().getRatingCount();
    }

    /**
     * Sums each review's rating into a float that starts at 0, so an empty list gives 0. It is
     * private, and only getCurrentRating calls it.
     */
    private float getTotalRating() {
        float totalRating = 0;
        for (Review review : mReviewList) {
            totalRating += review.getRating();
        }
        return totalRating;
    }

    public List<RelatedProduct> getRelatedProduct() {
        return relatedProduct;
    }

    public void setRelatedProduct(List<RelatedProduct> relatedProduct) {
        this.relatedProduct = relatedProduct;
    }
}
