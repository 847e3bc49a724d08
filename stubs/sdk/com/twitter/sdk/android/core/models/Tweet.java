/*
 * Stand-in for Twitter Kit's Tweet model (com.twitter.sdk.android.core.models), which is not served here.
 */
package com.twitter.sdk.android.core.models;

/** A tweet: its id (later tweets have greater ids), its text and its author. */
public class Tweet {

    public final long id;
    public final String text;
    public final User user;

    public Tweet(long id, String text, User user) {
        this.id = id;
        this.text = text;
        this.user = user;
    }
}
