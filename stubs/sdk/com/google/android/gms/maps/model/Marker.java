/*
 * Stand-in for Google Maps' Marker (the real play-services-maps draws through Google Play services, which this host lacks).
 */
package com.google.android.gms.maps.model;

import android.widget.ImageView;

/**
 * A marker on the stand-in map: an ImageView of the map's view, placed by its position, showing
 * its icon; tapping that view is tapping the marker.
 */
public final class Marker {

    private final String id;
    private final LatLng position;
    private final ImageView view;

    /** Made by GoogleMap.addMarker, with the view that shows it. */
    public Marker(String id, LatLng position, ImageView view) {
        this.id = id;
        this.position = position;
        this.view = view;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
        view.setImageResource(icon.resourceId);
    }
}
