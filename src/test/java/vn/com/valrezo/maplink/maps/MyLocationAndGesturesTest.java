/*
 * Drives the my-location layer through Robolectric's LocationManager and permission shadows, and
 * the gesture path through synthetic MotionEvents dispatched to the MapView. It checks the
 * my-location marker (the renderer's id 0), the button's fly-to at zoom 17 and its listener veto,
 * the start and stop of location updates on attach, detach and disable, and the camera and
 * view-marker results of drag, pinch, double tap and fling.
 */
package vn.com.valrezo.maplink.maps;

import android.Manifest;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import vn.com.valrezo.maplink.annotations.MLMarkerOptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyLocationAndGesturesTest extends MapViewTestBase {
    /** The my-location marker is the first thing that the map view gives the renderer. */
    private static final long MY_LOCATION_MARKER_ID = 0;

    private ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Idles after simulating so the layer's listener has handled the fix before the caller
     * asserts.
     */
    private Location simulateFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locationManager().simulateLocation(fix);
        idle();
        return fix;
    }

    /**
     * Child 1 of MapView is MyLocationLayer, and its child 0 is the button.
     */
    private void clickMyLocationButton() {
        ((ViewGroup) mapView.getChildAt(1)).getChildAt(0).performClick();
        idle();
    }

    @Test
    public void myLocationButtonFliesToTheFixAtZoom17() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start();
        // The fix comes before enabling, and the marker still shows it right after
        // setMyLocationEnabled.
        simulateFix(21.03, 105.85);
        mapLink.setMyLocationEnabled(true);
        MapNative.Drawn marker = mapView.mapNative.drawn.get(MY_LOCATION_MARKER_ID);
        assertTrue(marker.visible);
        assertEquals(21.03, marker.position.latitude, 0);
        assertEquals(105.85, marker.position.longitude, 0);

        // Returning true handles the click, so zoom stays at its start value 0.
        mapLink.setOnMyLocationButtonClickListener(() -> true);
        clickMyLocationButton();
        assertEquals(0, mapView.mapNative.zoom, 0);
        // Returning false lets the layer fly: zoom 17 with the fix at the view centre.
        mapLink.setOnMyLocationButtonClickListener(() -> false);
        clickMyLocationButton();
        assertEquals(17, mapView.mapNative.zoom, 0);
        Point fix = mapView.mapNative.toScreenLocation(new LatLng(21.03, 105.85));
        assertEquals(new Point(mapView.getWidth() / 2, mapView.getHeight() / 2), fix);

        // Taking the map off screen stops the updates; putting it back starts them again.
        activity.setContentView(new View(activity));
        assertTrue(locationManager().getLocationUpdateListeners().isEmpty());
        activity.setContentView(mapView);
        assertFalse(locationManager().getLocationUpdateListeners().isEmpty());

        // Disabling hides marker id 0 and removes the location listener as well.
        mapLink.setMyLocationEnabled(false);
        assertFalse(mapLink.isMyLocationEnabled());
        assertFalse(mapView.mapNative.drawn.get(MY_LOCATION_MARKER_ID).visible);
        assertTrue(locationManager().getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withoutThePermissionEnablingAsksForItAndStartsNoTracking() {
        // No permission is granted here, so enabling only records a permission request.
        start();
        mapLink.setMyLocationEnabled(true);
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(locationManager().getLocationUpdateListeners().isEmpty());
        assertFalse(mapView.mapNative.drawn.get(MY_LOCATION_MARKER_ID).visible);
        // The button flag does not depend on the permission and reads back false.
        mapLink.setMyLocationButtonEnabled(false);
        assertFalse(mapLink.isMyLocationButtonEnabled());
    }

    @Test
    public void dragMovesTheCameraAndTheViewMarkers() {
        start();
        View label = new TextView(activity);
        // No position is set; only how far the view moves is checked.
        mapLink.addMarker(new MLMarkerOptions().iconView(label));
        idle();
        float x = label.getX(), y = label.getY();
        long time = SystemClock.uptimeMillis();
        // 100,100 to 150,120 to 200,150 pans by 100,50; the last MOVE repeats the point 2.85 s
        // later so the velocity at release is near zero and no fling adds movement.
        touch(time, MotionEvent.ACTION_DOWN, 100, 100);
        touch(time + 50, MotionEvent.ACTION_MOVE, 150, 120);
        touch(time + 100, MotionEvent.ACTION_MOVE, 200, 150);
        touch(time + 2950, MotionEvent.ACTION_MOVE, 200, 150);
        touch(time + 3000, MotionEvent.ACTION_UP, 200, 150);
        // The view marker follows the pan one to one in pixels, within half a pixel.
        assertEquals(x + 100, label.getX(), 0.5);
        assertEquals(y + 50, label.getY(), 0.5);
    }

    @Test
    public void pinchDoubleTapAndFlingMoveTheCameraAboutTheirPoint() {
        start();
        int centerX = mapView.getWidth() / 2, centerY = mapView.getHeight() / 2;
        long time = SystemClock.uptimeMillis();
        // The pinch begins once the fingers pass the slop at 480 px apart; 720, then 960 about the
        // centre make log2(960 / 480) = one level.
        touch(time, MotionEvent.ACTION_DOWN, centerX - 200, centerY);
        // Second pointer down, with both fingers at the centre plus and minus half of the 400 px
        // span.
        pinch(time, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400);
        pinch(time + 50, MotionEvent.ACTION_MOVE, 480);
        pinch(time + 100, MotionEvent.ACTION_MOVE, 720);
        pinch(time + 150, MotionEvent.ACTION_MOVE, 960);
        pinch(time + 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 960);
        // The last finger lifts where pointer 0 stood at span 960.
        touch(time + 200, MotionEvent.ACTION_UP, centerX - 480, centerY);
        // Zoom 1 = log2(960 / 480); the pinch focus was the centre, so (0,0) is still there.
        assertEquals(1, mapView.mapNative.zoom, 0.001);
        assertEquals(new Point(centerX, centerY), mapView.mapNative.toScreenLocation(new LatLng(0, 0)));

        // A double tap zooms in one level and keeps the point under it: the centre moves away twice as far.
        time += 1000;
        // Two taps 100 ms apart at the centre plus (50, 20); GestureDetector reports the double
        // tap on the second down.
        for (long tap : new long[]{time, time + 100}) {
            touch(tap, MotionEvent.ACTION_DOWN, centerX + 50, centerY + 20);
            touch(tap + 10, MotionEvent.ACTION_UP, centerX + 50, centerY + 20);
        }
        assertEquals(2, mapView.mapNative.zoom, 0.001);
        // (0,0) lies -50,-20 from the tap; doubling makes that -100,-40, so it ends at the centre
        // minus (50, 20).
        assertEquals(new Point(centerX - 50, centerY - 20), mapView.mapNative.toScreenLocation(new LatLng(0, 0)));

        // A fast swipe goes on past the finger.
        time += 1000;
        // 100 px in 20 ms is fast enough to fling; (0,0) must pass centre - 50 + 100, which the
        // drag alone would reach.
        touch(time, MotionEvent.ACTION_DOWN, 100, 100);
        touch(time + 10, MotionEvent.ACTION_MOVE, 150, 100);
        touch(time + 20, MotionEvent.ACTION_MOVE, 200, 100);
        touch(time + 20, MotionEvent.ACTION_UP, 200, 100);
        assertTrue(mapView.mapNative.toScreenLocation(new LatLng(0, 0)).x > centerX - 50 + 100);
    }

    /**
     * Builds a two-pointer event with the fingers span px apart about the view centre; action may
     * carry a pointer index.
     */
    private void pinch(long time, int action, int span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = mapView.getWidth() / 2f + (i == 0 ? -span : span) / 2f;
            coords[i].y = mapView.getHeight() / 2f;
        }
        mapView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Single-pointer event at x,y with down time and event time both set to time.
     */
    private void touch(long time, int action, float x, float y) {
        mapView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }
}
