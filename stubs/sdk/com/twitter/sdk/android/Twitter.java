/*
 * Stand-in for Twitter Kit's Twitter kit (com.twitter.sdk.android), which is not served here.
 */
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;

import java.util.Collection;
import java.util.Collections;

import io.fabric.sdk.android.Kit;
import io.fabric.sdk.android.KitGroup;

/**
 * The Twitter kit that apps pass to Fabric.with: it starts TwitterCore.
 */
public class Twitter extends Kit implements KitGroup {

    private final TwitterCore core = new TwitterCore();

    /** The app's keys are not needed: the stand-in asks Twitter nothing. */
    public Twitter(TwitterAuthConfig config) {
    }

    @Override
    public Collection<? extends Kit> getKits() {
        return Collections.singletonList(core);
    }

    /** The core's session manager; throws when Fabric.with has not started the kit. */
    public static SessionManager getSessionManager() {
        return TwitterCore.getInstance().getSessionManager();
    }
}
