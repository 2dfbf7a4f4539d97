/*
 * Shows the call order an app needs: build a MapView, make it the content view, request the map,
 * and add annotations only inside onMapReady. The polyline starts at the view marker's position,
 * and the label is kept in a field for RunExampleTest.
 */
package vn.com.valrezo.maplink.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import vn.com.valrezo.maplink.annotations.MLMarkerOptions;
import vn.com.valrezo.maplink.annotations.MLPolylineOptions;
import vn.com.valrezo.maplink.maps.LatLng;
import vn.com.valrezo.maplink.maps.MLTileArea;
import vn.com.valrezo.maplink.maps.MapLink;
import vn.com.valrezo.maplink.maps.MapView;
import vn.com.valrezo.maplink.maps.OnMapReadyCallback;

/**
 * An app's part: a map on screen with a marker, a marker drawn as a View, a polyline and a tile
 * area, and the my-location layer turned on.
 */
public class ExampleActivity extends Activity implements OnMapReadyCallback {
    MapView mapView;
    /**
     * Kept so RunExampleTest can read where the view marker ended up.
     */
    TextView label;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapView = new MapView(this);
        setContentView(mapView);
        // The activity is the callback; onMapReady runs on a later main-looper pass, after
        // onCreate returns.
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(MapLink map) {
        LatLng lake = new LatLng(21.0288, 105.8525);
        map.addMarker(new MLMarkerOptions().position(new LatLng(21.0285, 105.8542)));
        label = new TextView(this);
        label.setText("Lake");
        map.addMarker(new MLMarkerOptions().position(lake).iconView(label));
        // Width 4 reaches the renderer multiplied by the screen density, 8 at the tests' density
        // of 2.
        map.addPolyline(new MLPolylineOptions()
                .add(lake, new LatLng(21.0300, 105.8500), new LatLng(21.0350, 105.8400))
                .color("#1565C0").width(4));
        map.addTileArea(new MLTileArea());
        // Without ACCESS_FINE_LOCATION this only asks for the permission and starts no tracking.
        map.setMyLocationEnabled(true);
    }
}
