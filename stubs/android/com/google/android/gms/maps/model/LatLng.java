// Stand-in for Maps' LatLng (com.google.android.gms:play-services-maps; only AndroidX builds are
// served here, which the app's support fragments cannot host): a latitude and a longitude.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
