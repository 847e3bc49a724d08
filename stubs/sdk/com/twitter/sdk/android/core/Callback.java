/*
 * Stand-in for Twitter Kit's Callback (com.twitter.sdk.android.core), which is not served here.
 */
package com.twitter.sdk.android.core;

/**
 * Receives the outcome of a Twitter request or sign-in, on the main thread.
 */
public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
