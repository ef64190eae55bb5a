// Stand-in for LocationServices (com.google.android.gms:play-services-location), whose fused
// provider needs the Google Play services app, which this host lacks: the clients it hands out
// answer from Android's LocationManager.
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
