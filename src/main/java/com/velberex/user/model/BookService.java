/*
 * Plain holder of a service id, with its count and category kept as strings and set through the
 * constructor or the setters.
 */
package com.velberex.user.model;

public class BookService {

    private int mId;
    private String mServiceCount;
    private String mServiceCategory;

    public BookService(int id, String serviceCount, String serviceCategory) {
        mId = id;
        mServiceCount = serviceCount;
        mServiceCategory = serviceCategory;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getServiceCount() {
        return mServiceCount;
    }

    public void setServiceCount(String serviceCount) {
        mServiceCount = serviceCount;
    }

    public String getServiceCategory() {
        return mServiceCategory;
    }

    public void setServiceCategory(String serviceCategory) {
        mServiceCategory = serviceCategory;
    }
}
