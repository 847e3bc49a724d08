/*
 * Stand-in for Twitter Kit's TimelineResult (com.twitter.sdk.android.tweetui), which is not served here.
 */
package com.twitter.sdk.android.tweetui;

import java.util.List;

/** One load of a timeline: its items, newest first. */
public class TimelineResult<T> {

    public final List<T> items;

    public TimelineResult(List<T> items) {
        this.items = items;
    }
}
