/*
 * Stand-in for Google Maps' LatLng (the real play-services-maps draws through Google Play services, which this host lacks).
 */
package com.google.android.gms.maps.model;

/** A point on the earth, in degrees. */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
