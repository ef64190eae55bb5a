// Stand-in for Places' Place (com.google.android.gms:play-services-places), which no registry here
// serves: a picked place, of which the app reads the position.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public class Place {

    private final LatLng mLatLng;

    public Place(LatLng latLng) {
        mLatLng = latLng;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }
}
