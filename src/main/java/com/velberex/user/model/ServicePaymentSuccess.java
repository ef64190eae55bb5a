/*
 * Carries a booking id together with a payment gateway's order id, payment id and signature. Gson
 * serializes them under the keys booking, razorpay_order_id, razorpay_payment_id and
 * razorpay_signature.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

public class ServicePaymentSuccess {

    @SerializedName("booking")
    private int mBooking;

    @SerializedName("razorpay_order_id")
    private String mRazorpayOrderId;

    @SerializedName("razorpay_payment_id")
    private String mRazorpayPaymentId;

    @SerializedName("razorpay_signature")
    private String mRazorpaySignature;

    /**
     * Takes all four values at once. The booking is an int id, and the three gateway strings are
     * stored exactly as passed, with no trimming or validation.
     */
    public ServicePaymentSuccess(int booking, String razorpayOrderId, String razorpayPaymentId, String razorpaySignature) {
        mBooking = booking;
        mRazorpayOrderId = razorpayOrderId;
        mRazorpayPaymentId = razorpayPaymentId;
        mRazorpaySignature = razorpaySignature;
    }

    public int getBooking() {
        return mBooking;
    }

    public void setBooking(int booking) {
        mBooking = booking;
    }

    public String getRazorpayOrderId() {
        return mRazorpayOrderId;
    }

    public void setRazorpayOrderId(String razorpayOrderId) {
        mRazorpayOrderId = razorpayOrderId;
    }

    public String getRazorpayPaymentId() {
        return mRazorpayPaymentId;
    }

    public void setRazorpayPaymentId(String razorpayPaymentId) {
        mRazorpayPaymentId = razorpayPaymentId;
    }

    public String getRazorpaySignature() {
        return mRazorpaySignature;
    }

    public void setRazorpaySignature(String razorpaySignature) {
        mRazorpaySignature = razorpaySignature;
    }
}
