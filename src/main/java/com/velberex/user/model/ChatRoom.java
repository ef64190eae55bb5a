/*
 * A chat room tied to one post. The constructor takes only the post, so id and created_on are left
 * for Gson or the setters to fill.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

/**
 * This class is a POJO object of ChatRoom.
 */

public class ChatRoom {

    /**
     * Integer, so a room built through the constructor has a null id until one is set.
     */
    @SerializedName("id")
    private Integer mId;
    @SerializedName("post")
    private int mPost;
    @SerializedName("created_on")
    private String mCreatedOn;

    public ChatRoom(int post) {
        mPost = post;
    }

    public Integer getId() {
        return mId;
    }

    public void setId(Integer id) {
        mId = id;
    }

    public int getPost() {
        return mPost;
    }

    public void setPost(int post) {
        mPost = post;
    }

    public String getCreatedOn() {
        return mCreatedOn;
    }

    public void setCreatedOn(String createdOn) {
        mCreatedOn = createdOn;
    }
}
