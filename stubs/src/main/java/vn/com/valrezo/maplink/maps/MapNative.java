/*
 * Stand-in for MapLink's native map renderer, which is not rebuilt here. It draws nothing: it keeps
 * the camera (centre and zoom), the view's size and a copy of what it would draw for each marker,
 * polyline and tile area, gives each an id, and logs one line per call (tag MapNative).
 */
package vn.com.valrezo.maplink.maps;

import android.graphics.Point;
import android.support.v4.util.LongSparseArray;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import vn.com.valrezo.maplink.annotations.Annotation;
import vn.com.valrezo.maplink.annotations.MLMarker;
import vn.com.valrezo.maplink.annotations.MLPolyline;

/**
 * Touch gestures and flyTo move only the stored camera: a pan shifts the centre by the drag
 * divided by 256 times 2 to the zoom, a fling pans by its velocity times a quarter second, and a
 * pinch or double tap changes zoom by the base-2 log of the scale ratio or by one, keeping the
 * touched point fixed. Every camera change logs the centre back in degrees and, if a listener is
 * set, reports CAMERA_IS_CHANGING. Add calls take ids from one counter shared by all three kinds,
 * update calls overwrite the entry under the object's current id, and remove calls drop it.
 */
class MapNative implements OnMapTouchListener {
    private static final String TAG = "MapNative";
    private static final double TILE_SIZE = 256;
    /** A fling carries the pan on at its velocity for this long. */
    private static final float FLING_SECONDS = 0.25f;

    /** What would be drawn, by id; a tile area's entry holds nothing more. */
    final LongSparseArray<Drawn> drawn = new LongSparseArray<>();
    private long nextId;
    /** The camera's centre in Web Mercator units, 0 to 1 across the world from the north-west. */
    double centerX = 0.5, centerY = 0.5, zoom;
    private int width, height;
    private OnMapChangedListener onMapChangedListener;

    void setOnMapChangedListener(OnMapChangedListener onMapChangedListener) {
        this.onMapChangedListener = onMapChangedListener;
    }

    void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        cameraChanged("setSize " + width + "x" + height);
    }

    void addMarker(MLMarker marker) {
        marker.setId(nextId++);
        draw("addMarker", marker, new Drawn(marker));
    }

    void updateMarker(MLMarker marker) {
        draw("updateMarker", marker, new Drawn(marker));
    }

    void removeMarker(long id) {
        remove("removeMarker", id);
    }

    void addPolyline(MLPolyline polyline) {
        polyline.setId(nextId++);
        draw("addPolyline", polyline, new Drawn(polyline));
    }

    void updatePolyline(MLPolyline polyline) {
        draw("updatePolyline", polyline, new Drawn(polyline));
    }

    void removePolyline(long id) {
        remove("removePolyline", id);
    }

    void addTileArea(MLTileArea tileArea) {
        tileArea.setId(nextId++);
        draw("addTileArea", tileArea, new Drawn());
    }

    void updateTileArea(MLTileArea tileArea) {
        draw("updateTileArea", tileArea, new Drawn());
    }

    void removeTileArea(long id) {
        remove("removeTileArea", id);
    }

    void flyTo(double latitude, double longitude, double zoom) {
        centerX = worldX(longitude);
        centerY = worldY(latitude);
        this.zoom = zoom;
        cameraChanged("flyTo " + latitude + "," + longitude + " zoom " + zoom);
    }

    Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round((worldX(latLng.longitude) - centerX) * scale() + width / 2.0),
                (int) Math.round((worldY(latLng.latitude) - centerY) * scale() + height / 2.0));
    }

    @Override
    public boolean onScale(float x, float y, float scale, float last_scale) {
        zoomAbout(x, y, Math.log(scale / last_scale) / Math.log(2));
        cameraChanged("onScale " + x + "," + y + " " + last_scale + " to " + scale);
        return true;
    }

    @Override
    public boolean onDoubleTap(float x, float y) {
        zoomAbout(x, y, 1);
        cameraChanged("onDoubleTap " + x + "," + y);
        return true;
    }

    @Override
    public boolean onPan(float start_x, float start_y, float end_x, float end_y) {
        panBy(end_x - start_x, end_y - start_y);
        cameraChanged("onPan " + start_x + "," + start_y + " to " + end_x + "," + end_y);
        return true;
    }

    @Override
    public boolean onFling(float start_x, float start_y, float velocityX, float velocityY) {
        panBy(velocityX * FLING_SECONDS, velocityY * FLING_SECONDS);
        cameraChanged("onFling " + start_x + "," + start_y + " at " + velocityX + "," + velocityY);
        return true;
    }

    private void draw(String call, Annotation annotation, Drawn copy) {
        drawn.put(annotation.getId(), copy);
        Log.d(TAG, call + " " + annotation.getId() + copy);
    }

    private void remove(String call, long id) {
        drawn.remove(id);
        Log.d(TAG, call + " " + id);
    }

    private double scale() {
        return TILE_SIZE * Math.pow(2, zoom);
    }

    private void panBy(double dx, double dy) {
        centerX -= dx / scale();
        centerY -= dy / scale();
    }

    /** Keeps the world point under (x, y) there. */
    private void zoomAbout(float x, float y, double levels) {
        double fromCenterX = x - width / 2.0, fromCenterY = y - height / 2.0, before = scale();
        zoom += levels;
        centerX += fromCenterX / before - fromCenterX / scale();
        centerY += fromCenterY / before - fromCenterY / scale();
    }

    private void cameraChanged(String call) {
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * centerY))));
        Log.d(TAG, call + ": camera " + latitude + "," + (centerX * 360 - 180) + " zoom " + zoom);
        if (onMapChangedListener != null) {
            onMapChangedListener.onMapChanged(OnMapChangedListener.CAMERA_IS_CHANGING);
        }
    }

    private static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /** A copy of what is drawn for one marker or polyline. */
    static final class Drawn {
        LatLng position;
        double anchorU, anchorV;
        int iconWidth, iconHeight;
        int[] pixels;
        List<LatLng> points;
        String color;
        float alpha, width;
        boolean closed, visible;

        Drawn() {
        }

        Drawn(MLMarker marker) {
            position = marker.getPosition();
            anchorU = marker.getAnchorU();
            anchorV = marker.getAnchorV();
            visible = marker.isVisible();
            iconWidth = marker.getIcon().getWidth();
            iconHeight = marker.getIcon().getHeight();
            pixels = marker.getIcon().getData();
        }

        Drawn(MLPolyline polyline) {
            points = new ArrayList<>(polyline.getPoints());
            color = polyline.getColor();
            alpha = polyline.getAlpha();
            width = polyline.getWidth();
            closed = polyline.isClosed();
            visible = polyline.isVisible();
        }

        @Override
        public String toString() {
            if (points != null) {
                return " points " + points + " color " + color + " alpha " + alpha + " width " + width
                        + " closed " + closed + " visible " + visible;
            }
            return position == null ? "" : " at " + position + " anchor " + anchorU + "," + anchorV
                    + " visible " + visible + " icon " + iconWidth + "x" + iconHeight;
        }
    }
}
