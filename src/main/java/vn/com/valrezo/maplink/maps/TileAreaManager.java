/*
 * Keeps native tile areas in step with a local registry keyed by area id. Adding forwards to
 * MapNative and records the area; update and remove act only on areas found in the registry, and
 * removal detaches the area and resets its id to -1.
 */
package vn.com.valrezo.maplink.maps;

import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;

class TileAreaManager {

    private final MapNative mapNative;
    private final LongSparseArray<MLTileArea> tileAreas;


    TileAreaManager(@NonNull MapNative mapNative) {
        this.mapNative = mapNative;
        tileAreas = new LongSparseArray<>();
    }

    void addTileArea(@NonNull MLTileArea tileArea) {
        mapNative.addTileArea(tileArea);
        // Stored under the id the area holds after mapNative.addTileArea has run.
        tileAreas.append(tileArea.getId(), tileArea);
    }

    void updateTileArea(@NonNull MLTileArea tileArea) {
        if (tileArea.getId() == -1L || tileAreas.indexOfKey(tileArea.getId()) < 0)
            return;
        mapNative.updateTileArea(tileArea);
    }

    void removeTileArea(@NonNull MLTileArea tileArea) {
        if (tileArea.getId() == -1L || tileAreas.indexOfKey(tileArea.getId()) < 0)
            return;

        mapNative.removeTileArea(tileArea.getId());
        tileAreas.remove(tileArea.getId());
        tileArea.setMapLink(null);
        tileArea.setId(-1L);
    }
}
