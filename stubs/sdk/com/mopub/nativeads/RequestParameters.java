/*
 * Stand-in for MoPub's RequestParameters (the MoPub SDK is not served here).
 */
package com.mopub.nativeads;

/** What an ad request asks for (its keywords); no ad server hears it, so it keeps nothing. */
public class RequestParameters {

    private RequestParameters() {
    }

    public static final class Builder {

        public Builder keywords(String keywords) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
