/*
 * Builds the whole map in its constructor: MapContext is filled first, then MapNative, a full-size
 * FrameLayout for marker views, MyLocationLayer added after it so it is drawn above, and the
 * MapLink that wires them together. MapNative serves as the touch handler's scale, double-tap and
 * pan responder, and its camera-changing notifications make MarkerViewManager move the views. Size
 * changes go to MapNative, and getMapAsync hands over the MapLink through a posted Runnable.
 */
package vn.com.valrezo.maplink.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import vn.com.valrezo.maplink.annotations.MarkerViewManager;

/**
 * The view that shows the map: it creates the renderer, the marker views' group with their manager,
 * the my-location layer on top and the MapLink that getMapAsync hands on.
 */
public class MapView extends FrameLayout {
    /**
     * Package-visible; tests in this package read its drawn and zoom fields.
     */
    final MapNative mapNative;
    private final MapLink mapLink;
    private final MapTouchHandler mapTouchHandler;

    public MapView(@NonNull Context context) {
        this(context, null);
    }

    public MapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // First: the icon factory and the my-location layer read the context from here.
        MapContext.setContext(context);
        mapNative = new MapNative();
        FrameLayout markerViewGroup = new FrameLayout(context);
        // Child 0, covering the whole map area so views can stand at any projected point.
        addView(markerViewGroup, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        final MarkerViewManager markerViewManager = new MarkerViewManager(markerViewGroup, new MLProjection(mapNative));
        MyLocationLayer myLocationLayer = new MyLocationLayer(context);
        // Child 1, above the marker views; the tests reach the my-location button as this layer's
        // first child.
        addView(myLocationLayer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        myLocationLayer.setMapNative(mapNative);
        mapLink = new MapLink(mapNative, markerViewManager, new TileAreaManager(mapNative),
                myLocationLayer.getMyLocationLayerDelegate());
        // MapNative implements all three responder interfaces, so gestures go straight to the
        // renderer's camera.
        mapTouchHandler = new MapTouchHandler(context, mapNative, mapNative, mapNative);
        mapNative.setOnMapChangedListener(new OnMapChangedListener() {
            @Override
            public void onMapChanged(int change) {
                // Only this change value repositions the views; that is how view markers follow
                // drags and pinches in MyLocationAndGesturesTest.
                if (change == CAMERA_IS_CHANGING) {
                    markerViewManager.update();
                }
            }
        });
    }

    /**
     * Calls back on the main thread once the map is ready, never before this returns.
     */
    public void getMapAsync(@NonNull final OnMapReadyCallback callback) {
        // A view queues posts until it is attached, so the callback runs on a later main-looper
        // pass once the view is on screen.
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mapLink);
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The renderer's viewport must match the view: the tests expect the flown-to fix at w/2,
        // h/2.
        mapNative.setSize(w, h);
    }

    /**
     * The suppression covers overriding onTouchEvent without calling performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mapTouchHandler.onTouchEvent(event);
    }
}
