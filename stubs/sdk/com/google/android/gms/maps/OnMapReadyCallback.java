/*
 * Stand-in for Google Maps' OnMapReadyCallback (the real play-services-maps draws through Google Play services, which this host lacks).
 */
package com.google.android.gms.maps;

/** Told when a map fragment's map is ready. */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
