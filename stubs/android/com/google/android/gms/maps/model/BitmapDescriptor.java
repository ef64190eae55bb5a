// Stand-in for Maps' BitmapDescriptor (com.google.android.gms:play-services-maps; only AndroidX
// builds are served here, which the app's support fragments cannot host): the drawable resource of
// a marker icon.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }
}
