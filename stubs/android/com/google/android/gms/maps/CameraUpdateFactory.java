// Stand-in for Maps' CameraUpdateFactory (com.google.android.gms:play-services-maps; only AndroidX
// builds are served here, which the app's support fragments cannot host).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(new CameraPosition(latLng, zoom));
    }
}
