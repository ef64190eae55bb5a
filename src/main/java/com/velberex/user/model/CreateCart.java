/*
 * Request body that sends a product id and a quantity under the keys product and quantity.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

public class CreateCart {

    /**
     * The constructor leaves this at 0, and Gson still writes it as id 0 because primitive fields
     * are always serialized.
     */
    @SerializedName("id")
    private int mId;
    @SerializedName("product")
    private int mProduct;
    @SerializedName("quantity")
    private int mQuantity;

    public CreateCart(int product, int quantity) {
        mProduct = product;
        mQuantity = quantity;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getProduct() {
        return mProduct;
    }

    public void setProduct(int product) {
        mProduct = product;
    }

    public int getQuantity() {
        return mQuantity;
    }

    public void setQuantity(int quantity) {
        mQuantity = quantity;
    }
}
