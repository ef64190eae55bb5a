package com.velberex.user.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user and a few app-wide values, kept in one SharedPreferences file. A new
 * instance is cheap: it holds nothing but the preferences handle.
 */
public class MyPreference {

    private static final String PREF_NAME = "velberex_user";

    private final SharedPreferences mPreferences;

    public MyPreference(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The raw auth token, or null when nobody is signed in.
     */
    public String getToken() {
        return mPreferences.getString("token", null);
    }

    public void setToken(String token) {
        mPreferences.edit().putString("token", token).apply();
    }

    /**
     * The whole Authorization header value.
     */
    public String getUserToken() {
        return "Token " + getToken();
    }

    public int getId() {
        return mPreferences.getInt("id", 0);
    }

    public void setId(int id) {
        mPreferences.edit().putInt("id", id).apply();
    }

    public String getName() {
        return mPreferences.getString("name", null);
    }

    public void setName(String name) {
        mPreferences.edit().putString("name", name).apply();
    }

    public String getPhone() {
        return mPreferences.getString("phone", null);
    }

    public void setPhone(String phone) {
        mPreferences.edit().putString("phone", phone).apply();
    }

    public String getEmail() {
        return mPreferences.getString("email", null);
    }

    public void setEmail(String email) {
        mPreferences.edit().putString("email", email).apply();
    }

    public String getProfilePic() {
        return mPreferences.getString("profile_pic", null);
    }

    public void setProfilePic(String profilePic) {
        mPreferences.edit().putString("profile_pic", profilePic).apply();
    }

    /**
     * The last known or picked latitude, as text; null until one is saved.
     */
    public String getLat() {
        return mPreferences.getString("lat", null);
    }

    public void setLat(String lat) {
        mPreferences.edit().putString("lat", lat).apply();
    }

    public String getLng() {
        return mPreferences.getString("lng", null);
    }

    public void setLng(String lng) {
        mPreferences.edit().putString("lng", lng).apply();
    }

    /**
     * Number of entries in the cart, shown on the cart badge.
     */
    public int getCartCount() {
        return mPreferences.getInt("cart_count", 0);
    }

    public void setCartCount(int count) {
        mPreferences.edit().putInt("cart_count", count).apply();
    }

    public void incrementCart() {
        setCartCount(getCartCount() + 1);
    }

    public void decrementCartItem() {
        setCartCount(Math.max(0, getCartCount() - 1));
    }

    /**
     * The service category last chosen, 1 Emergency, 2 General, 3 Clean & Wash; 1 by default.
     */
    public int getSelectedType() {
        return mPreferences.getInt("selected_type", 1);
    }

    public void setSelectedType(int type) {
        mPreferences.edit().putInt("selected_type", type).apply();
    }

    /**
     * Id of the service booking being paid for.
     */
    public int getBooking() {
        return mPreferences.getInt("booking", 0);
    }

    public void setBooking(int booking) {
        mPreferences.edit().putInt("booking", booking).apply();
    }

    /**
     * Id of the ad package chosen before its payment.
     */
    public int getPackageId() {
        return mPreferences.getInt("package_id", 0);
    }

    public void setPackageId(int packageId) {
        mPreferences.edit().putInt("package_id", packageId).apply();
    }

    public String getFcmToken() {
        return mPreferences.getString("fcm_token", null);
    }

    public void setFcmToken(String fcmToken) {
        mPreferences.edit().putString("fcm_token", fcmToken).apply();
    }

    public boolean isTokenUploaded() {
        return mPreferences.getBoolean("token_uploaded", false);
    }

    public void setTokenUploaded(boolean uploaded) {
        mPreferences.edit().putBoolean("token_uploaded", uploaded).apply();
    }

    public String getReferralCode() {
        return mPreferences.getString("referral_code", null);
    }

    /**
     * Signs the user out locally. The FCM token stays, marked as not uploaded, so the next user
     * who signs in sends it again.
     */
    public void clearUser() {
        String fcmToken = getFcmToken();
        mPreferences.edit().clear().putString("fcm_token", fcmToken).putBoolean("token_uploaded", false).apply();
    }
}
