/*
 * Stand-in for Twitter Kit's Timeline (com.twitter.sdk.android.tweetui), which is not served here.
 */
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.Callback;

/** A source of items (tweets) for a timeline list, newest first. */
public interface Timeline<T> {

    /** Loads the items into the callback. */
    void next(Callback<TimelineResult<T>> cb);
}
