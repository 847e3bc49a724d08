/*
 * Stand-in for Google Maps' OnMapReadyCallback (play-services-maps is not served here).
 */
package com.google.android.gms.maps;

/** Told when a map fragment's map is ready. */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
