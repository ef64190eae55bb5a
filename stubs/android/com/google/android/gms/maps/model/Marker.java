// Stand-in for Maps' Marker (com.google.android.gms:play-services-maps; only AndroidX builds are
// served here, which the app's support fragments cannot host): a marker on the map. Tests read
// its title and snippet too.
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions mOptions;

    public Marker(MarkerOptions options) {
        mOptions = options;
    }

    public LatLng getPosition() {
        return mOptions.mPosition;
    }

    public String getTitle() {
        return mOptions.mTitle;
    }

    public String getSnippet() {
        return mOptions.mSnippet;
    }
}
