/*
 * Stand-in for Twitter Kit's TweetLinkClickListener (com.twitter.sdk.android.tweetui), which is not
 * served here.
 */
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.models.Tweet;

/** Told of a tap on a link (an address or a hashtag) in a tweet's text, instead of opening it. */
public interface TweetLinkClickListener {

    void onLinkClick(Tweet tweet, String url);
}
