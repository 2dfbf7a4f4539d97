/*
 * Runs ExampleActivity end to end under Robolectric with no assertions: grant fine location, start
 * the activity and idle so onMapReady runs, simulate a GPS fix, click the my-location button, then
 * print the label's screen position. Log output is sent to stdout so it shows next to the printed
 * line.
 */
package vn.com.valrezo.maplink.example;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example under Robolectric and prints what the renderer stand-in is given.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExampleTest {

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        // Granted before setup, since onMapReady enables my-location and without it the layer
        // would only request the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ExampleActivity activity = Robolectric.setupActivity(ExampleActivity.class);
        // Runs the Runnable posted by getMapAsync, so the annotations exist after this.
        shadowOf(Looper.getMainLooper()).idle();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(21.0286);
        fix.setLongitude(105.8530);
        // Android treats a Location without both the wall-clock time and elapsed-realtime nanos as
        // incomplete, so both are filled in.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Delivers the simulated fix to the layer's listener.
        shadowOf(Looper.getMainLooper()).idle();

        // The my-location button: the first child of the layer above the marker views.
        ((ViewGroup) activity.mapView.getChildAt(1)).getChildAt(0).performClick();
        // Lets the work posted by the click run before the label's position is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("View marker \"" + activity.label.getText() + "\" stands at "
                + activity.label.getX() + "," + activity.label.getY() + " on screen");
    }
}
