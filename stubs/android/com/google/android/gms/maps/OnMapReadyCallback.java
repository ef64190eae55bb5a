// Stand-in for Maps' OnMapReadyCallback (com.google.android.gms:play-services-maps; only AndroidX
// builds are served here, which the app's support fragments cannot host).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
