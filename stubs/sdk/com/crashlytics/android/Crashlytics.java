/*
 * Stand-in for Crashlytics (com.crashlytics.android), which is not served here. Crash reports have
 * nowhere to go, so the kit only joins Fabric.with.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * The crash reporting kit.
 */
public class Crashlytics extends Kit {
}
