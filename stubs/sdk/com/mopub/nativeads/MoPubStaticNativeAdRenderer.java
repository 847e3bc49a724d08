/*
 * Stand-in for MoPub's MoPubStaticNativeAdRenderer (the MoPub SDK is not served here).
 */
package com.mopub.nativeads;

/** The renderer of static native ads, laid out by its ViewBinder; with no ad to draw it keeps nothing. */
public class MoPubStaticNativeAdRenderer implements MoPubAdRenderer {

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
    }
}
