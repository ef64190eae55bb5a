package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the chat list. The id is the chat room's id, not the user's.
 */
public class ChatUser {

    @SerializedName("id")
    private int mId;
    @SerializedName("user")
    private User mUser;
    @SerializedName("date")
    private String mDate;
    @SerializedName("message")
    private String mMessage;

    public int getId() {
        return mId;
    }

    public User getUser() {
        return mUser;
    }

    public String getDate() {
        return mDate;
    }

    public String getMessage() {
        return mMessage;
    }
}
