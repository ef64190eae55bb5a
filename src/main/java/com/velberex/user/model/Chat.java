/*
 * One chat message as parsed by Gson, with its id, room, sender user, client id, text and creation
 * time. The creation time is stored as received but returned through Utils.getBookedDate. Equality
 * depends on the id alone, so two objects with the same non-null id count as the same message even
 * if their other fields differ.
 */
package com.velberex.user.model;

import com.velberex.user.helper.Utils;
import com.google.gson.annotations.SerializedName;

/**
 * This class is POJO object of Chat.
 */

public class Chat {

    /**
     * Integer rather than int, so a message without a server id holds null; equals depends on that
     * null.
     */
    @SerializedName("id")
    private Integer mId;
    @SerializedName("chat_room")
    private Integer mChatRoom;
    @SerializedName("user")
    private int mUser;
    /**
     * Held as a long, unlike the int user id.
     */
    @SerializedName("client_id")
    private long mClientId;
    private boolean mDateVisible;
    @SerializedName("message")
    private String mMessage;
    @SerializedName("created_on")
    private String mCreatedOn;

    public Integer getId() {
        return mId;
    }

    public void setId(Integer id) {
        mId = id;
    }

    public Integer getChatRoom() {
        return mChatRoom;
    }

    public void setChatRoom(Integer chatRoom) {
        mChatRoom = chatRoom;
    }

    public int getUser() {
        return mUser;
    }

    public void setUser(int user) {
        mUser = user;
    }

    public long getClientId() {
        return mClientId;
    }

    public void setClientId(long clientId) {
        mClientId = clientId;
    }

    public boolean isDateVisible() {
        return mDateVisible;
    }

    public void setDateVisible(boolean dateVisible) {
        mDateVisible = dateVisible;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    /**
     * Returns the stored string after it passes through Utils.getBookedDate, not the raw value
     * given to setCreatedOn.
     */
    public String getCreatedOn() {
        return Utils.getBookedDate(mCreatedOn);
    }

    public void setCreatedOn(String createdOn) {
        mCreatedOn = createdOn;
    }

    /**
     * Only ids are compared; message, user, room and time play no part.
     */
    @Override
    public boolean equals(Object obj) {
        // A chat with a null id is equal only to itself; otherwise two chats match only when both
        // ids are non-null and equal.
        if (obj == this) return true;
        if (mId != null) {
            Chat chat = (Chat) obj;
            return chat.getId() != null && mId.equals(chat.getId());
        }

        return false;
    }
}
