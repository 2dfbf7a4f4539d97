/*
 * Public facade that forwards annotation calls to MapNative, to the view-marker manager and to
 * TileAreaManager, and my-location calls to MyLocationLayer's delegate. Markers and polylines are
 * built here from their options, linked to this MapLink before the renderer sees them, then added;
 * the renderer assigns the id that every later update and remove uses. Removing deletes by that id
 * and only then resets link and id to null and -1. Tile areas are built by the caller, and
 * TileAreaManager both sets and clears their ids and link on removal, as the tests show.
 */
package vn.com.valrezo.maplink.maps;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import vn.com.valrezo.maplink.annotations.MLMarker;
import vn.com.valrezo.maplink.annotations.MLMarkerOptions;
import vn.com.valrezo.maplink.annotations.MLPolyline;
import vn.com.valrezo.maplink.annotations.MLPolylineOptions;
import vn.com.valrezo.maplink.annotations.MarkerViewManager;

/**
 * The map that MapView hands to OnMapReadyCallback: markers, polylines and tile areas are put on
 * the renderer through it, and the my-location layer is controlled from it.
 */
public final class MapLink {
    private final MapNative mapNative;
    private final MarkerViewManager markerViewManager;
    private final TileAreaManager tileAreaManager;
    private final MyLocationLayer.MyLocationLayerDelegate myLocationLayerDelegate;

    MapLink(@NonNull MapNative mapNative, @NonNull MarkerViewManager markerViewManager,
            @NonNull TileAreaManager tileAreaManager,
            @NonNull MyLocationLayer.MyLocationLayerDelegate myLocationLayerDelegate) {
        this.mapNative = mapNative;
        this.markerViewManager = markerViewManager;
        this.tileAreaManager = tileAreaManager;
        this.myLocationLayerDelegate = myLocationLayerDelegate;
    }

    /**
     * A marker with an iconView reaches the renderer too, with its 1x1 placeholder icon, and is
     * also placed as a View over the map.
     */
    public MLMarker addMarker(@NonNull MLMarkerOptions options) {
        // The link is set before the renderer call, so the marker is already bound to this map
        // when the renderer gives it its id.
        MLMarker marker = new MLMarker(options);
        marker.setMapLink(this);
        mapNative.addMarker(marker);
        if (marker.getIconView() != null) {
            markerViewManager.addMarkerView(marker);
        }
        return marker;
    }

    public void updateMarker(@NonNull MLMarker marker) {
        mapNative.updateMarker(marker);
    }

    public void removeMarker(@NonNull MLMarker marker) {
        // The renderer and the view manager are told while the id is still valid; resetting it to
        // -1 first would ask the renderer to remove id -1 instead.
        mapNative.removeMarker(marker.getId());
        markerViewManager.removeMarkerView(marker);
        // Clearing link and id leaves the marker looking like one that was never added.
        marker.setMapLink(null);
        marker.setId(-1L);
    }

    public MLPolyline addPolyline(@NonNull MLPolylineOptions options) {
        MLPolyline polyline = new MLPolyline(options);
        polyline.setMapLink(this);
        mapNative.addPolyline(polyline);
        return polyline;
    }

    public void updatePolyline(@NonNull MLPolyline polyline) {
        mapNative.updatePolyline(polyline);
    }

    public void removePolyline(@NonNull MLPolyline polyline) {
        // Polylines have no view part, so only the renderer is told before the reset.
        mapNative.removePolyline(polyline.getId());
        polyline.setMapLink(null);
        polyline.setId(-1L);
    }

    public void addTileArea(@NonNull MLTileArea tileArea) {
        // Only the link is set here; the id comes from TileAreaManager, which is also the one that
        // clears both on removal.
        tileArea.setMapLink(this);
        tileAreaManager.addTileArea(tileArea);
    }

    public void updateTileArea(@NonNull MLTileArea tileArea) {
        tileAreaManager.updateTileArea(tileArea);
    }

    public void removeTileArea(@NonNull MLTileArea tileArea) {
        // No reset here: TileAreaManager clears link and id itself, and ignores an area it does
        // not hold, which then keeps its id (AnnotationRulesTest).
        tileAreaManager.removeTileArea(tileArea);
    }

    /**
     * The listener lives in MarkerViewManager, which is handed only markers added with an
     * iconView; null is accepted.
     */
    public void setOnMarkerClickListener(@Nullable OnMarkerClickListener listener) {
        markerViewManager.setOnMarkerClickListener(listener);
    }

    /**
     * Passed straight to MyLocationLayer; without the location permission, enabling only requests
     * it and starts no tracking (MyLocationAndGesturesTest).
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationLayerDelegate.setMyLocationEnabled(enabled);
    }

    public boolean isMyLocationEnabled() {
        return myLocationLayerDelegate.isMyLocationEnabled();
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationLayerDelegate.setMyLocationButtonEnabled(enabled);
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationLayerDelegate.isMyLocationButtonEnabled();
    }

    public void setOnMyLocationButtonClickListener(@Nullable OnMyLocationButtonClickListener listener) {
        myLocationLayerDelegate.setOnMyLocationButtonClickListener(listener);
    }

    public interface OnMarkerClickListener {
        /**
         * Receives the MLMarker whose view was clicked, once per click (MapViewTest).
         */
        void onMarkerViewClick(MLMarker marker);
    }

    public interface OnMyLocationButtonClickListener {
        /**
         * Returns true when the click is handled, so the map does not fly to the location.
         */
        boolean onMyLocationButtonClick();
    }
}
