/*
 * A map marker built from MLMarkerOptions. It either draws a bitmap icon through MapLink or has an
 * Android view placed on screen by a MarkerViewManager. Each setter stores the new value and then
 * pushes it out. A view marker goes to its manager or changes the view itself; a bitmap marker
 * goes to MapLink through getMapLink. Nothing is pushed while getMapLink returns null.
 */
package vn.com.valrezo.maplink.annotations;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import vn.com.valrezo.maplink.maps.LatLng;
import vn.com.valrezo.maplink.maps.MapLink;

public final class MLMarker extends Annotation {
    private LatLng position;
    private MLBitmapDescriptor icon;
    private double anchorU, anchorV;
    private boolean visible;
    private View iconView;
    private MarkerViewManager markerViewManager;

    public MLMarker(@NonNull MLMarkerOptions options) {
        position = options.getPosition();
        icon = options.getIcon();
        anchorU = options.getAnchorU();
        anchorV = options.getAnchorV();
        visible = options.isVisible();
        iconView = options.getIconView();
        // A view takes priority: any icon from the options is replaced by the 1x1 placeholder.
        // With neither a view nor an icon, the shared default marker is used.
        if (iconView != null) {
            icon = MLBitmapDescriptorFactory.defaultMarkerView();
        } else if (icon == null){
            icon = MLBitmapDescriptorFactory.defaultMarker();
        }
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

    public void setPosition(@NonNull LatLng position) {
        this.position = position;
        // A view marker that is not yet attached to a manager falls through to updateMarker, like
        // a bitmap marker.
        if (iconView != null && markerViewManager != null){
            markerViewManager.updateViewPosition(this);
        } else {
            updateMarker();
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        // For a view marker, visibility is set directly on the view and MapLink is not told.
        if (iconView != null){
            iconView.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            updateMarker();
        }
    }

    public void remove() {
        MapLink maplib = getMapLink();
        if (maplib != null) maplib.removeMarker(this);
    }

    /**
     * MarkerViewManager sets this when it adds the view and clears it to null when it removes it.
     */
    void setMarkerViewManager(@Nullable MarkerViewManager markerViewManager) {
        this.markerViewManager = markerViewManager;
    }

    private void updateMarker() {
        MapLink maplib = getMapLink();
        if (maplib != null) maplib.updateMarker(this);
    }
}
