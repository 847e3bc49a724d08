/*
 * Stand-in for MoPub's MoPubAdRenderer (the MoPub SDK is not served here).
 */
package com.mopub.nativeads;

/** Draws one kind of native ad; the stand-in never has an ad to draw. */
public interface MoPubAdRenderer {
}
