// Stand-in for Places' PlacePicker (com.google.android.gms:play-services-places), which no
// registry here serves: IntentBuilder builds the intent that asks for a place (action
// ACTION_PICK_PLACE). Whatever answers it returns the place as the EXTRA_LATITUDE and
// EXTRA_LONGITUDE double extras of the result intent.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public class PlacePicker {

    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    public static final String EXTRA_LATITUDE = "latitude";
    public static final String EXTRA_LONGITUDE = "longitude";

    public static class IntentBuilder {

        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(ACTION_PICK_PLACE);
        }
    }
}
