/*
 * Stand-in for Twitter Kit's TwitterAuthConfig (com.twitter.sdk.android.core), which is not served here.
 */
package com.twitter.sdk.android.core;

/**
 * The app's consumer key and secret, which the kit is started with. The stand-in asks Twitter
 * nothing, so it keeps neither.
 */
public class TwitterAuthConfig {

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
