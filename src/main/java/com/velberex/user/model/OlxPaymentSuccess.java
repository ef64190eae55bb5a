/*
 * Bundles three Razorpay strings, order id, payment id and signature, for JSON under the keys
 * razorpay_order_id, razorpay_payment_id and razorpay_signature. The constructor sets all three at
 * once, and setters can replace any of them later.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

public class OlxPaymentSuccess {

    @SerializedName("razorpay_order_id")
    private String mRazorpayOrderId;
    @SerializedName("razorpay_payment_id")
    private String mRazorpayPaymentId;
    @SerializedName("razorpay_signature")
    private String mRazorpaySignature;

    /**
     * Arguments are stored as given, with no check for null or empty values.
     */
    public OlxPaymentSuccess(String razorpayOrderId, String razorpayPaymentId,
                             String razorpaySignature) {
        mRazorpayOrderId = razorpayOrderId;
        mRazorpayPaymentId = razorpayPaymentId;
        mRazorpaySignature = razorpaySignature;
    }

    public String getRazorpayOrderId() {
        return mRazorpayOrderId;
    }

    public void setRazorpayOrderId(String mRazorpayOrderId) {
        this.mRazorpayOrderId = mRazorpayOrderId;
    }

    public String getRazorpayPaymentId() {
        return mRazorpayPaymentId;
    }

    public void setRazorpayPaymentId(String mRazorpayPaymentId) {
        this.mRazorpayPaymentId = mRazorpayPaymentId;
    }

    public String getRazorpaySignature() {
        return mRazorpaySignature;
    }

    public void setRazorpaySignature(String mRazorpaySignature) {
        this.mRazorpaySignature = mRazorpaySignature;
    }
}
