/*
 * Gson body with an id, a model id under the key model_id, and a number string.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

public class UpdateVehicle {

    @SerializedName("id")
    private int mId;

    @SerializedName("model_id")
    private int mModel;

    @SerializedName("number")
    private String mNumber;

    /**
     * Sets only the model and the number. The id stays 0 until setId is called.
     */
    public UpdateVehicle(int model, String number) {
        mModel = model;
        mNumber = number;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getModel() {
        return mModel;
    }

    public void setModel(int model) {
        mModel = model;
    }

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String number) {
        mNumber = number;
    }
}
