/*
 * Stand-in for Google Maps' CameraUpdate (the real play-services-maps draws through Google Play services, which this host lacks).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move made by CameraUpdateFactory: a new target, or null when it keeps the target. */
public final class CameraUpdate {

    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
