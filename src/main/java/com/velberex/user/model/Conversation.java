/*
 * Gson fills all three fields from a paged reply; the class only exposes them, with no setters.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the messages of a chat room.
 */
public class Conversation {

    @SerializedName("count")
    private int mCount;
    @SerializedName("next_url")
    private String mNextUrl;
    /**
     * Null when the reply has no results key, since Gson then leaves the field unset.
     */
    @SerializedName("results")
    private List<Chat> mChatList;

    public int getCount() {
        return mCount;
    }

    public String getNextUrl() {
        return mNextUrl;
    }

    public List<Chat> getChatList() {
        return mChatList;
    }
}
