/*
 * Stand-in for Google Maps' CameraUpdate (the real play-services-maps draws through Google Play services, which this host lacks).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move made by CameraUpdateFactory: a new zoom or a new target (null when it keeps that part). */
public final class CameraUpdate {

    final Float zoom;
    final LatLng target;

    CameraUpdate(Float zoom, LatLng target) {
        this.zoom = zoom;
        this.target = target;
    }
}
