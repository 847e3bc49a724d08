/*
 * Stand-in for Google Maps' BitmapDescriptor (the real play-services-maps draws through Google Play services, which this host lacks).
 */
package com.google.android.gms.maps.model;

/** A marker's picture: a drawable resource of the app. */
public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
