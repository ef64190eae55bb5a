/*
 * Request body for a new vehicle: Gson writes the model as an integer under model_id and the
 * vehicle number string under number.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

public class AddVehicle {

    /**
     * Holds an id, not a Model object, unlike the model field of MyVehicle.
     */
    @SerializedName("model_id")
    private int mModel;
    @SerializedName("number")
    private String mNumber;

    public AddVehicle(int model, String number) {
        mModel = model;
        mNumber = number;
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
