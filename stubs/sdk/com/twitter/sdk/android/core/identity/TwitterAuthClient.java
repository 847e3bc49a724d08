/*
 * Stand-in for Twitter Kit's TwitterAuthClient (com.twitter.sdk.android.core.identity), which is not
 * served here. Twitter's sign-in service is replaced by the account named in the stand-in's settings
 * (stubs/sdk/res/values/twitter_account.xml): signing in gives a session for that account.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Signs the user in to Twitter. The answer comes later on the main thread, as the kit's does: the
 * account of the settings becomes the active session and the callback gets it; with no account
 * named there, the sign-in fails as a cancelled one does.
 */
public class TwitterAuthClient {

    private final TwitterCore core;

    public TwitterAuthClient() {
        core = TwitterCore.getInstance();
    }

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        final String userName = setting(activity, "tw__stand_in_account_name");
        final String userId = setting(activity, "tw__stand_in_account_id");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (userName.isEmpty()) {
                    callback.failure(new TwitterException("Authorization failed, request was canceled."));
                    return;
                }
                TwitterSession session = new TwitterSession(
                        new TwitterAuthToken("stand-in-token-" + userId, "stand-in-secret-" + userId),
                        Long.parseLong(userId), userName);
                core.getSessionManager().setActiveSession(session);
                callback.success(new Result<>(session));
            }
        });
    }

    /**
     * The kit reads here what its sign-in screen returned; the stand-in answers without a screen,
     * so there is nothing to read.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static String setting(Activity activity, String name) {
        Resources res = activity.getResources();
        return res.getString(res.getIdentifier(name, "string", activity.getPackageName()));
    }
}
