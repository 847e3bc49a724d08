/*
 * Stand-in for Fabric's KitGroup (io.fabric.sdk.android), which is not served here.
 */
package io.fabric.sdk.android;

import java.util.Collection;

/**
 * A kit made of other kits (Twitter holds TwitterCore); Fabric.with starts each of them.
 */
public interface KitGroup {

    Collection<? extends Kit> getKits();
}
