/*
 * Stand-in for Google Maps' BitmapDescriptorFactory (the real play-services-maps draws through Google Play services, which this host lacks).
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
