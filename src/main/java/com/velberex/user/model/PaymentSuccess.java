/*
 * Pairs a delivery address id with three Razorpay strings, order id, payment id and signature, in
 * one JSON object under the keys delivery_address, razorpay_order_id, razorpay_payment_id and
 * razorpay_signature. It holds the same three strings as OlxPaymentSuccess, plus the address.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

public class PaymentSuccess {

    /**
     * Stored as an int id, the address is never null, and the constructor requires it along with
     * the three strings.
     */
    @SerializedName("delivery_address")
    private int mDeliveryAddress;
    @SerializedName("razorpay_order_id")
    private String mRazorpayOrderId;
    @SerializedName("razorpay_payment_id")
    private String mRazorpayPaymentId;
    @SerializedName("razorpay_signature")
    private String mRazorpaySignature;

    /**
     * All four values are stored as given; nothing checks the strings for null or that they belong
     * together.
     */
    public PaymentSuccess(int deliveryAddress, String razorpayOrderId, String razorpayPaymentId,
                          String razorpaySignature) {
        mDeliveryAddress = deliveryAddress;
        mRazorpayOrderId = razorpayOrderId;
        mRazorpayPaymentId = razorpayPaymentId;
        mRazorpaySignature = razorpaySignature;
    }

    public int getDeliveryAddress() {
        return mDeliveryAddress;
    }

    public void setDeliveryAddress(int mDeliveryAddress) {
        this.mDeliveryAddress = mDeliveryAddress;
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
