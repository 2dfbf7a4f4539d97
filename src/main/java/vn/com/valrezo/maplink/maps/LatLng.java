/*
 * Immutable pair of degrees with no range checks; toString joins them with a comma, so (21.0288,
 * 105.8525) prints as 21.0288,105.8525.
 */
package vn.com.valrezo.maplink.maps;

/**
 * A geographical position in degrees.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}
