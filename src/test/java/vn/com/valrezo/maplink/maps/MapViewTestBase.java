/*
 * Shared Robolectric setup: start() attaches a new MapView to a started Activity, requests the map
 * and idles the main looper so the posted callback fills mapLink. Tests must call start() before
 * using the fields, and grant any permissions before it.
 */
package vn.com.valrezo.maplink.maps;

import android.app.Activity;
import android.os.Looper;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Puts a MapView on screen in an Activity, as an app does, and takes the MapLink it hands on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MapViewTestBase {
    Activity activity;
    MapView mapView;
    MapLink mapLink;

    void start() {
        activity = Robolectric.setupActivity(Activity.class);
        mapView = new MapView(activity);
        activity.setContentView(mapView);
        mapView.getMapAsync(map -> mapLink = map);
        idle();
    }

    /**
     * Runs everything posted to the main looper, including getMapAsync's callback and layout
     * passes.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
