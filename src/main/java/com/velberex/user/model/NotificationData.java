/*
 * One page of notifications, shaped like AdResult: a count, a next_url link and a results list of
 * Notification objects, all filled by Gson.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationData {

    /**
     * Read from the JSON, not computed from the list, so it need not match the list size.
     */
    @SerializedName("count")
    private int mCount;
    @SerializedName("next_url")
    private String mNextUrl;
    @SerializedName("results")
    private List<Notification> mNotificationList;

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public String getNextUrl() {
        return mNextUrl;
    }

    public void setNextUrl(String nextUrl) {
        mNextUrl = nextUrl;
    }

    public List<Notification> getNotificationList() {
        return mNotificationList;
    }

    public void setNotificationList(List<Notification> notificationList) {
        mNotificationList = notificationList;
    }
}
