/*
 * Stand-in for Google Maps' BitmapDescriptor (play-services-maps is not served here).
 */
package com.google.android.gms.maps.model;

/** A marker's picture: a drawable resource of the app. */
public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
