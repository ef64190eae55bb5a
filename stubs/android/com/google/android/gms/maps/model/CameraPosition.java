// Stand-in for Maps' CameraPosition (com.google.android.gms:play-services-maps; only AndroidX
// builds are served here, which the app's support fragments cannot host): the camera's target and
// zoom.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
