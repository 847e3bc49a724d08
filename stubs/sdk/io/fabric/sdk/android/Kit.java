/*
 * Stand-in for Fabric's Kit (io.fabric.sdk.android), which is not served here.
 */
package io.fabric.sdk.android;

import android.content.Context;

/**
 * A library started through Fabric.with; it gets the application's context then.
 */
public abstract class Kit {

    private Context context;

    void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
