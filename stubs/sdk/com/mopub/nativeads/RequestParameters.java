/*
 * Stand-in for MoPub's RequestParameters (the MoPub SDK is not served here).
 */
package com.mopub.nativeads;

/** What an ad request asks for: its keywords. */
public class RequestParameters {

    private final String keywords;

    private RequestParameters(String keywords) {
        this.keywords = keywords;
    }

    public static final class Builder {

        private String keywords;

        public Builder keywords(String keywords) {
            this.keywords = keywords;
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(keywords);
        }
    }
}
