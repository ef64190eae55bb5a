// Stand-in for Maps' CameraUpdate (com.google.android.gms:play-services-maps; only AndroidX builds
// are served here, which the app's support fragments cannot host): where a camera move ends.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    final CameraPosition mPosition;

    CameraUpdate(CameraPosition position) {
        mPosition = position;
    }
}
