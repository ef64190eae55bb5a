// Stand-in for Places' PlaceAutocomplete (com.google.android.gms:play-services-places), which no
// registry here serves: getPlace reads the place from a result intent's PlacePicker extras, or
// gives null when they are missing.
package com.google.android.gms.location.places.ui;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlaceAutocomplete {

    public static Place getPlace(Context context, Intent intent) {
        if (!intent.hasExtra(PlacePicker.EXTRA_LATITUDE) || !intent.hasExtra(PlacePicker.EXTRA_LONGITUDE))
            return null;
        return new Place(new LatLng(intent.getDoubleExtra(PlacePicker.EXTRA_LATITUDE, 0),
                intent.getDoubleExtra(PlacePicker.EXTRA_LONGITUDE, 0)));
    }
}
