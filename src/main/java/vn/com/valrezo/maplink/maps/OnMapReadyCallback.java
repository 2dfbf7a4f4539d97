package vn.com.valrezo.maplink.maps;

/**
 * Callback interface for when the map is ready to be used.
 */
public interface OnMapReadyCallback {

    /**
     * Called when the map is ready to be used.
     *
     * @param map a {@link MapLink} object
     */
    void onMapReady(MapLink map);
}
