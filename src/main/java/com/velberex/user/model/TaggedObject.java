package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

/**
 * The object a booking is tagged with, holding the booked service.
 */
public class TaggedObject {

    @SerializedName("tagged_service")
    private TaggedService mTaggedService;

    public TaggedService getTaggedService() {
        return mTaggedService;
    }
}
