/*
 * Feeds every touch event first to a ScaleGestureDetector and then to a GestureDetector, and turns
 * their callbacks into calls on the three responder interfaces; MapView passes MapNative for all
 * three. The scale detector runs first so that, within the same event, the scroll path can already
 * see that a pinch is in progress and drop the pan. The only state kept is the running product of
 * scale factors, restarted at 1 by every pinch.
 */
package vn.com.valrezo.maplink.maps;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns the map view's touch events into pan, fling, double-tap and pinch calls on its responders.
 */
class MapTouchHandler {

    interface ScaleResponder {
        /**
         * scale is the pinch's scale since it began, last_scale the one of the call before.
         */
        boolean onScale(float x, float y, float scale, float last_scale);
    }

    interface DoubleTapResponder {
        boolean onDoubleTap(float x, float y);
    }

    interface PanResponder {
        boolean onPan(float start_x, float start_y, float end_x, float end_y);

        boolean onFling(float start_x, float start_y, float velocityX, float velocityY);
    }

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;
    /**
     * Product of the detector's factors since onScaleBegin; spans 480, 720, 960 give factors 1.5
     * and 1.333, so scale goes 1.5 then 2.0.
     */
    private float scale;

    MapTouchHandler(@NonNull Context context, @NonNull final ScaleResponder scaleResponder,
                    @NonNull final DoubleTapResponder doubleTapResponder, @NonNull final PanResponder panResponder) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // A move from 150,120 to 200,150 arrives as distances -50,-30 and becomes onPan(150,
            // 120, 200, 150); pans are dropped while a pinch is in progress so two fingers do not
            // also drag the map.
            @Override
            public boolean onScroll(MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
                // The scroll's distances run from the current point back to the previous one.
                return !scaleGestureDetector.isInProgress()
                        && panResponder.onPan(e2.getX() + distanceX, e2.getY() + distanceY, e2.getX(), e2.getY());
            }

            // Reports the release point and the detector's velocities in pixels per second; unlike
            // onScroll it is not blocked during a pinch.
            @Override
            public boolean onFling(MotionEvent e1, @NonNull MotionEvent e2, float velocityX, float velocityY) {
                return panResponder.onFling(e2.getX(), e2.getY(), velocityX, velocityY);
            }

            // GestureDetector calls this on the second tap's down event, with that event's
            // position.
            @Override
            public boolean onDoubleTap(@NonNull MotionEvent e) {
                return doubleTapResponder.onDoubleTap(e.getX(), e.getY());
            }
        });
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(@NonNull ScaleGestureDetector detector) {
                // Restarting at 1 makes the reported scale relative to this pinch only, never to
                // earlier ones.
                scale = 1f;
                return true;
            }

            @Override
            public boolean onScale(@NonNull ScaleGestureDetector detector) {
                // For the spans 480, 720, 960 the responder gets (1.5, 1) and then (2.0, 1.5), so
                // it can apply either the step scale / last_scale or the total.
                float lastScale = scale;
                scale *= detector.getScaleFactor();
                return scaleResponder.onScale(detector.getFocusX(), detector.getFocusY(), scale, lastScale);
            }
        });
    }

    /**
     * Always returns true, ACTION_DOWN included, so the view keeps getting the rest of the
     * gesture; the detectors' and responders' results are not used here.
     */
    boolean onTouchEvent(@NonNull MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
