/*
 * A builder for polyline settings that MLPolyline copies; each setter returns this. The defaults
 * are: an empty point list, full opacity, width 10 scaled by density, colour "#000000", visible
 * and not closed. The constructor reads MapContext.getDensity, so MapContext must already be set
 * up.
 */
package vn.com.valrezo.maplink.annotations;

import android.support.v4.math.MathUtils;

import java.util.ArrayList;
import java.util.List;

import vn.com.valrezo.maplink.maps.LatLng;
import vn.com.valrezo.maplink.maps.MapContext;

public final class MLPolylineOptions {
    private List<LatLng> points;
    private float alpha, width;
    private String color;
    private boolean visible, closed;

    public MLPolylineOptions() {
        points = new ArrayList<>();
        alpha = 1.0f;
        // For example, at density 3 the default width is 30.
        width = 10.0f * MapContext.getDensity();
        color = "#000000";
        visible = true;
        closed = false;
    }

    public MLPolylineOptions add(LatLng... points) {
        // Points are appended in the order given. Duplicates and nulls are kept.
        for(LatLng point : points){
            this.points.add(point);
        }
        return this;
    }

    public MLPolylineOptions add(LatLng point) {
        this.points.add(point);
        return this;
    }

    public MLPolylineOptions color(String color) {
        this.color = color;
        return this;
    }

    public MLPolylineOptions alpha(float alpha) {
        this.alpha = MathUtils.clamp(alpha, 0.0f, 1.0f);
        return this;
    }

    public MLPolylineOptions width(float width) {
        // Zero or a negative value throws before scaling, so the previous width stays.
        if (width <= 0) throw new IllegalArgumentException("The value must be greater than 0");
        this.width = width * MapContext.getDensity();
        return this;
    }

    public MLPolylineOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public MLPolylineOptions closed(boolean closed) {
        this.closed = closed;
        return this;
    }

    /**
     * Returns the live list, not a copy, so any polyline built from these options shares it.
     */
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
}
