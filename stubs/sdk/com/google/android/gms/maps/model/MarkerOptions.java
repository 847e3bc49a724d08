/*
 * Stand-in for Google Maps' MarkerOptions (the real play-services-maps draws through Google Play services, which this host lacks).
 */
package com.google.android.gms.maps.model;

/** What a new marker is made of: where it lies (the stand-in shows no title). */
public final class MarkerOptions {

    private LatLng position = new LatLng(0, 0);

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
