/*
 * Stand-in for Twitter Kit's TwitterAuthToken (com.twitter.sdk.android.core), which is not served here.
 */
package com.twitter.sdk.android.core;

/**
 * The OAuth token and secret a sign-in gives the app.
 */
public class TwitterAuthToken {

    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
