/*
 * Holds five integer values read from the keys general_service, emergency_service, clean_wash,
 * shop_now and cart_count. It also holds the best_selling list of VendorProduct and the promotions
 * list of Promotion. With no constructor declared, Gson fills all fields directly; integer keys
 * absent from the JSON stay 0 and absent lists stay null.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Dashboard {

    @SerializedName("general_service")
    private int mGeneralService;
    @SerializedName("emergency_service")
    private int mEmergencyService;
    @SerializedName("clean_wash")
    private int mCleanWash;
    @SerializedName("shop_now")
    private int mShopNow;
    /**
     * Read once along with the rest of the object; nothing in this class changes it afterwards.
     */
    @SerializedName("cart_count")
    private int mCartCount;
    /**
     * Named for the type it holds rather than for the JSON key best_selling.
     */
    @SerializedName("best_selling")
    private List<VendorProduct> mVendorProductList;
    @SerializedName("promotions")
    private List<Promotion> mPromotionList;

    public int getGeneralService() {
        return mGeneralService;
    }

    public void setGeneralService(int generalService) {
        mGeneralService = generalService;
    }

    public int getEmergencyService() {
        return mEmergencyService;
    }

    public void setEmergencyService(int emergencyService) {
        mEmergencyService = emergencyService;
    }

    public int getCleanWash() {
        return mCleanWash;
    }

    public void setCleanWash(int cleanWash) {
        mCleanWash = cleanWash;
    }

    public int getShopNow() {
        return mShopNow;
    }

    public void setShopNow(int shopNow) {
        mShopNow = shopNow;
    }

    public int getCartCount() {
        return mCartCount;
    }

    public void setCartCount(int cartCount) {
        mCartCount = cartCount;
    }

    public List<VendorProduct> getVendorProductList() {
        return mVendorProductList;
    }

    public void setVendorProductList(List<VendorProduct> vendorProductList) {
        mVendorProductList = vendorProductList;
    }

    public List<Promotion> getPromotionList() {
        return mPromotionList;
    }

    public void setPromotionList(List<Promotion> promotionList) {
        mPromotionList = promotionList;
    }
}
