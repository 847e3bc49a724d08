/*
 * Stand-in for Google Maps' UiSettings (the real play-services-maps draws through Google Play services, which this host lacks).
 */
package com.google.android.gms.maps;

/** The map's controls; the stand-in draws none, so a setting changes nothing. */
public final class UiSettings {

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
