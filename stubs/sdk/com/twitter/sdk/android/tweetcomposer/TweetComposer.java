/*
 * Stand-in for Twitter Kit's TweetComposer kit (com.twitter.sdk.android.tweetcomposer), which is not
 * served here.
 */
package com.twitter.sdk.android.tweetcomposer;

import io.fabric.sdk.android.Kit;

/**
 * The tweet composer kit, started through Fabric.with.
 */
public class TweetComposer extends Kit {
}
