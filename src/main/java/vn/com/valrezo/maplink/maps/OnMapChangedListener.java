/*
 * Receives map change codes; CAMERA_IS_CHANGING (0) is the only defined code.
 */
package vn.com.valrezo.maplink.maps;

interface OnMapChangedListener {
    int CAMERA_IS_CHANGING = 0;

    void onMapChanged(int change);
}
