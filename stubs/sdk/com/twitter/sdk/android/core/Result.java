/*
 * Stand-in for Twitter Kit's Result (com.twitter.sdk.android.core), which is not served here.
 */
package com.twitter.sdk.android.core;

/**
 * What a successful Twitter request or sign-in hands its Callback.
 */
public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
