/*
 * Stand-in for Twitter Kit's SessionManager (com.twitter.sdk.android.core), which is not served here.
 */
package com.twitter.sdk.android.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the active Twitter session in the app's preferences, as the kit does, so that it outlives
 * the process until it is cleared.
 */
public class SessionManager {

    private static final String PREFS_NAME = "com.twitter.sdk.android:session_store";

    private final SharedPreferences store;

    SessionManager(Context context) {
        store = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The signed-in session, or null when there is none. */
    public TwitterSession getActiveSession() {
        if (!store.contains("userId")) {
            return null;
        }
        return new TwitterSession(new TwitterAuthToken(store.getString("token", ""), store.getString("secret", "")),
                store.getLong("userId", 0), store.getString("userName", ""));
    }

    public void setActiveSession(TwitterSession session) {
        store.edit()
                .putLong("userId", session.getUserId())
                .putString("userName", session.getUserName())
                .putString("token", session.getAuthToken().token)
                .putString("secret", session.getAuthToken().secret)
                .apply();
    }

    public void clearActiveSession() {
        store.edit().clear().apply();
    }
}
