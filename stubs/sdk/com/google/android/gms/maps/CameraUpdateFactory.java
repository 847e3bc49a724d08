/*
 * Stand-in for Google Maps' CameraUpdateFactory (the real play-services-maps draws through Google Play services, which this host lacks).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Makes the camera moves the app asks for. */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** The stand-in's flat map does not zoom: the move keeps the target. */
    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null);
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng);
    }
}
