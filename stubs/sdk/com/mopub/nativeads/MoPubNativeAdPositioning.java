/*
 * Stand-in for MoPub's MoPubNativeAdPositioning (the MoPub SDK is not served here).
 */
package com.mopub.nativeads;

/** Where ads go in a list; with server positioning the ad server would say. */
public final class MoPubNativeAdPositioning {

    private MoPubNativeAdPositioning() {
    }

    /** Positions that the ad server gives. */
    public static class MoPubServerPositioning {

        MoPubServerPositioning() {
        }
    }

    public static MoPubServerPositioning serverPositioning() {
        return new MoPubServerPositioning();
    }
}
