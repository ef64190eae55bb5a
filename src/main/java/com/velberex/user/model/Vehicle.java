/*
 * Gson model of a vehicle with id, name, number and a nested Model. It also offers a derived label
 * that joins the model name with its capacity name.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

public class Vehicle {

    @SerializedName("id")
    private int mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("number")
    private String mNumber;

    @SerializedName("model")
    private Model mModel;

    public Vehicle(int id, String name, String number, Model model) {
        mId = id;
        mName = name;
        mNumber = number;
        mModel = model;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String number) {
        mNumber = number;
    }

    public Model getModel() {
        return mModel;
    }

    public void setModel(Model model) {
        mModel = model;
    }

    public String getModelCapacity() {
        // Builds the model name, a spaced dash, then the capacity name: a model Sedan with
        // capacity Five gives Sedan - Five. If either the model or its capacity is null, the
        // result is null.
        return mModel != null && mModel.getCapacity() != null ? mModel.getName() + " - " + mModel.getCapacity().getName() : null;
    }
}
