/*
 * A map polyline that takes its points and style from MLPolylineOptions. After each setter it asks
 * the MapLink it is attached to to redraw it. While getMapLink returns null, a change is only
 * stored. Width is kept already multiplied by the screen density, and alpha is kept within 0 to 1.
 */
package vn.com.valrezo.maplink.annotations;

import android.support.annotation.NonNull;
import android.support.v4.math.MathUtils;

import java.util.List;

import vn.com.valrezo.maplink.maps.LatLng;
import vn.com.valrezo.maplink.maps.MapContext;
import vn.com.valrezo.maplink.maps.MapLink;

public final class MLPolyline extends Annotation {
    private List<LatLng> points;
    private String color;
    private float alpha;
    private float width;
    private boolean visible, closed;

    public MLPolyline(@NonNull MLPolylineOptions options) {
        // The options' list is held by reference, so a later add on those options also changes
        // this polyline's points.
        points = options.getPoints();
        color = options.getColor();
        alpha = options.getAlpha();
        width = options.getWidth();
        visible = options.isVisible();
        closed = options.isClosed();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public String getColor() {
        return color;
    }

    public float getAlpha() {
        return alpha;
    }

    public float getWidth() {
        return width;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setWidth(float width) {
        if (width <= 0) {
            throw new IllegalArgumentException("Width must be greater than 0");
        }
        // The width argument is multiplied by MapContext.getDensity, so 4 at density 2 stores 8.
        // The constructor copies the options' width as it is, because the options already scaled
        // it.
        this.width = width * MapContext.getDensity();
        updatePolyline();
    }

    /**
     * The colour string is stored and sent on without any check of its format.
     */
    public void setColor(@NonNull String color) {
        this.color = color;
        updatePolyline();
    }

    public void setAlpha(float alpha) {
        // Out-of-range alpha is clamped: 1.5 is stored as 1.0, and -0.2 as 0.0.
        this.alpha = MathUtils.clamp(alpha, 0.0f, 1.0f);
        updatePolyline();
    }

    public void setPoints(@NonNull List<LatLng> points) {
        this.points = points;
        updatePolyline();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        updatePolyline();
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
        updatePolyline();
    }

    public void remove() {
        MapLink maplib = getMapLink();
        if (maplib != null) maplib.removePolyline(this);
    }

    private void updatePolyline() {
        MapLink maplib = getMapLink();
        if (maplib != null) maplib.updatePolyline(this);
    }
}
