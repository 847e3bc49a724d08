/*
 * Stand-in for MoPub's MoPubStaticNativeAdRenderer (the MoPub SDK is not served here).
 */
package com.mopub.nativeads;

/** The renderer of static native ads, laid out by its ViewBinder. */
public class MoPubStaticNativeAdRenderer implements MoPubAdRenderer {

    private final ViewBinder viewBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}
