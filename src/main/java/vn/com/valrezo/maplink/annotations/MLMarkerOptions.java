/*
 * A mutable builder of marker settings that MLMarker copies in its constructor. Each setter
 * returns this so calls can be chained. The defaults are: position 0,0; no icon and no view;
 * anchor 0.5, 1; visible.
 */
package vn.com.valrezo.maplink.annotations;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import vn.com.valrezo.maplink.maps.LatLng;

public final class MLMarkerOptions {
    private LatLng position;
    private MLBitmapDescriptor icon;
    private View iconView;
    private double anchorU, anchorV;
    private boolean visible;

    public MLMarkerOptions() {
        position = new LatLng(0.0, 0.0);
        icon = null;
        iconView = null;
        // The anchor is a fraction of the icon's width and height. For example, with 0.5, 1 a
        // 40x60 view is shifted 20 left and 60 up from the screen point, so its bottom centre sits
        // on the position.
        anchorU = 0.5;
        anchorV = 1;
        visible = true;
    }

    public MLMarkerOptions position(@NonNull LatLng position) {
        this.position = position;
        return this;
    }

    public MLMarkerOptions icon(@Nullable MLBitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /**
     * The floats are widened to double. There is no range check, so values outside 0 to 1 put the
     * anchor point outside the icon.
     */
    public MLMarkerOptions anchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
        return this;
    }

    public MLMarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    /**
     * A non-null view makes MLMarker ignore any icon and use the placeholder instead.
     */
    public MLMarkerOptions iconView(View iconView) {
        this.iconView = iconView;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public MLBitmapDescriptor getIcon() {
        return icon;
    }

    public double getAnchorU() {
        return anchorU;
    }

    public double getAnchorV() {
        return anchorV;
    }

    public boolean isVisible() {
        return visible;
    }

    public View getIconView() {
        return iconView;
    }
}
