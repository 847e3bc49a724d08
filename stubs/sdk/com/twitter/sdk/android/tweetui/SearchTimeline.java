/*
 * Stand-in for Twitter Kit's SearchTimeline (com.twitter.sdk.android.tweetui), which is not served here.
 * Twitter's search is replaced by the stand-in's local tweets (LocalTweets).
 */
package com.twitter.sdk.android.tweetui;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.models.Tweet;

/**
 * The tweets that match a search query, newest first. The answer comes later on the main thread,
 * as the kit's does.
 */
public class SearchTimeline implements Timeline<Tweet> {

    private final String query;

    SearchTimeline(String query) {
        this.query = query;
    }

    @Override
    public void next(final Callback<TimelineResult<Tweet>> cb) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cb.success(new Result<>(new TimelineResult<>(LocalTweets.search(TwitterCore.getInstance().getContext(), query))));
            }
        });
    }

    public static class Builder {

        private String query;

        public Builder query(String query) {
            this.query = query;
            return this;
        }

        public SearchTimeline build() {
            return new SearchTimeline(query);
        }
    }
}
