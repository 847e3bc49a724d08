/*
 * Stand-in for Google Maps' BitmapDescriptorFactory (play-services-maps is not served here).
 */
package com.google.android.gms.maps.model;

/** Makes marker pictures. */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
