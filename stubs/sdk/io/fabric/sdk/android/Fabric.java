/*
 * Stand-in for Fabric (io.fabric.sdk.android), which is not served here.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the kits once per application, as Fabric does: the first call to with() keeps its kits (and
 * those of each KitGroup) with the application's context; later calls of that application change
 * nothing.
 */
public class Fabric {

    private static Context application;
    private static List<Kit> kits;

    public static synchronized void with(Context context, Kit... newKits) {
        if (application == context.getApplicationContext()) {
            return;
        }
        application = context.getApplicationContext();
        kits = new ArrayList<>();
        for (Kit kit : newKits) {
            add(application, kit);
        }
    }

    private static void add(Context context, Kit kit) {
        kit.setContext(context);
        kits.add(kit);
        if (kit instanceof KitGroup) {
            for (Kit member : ((KitGroup) kit).getKits()) {
                add(context, member);
            }
        }
    }

    /** The started kit of that class, or null when Fabric has not started one. */
    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        if (kits != null) {
            for (Kit kit : kits) {
                if (type.isInstance(kit)) {
                    return type.cast(kit);
                }
            }
        }
        return null;
    }
}
