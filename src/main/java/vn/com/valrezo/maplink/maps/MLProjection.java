/*
 * Exposes only MapNative's toScreenLocation; MapView gives one to MarkerViewManager, which gets no
 * other access to the renderer through it.
 */
package vn.com.valrezo.maplink.maps;

import android.graphics.Point;
import android.support.annotation.NonNull;

/**
 * Turns positions into points on the map view's screen, from the renderer's camera.
 */
public final class MLProjection {
    private final MapNative mapNative;

    MLProjection(@NonNull MapNative mapNative) {
        this.mapNative = mapNative;
    }

    public Point toScreenLocation(@NonNull LatLng latLng) {
        return mapNative.toScreenLocation(latLng);
    }
}
