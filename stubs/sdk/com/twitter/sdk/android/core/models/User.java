/*
 * Stand-in for Twitter Kit's User model (com.twitter.sdk.android.core.models), which is not served here.
 */
package com.twitter.sdk.android.core.models;

/** A Twitter account, as a tweet names its author. */
public class User {

    public final long id;
    public final String name;
    public final String screenName;

    public User(long id, String name, String screenName) {
        this.id = id;
        this.name = name;
        this.screenName = screenName;
    }
}
