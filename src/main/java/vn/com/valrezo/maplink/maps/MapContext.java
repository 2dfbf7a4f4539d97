/*
 * Static holder of one Context for the whole package; each new MapView overwrites it, so with
 * several map views the last one built wins, and getDensity fails with a NullPointerException
 * before any exists.
 */
package vn.com.valrezo.maplink.maps;

import android.content.Context;

/**
 * Holds the context of the map view for the classes that have none of their own. MapView fills it
 * before it creates anything else.
 */
public final class MapContext {
    private static Context context;

    private MapContext() {
    }

    static void setContext(Context context) {
        MapContext.context = context;
    }

    public static Context getContext() {
        return context;
    }

    public static float getDensity() {
        return context.getResources().getDisplayMetrics().density;
    }
}
