// Stand-in for Maps' BitmapDescriptorFactory (com.google.android.gms:play-services-maps; only
// AndroidX builds are served here, which the app's support fragments cannot host).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
