/*
 * Carries a delivery address id, a payment mode code and a from_wallet flag for JSON. The two
 * constructors differ only in whether the wallet flag is given.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

public class PaymentGateway {


    @SerializedName("delivery_address")
    private int mDeliveryAddress;
    @SerializedName("payment_mode")
    private int mPaymentMode;
    @SerializedName("from_wallet")
    private boolean mWallet;

    /**
     * Leaves the wallet flag at its default, false.
     */
    public PaymentGateway(int deliveryAddress, int paymentMode) {
        mDeliveryAddress = deliveryAddress;
        mPaymentMode = paymentMode;
    }

    /**
     * For example, new PaymentGateway(3, 1, true) sets from_wallet to true, where the two-argument
     * form would leave it false.
     */
    public PaymentGateway(int deliveryAddress, int paymentMode, boolean wallet) {
        mDeliveryAddress = deliveryAddress;
        mPaymentMode = paymentMode;
        mWallet = wallet;
    }

    public int getDeliveryAddress() {
        return mDeliveryAddress;
    }

    public void setDeliveryAddress(int mDeliveryAddress) {
        this.mDeliveryAddress = mDeliveryAddress;
    }

    public int getPaymentMode() {
        return mPaymentMode;
    }

    public void setPaymentMode(int mPaymentMode) {
        this.mPaymentMode = mPaymentMode;
    }

    public boolean isWallet() {
        return mWallet;
    }

    public void setWallet(boolean mWallet) {
        this.mWallet = mWallet;
    }
}
