package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

/**
 * Sign-in request; the username may be the phone number or the email.
 */
public class Login {

    @SerializedName("role")
    private int mRole;
    @SerializedName("username")
    private String mUsername;
    @SerializedName("password")
    private String mPassword;
    @SerializedName("client")
    private String mClient;

    public Login(int role, String username, String password, String client) {
        mRole = role;
        mUsername = username;
        mPassword = password;
        mClient = client;
    }
}
