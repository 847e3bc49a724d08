/*
 * Stand-in for MoPub's ViewBinder (the MoPub SDK is not served here).
 */
package com.mopub.nativeads;

/**
 * Which layout a native ad is drawn with and which of its views show each part of the ad. No ad
 * ever loads here, so it keeps none of them.
 */
public class ViewBinder {

    private ViewBinder() {
    }

    public static final class Builder {

        public Builder(int layoutId) {
        }

        public Builder titleId(int titleId) {
            return this;
        }

        public Builder textId(int textId) {
            return this;
        }

        public Builder mainImageId(int mainImageId) {
            return this;
        }

        public Builder iconImageId(int iconImageId) {
            return this;
        }

        public Builder privacyInformationIconImageId(int privacyInformationIconImageId) {
            return this;
        }

        public Builder callToActionId(int callToActionId) {
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder();
        }
    }
}
