// Stand-in for LocationSettingsResponse (com.google.android.gms:play-services-location), whose
// provider needs the Google Play services app, which this host lacks: the answer of a settings
// check that passed; the app reads nothing from it.
package com.google.android.gms.location;

public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
