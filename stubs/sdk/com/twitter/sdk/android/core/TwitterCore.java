/*
 * Stand-in for Twitter Kit's TwitterCore (com.twitter.sdk.android.core), which is not served here.
 */
package com.twitter.sdk.android.core;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

/**
 * The kit's core: the session manager. It exists once Fabric.with has started a Twitter kit.
 */
public class TwitterCore extends Kit {

    private SessionManager sessionManager;

    /** The started core; like the kit, it throws when Fabric.with has not started Twitter. */
    public static TwitterCore getInstance() {
        TwitterCore core = Fabric.getKit(TwitterCore.class);
        if (core == null) {
            throw new IllegalStateException("Must start Twitter Kit with Fabric.with() first");
        }
        return core;
    }

    public synchronized SessionManager getSessionManager() {
        if (sessionManager == null) {
            sessionManager = new SessionManager(getContext());
        }
        return sessionManager;
    }
}
