/*
 * Exercises MapView through the MapLink it hands over, on a Robolectric activity, and checks
 * results in MapNative's drawn map (keyed by annotation id) and, for view markers, in the View's
 * own position and visibility. Covers the asynchronous hand-over, icons from resources and
 * bitmaps, and the life cycles of renderer markers, view markers, polylines and tile areas. The
 * screen density here is 2 (xhdpi), which the icon sizes and widths depend on.
 */
package vn.com.valrezo.maplink.maps;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vn.com.valrezo.maplink.R;
import vn.com.valrezo.maplink.annotations.MLBitmapDescriptor;
import vn.com.valrezo.maplink.annotations.MLBitmapDescriptorFactory;
import vn.com.valrezo.maplink.annotations.MLMarker;
import vn.com.valrezo.maplink.annotations.MLMarkerOptions;
import vn.com.valrezo.maplink.annotations.MLPolyline;
import vn.com.valrezo.maplink.annotations.MLPolylineOptions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MapViewTest extends MapViewTestBase {

    @Before
    public void setUp() {
        start();
    }

    @Test
    public void mapIsHandedOnAfterTheConstructorReturns() {
        // A second, not yet attached MapView: the callback must not run during getMapAsync, and
        // runs only once the view is attached and the looper idles.
        MapView second = new MapView(activity);
        MapLink[] handed = new MapLink[1];
        second.getMapAsync(map -> handed[0] = map);
        assertNull(handed[0]);
        activity.setContentView(second);
        idle();
        assertNotNull(handed[0]);
        assertNotNull(mapLink);
    }

    @Test
    public void iconsComeFromResourcesAndBitmaps() {
        MLBitmapDescriptor marker = MLBitmapDescriptorFactory.fromResource(R.drawable.ic_default_marker);
        // The 32 px placeholder, scaled from mdpi to the screen's xhdpi.
        assertEquals(64, marker.getWidth());
        assertEquals(64, marker.getHeight());
        assertEquals(1, MLBitmapDescriptorFactory.defaultMarkerView().getWidth());
        assertEquals(1, MLBitmapDescriptorFactory.defaultMarkerView().getHeight());
        // Pixel data holds one int per pixel with red and blue swapped: 0xFF112233 comes back as
        // 0xFF332211.
        Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF112233);
        assertArrayEquals(new int[]{0xFF332211, 0xFF332211}, MLBitmapDescriptorFactory.fromBitmap(bitmap).getData());
        // An mdpi bitmap is scaled up to the xhdpi screen: its data fills the scaled size.
        bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        MLBitmapDescriptor scaled = MLBitmapDescriptorFactory.fromBitmap(bitmap);
        // 2x1 at mdpi times density 2 gives 4x2, so 8 ints, and the last still holds the swapped
        // colour.
        assertEquals(4, scaled.getWidth());
        assertEquals(4 * 2, scaled.getData().length);
        assertEquals(0xFF332211, scaled.getData()[7]);
    }

    @Test
    public void bitmapMarkerReachesTheRenderer() {
        MLMarker marker = mapLink.addMarker(new MLMarkerOptions().position(new LatLng(10, 20)));
        // The default icon is 64x64 at this density and reaches the renderer as 64 * 64 pixel
        // ints.
        MapNative.Drawn drawn = mapView.mapNative.drawn.get(marker.getId());
        assertEquals(10, drawn.position.latitude, 0);
        assertEquals(64, drawn.iconWidth);
        assertEquals(64 * 64, drawn.pixels.length);

        // Setters on an added marker reach the renderer at once; no MapLink.updateMarker call is
        // needed.
        marker.setPosition(new LatLng(-5, 7));
        marker.setVisible(false);
        drawn = mapView.mapNative.drawn.get(marker.getId());
        assertEquals(7, drawn.position.longitude, 0);
        assertFalse(drawn.visible);

        long id = marker.getId();
        // marker.remove() has the same effect as MapLink.removeMarker: entry gone, id -1, link
        // null.
        marker.remove();
        assertNull(mapView.mapNative.drawn.get(id));
        assertEquals(-1L, marker.getId());
        assertNull(marker.getMapLink());
    }

    @Test
    public void viewMarkerStandsAtItsProjectedPointAndAnswersClicks() {
        TextView label = new TextView(activity);
        label.setText("Here");
        LatLng position = new LatLng(1, 2);
        MLMarker marker = mapLink.addMarker(new MLMarkerOptions().position(position).iconView(label));
        List<MLMarker> clicked = new ArrayList<>();
        mapLink.setOnMarkerClickListener(clicked::add);
        // Idling lets the label be laid out, so its size and hence its offset are known.
        idle();

        Point point = mapView.mapNative.toScreenLocation(position);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertTrue(label.getWidth() > 0);
        // The view stands bottom-centre on the projected point: point 300,400 and a 60x20 label
        // give x 270 and y 380.
        assertEquals(point.x - label.getWidth() / 2f, label.getX(), 0.01);
        assertEquals(point.y - label.getHeight(), label.getY(), 0.01);
        // The renderer still holds the marker, with the 1x1 icon.
        assertEquals(1, mapView.mapNative.drawn.get(marker.getId()).iconWidth);

        label.performClick();
        assertEquals(Arrays.asList(marker), clicked);

        LatLng moved = new LatLng(-1, -2);
        // Moving re-projects the view at once, without idling.
        marker.setPosition(moved);
        assertEquals(mapView.mapNative.toScreenLocation(moved).x - label.getWidth() / 2f, label.getX(), 0.01);
        marker.setVisible(false);
        // A hidden view marker is GONE, not INVISIBLE.
        assertEquals(View.GONE, label.getVisibility());

        long id = marker.getId();
        marker.remove();
        // Removal detaches the view from the marker view group as well as deleting the renderer
        // entry.
        assertNull(label.getParent());
        assertNull(mapView.mapNative.drawn.get(id));

        // A marker added hidden stands at its point, not the corner, once it is shown.
        TextView hidden = new TextView(activity);
        hidden.setText("Later");
        mapLink.addMarker(new MLMarkerOptions().position(position).iconView(hidden).visible(false)).setVisible(true);
        idle();
        assertTrue(hidden.getWidth() > 0);
        assertEquals(point.x - hidden.getWidth() / 2f, hidden.getX(), 0.01);
        assertEquals(point.y - hidden.getHeight(), hidden.getY(), 0.01);
    }

    @Test
    public void polylineReachesTheRenderer() {
        MLPolyline polyline = mapLink.addPolyline(new MLPolylineOptions()
                .add(new LatLng(0, 0), new LatLng(1, 1)).color("#FF0000"));
        MapNative.Drawn drawn = mapView.mapNative.drawn.get(polyline.getId());
        assertEquals(2, drawn.points.size());
        assertEquals("#FF0000", drawn.color);

        // Each setter is pushed to the renderer; the entry is read once after all six.
        polyline.setWidth(4);
        polyline.setAlpha(0.5f);
        polyline.setColor("#00FF00");
        polyline.setPoints(Arrays.asList(new LatLng(2, 2), new LatLng(3, 3), new LatLng(4, 4)));
        polyline.setClosed(true);
        polyline.setVisible(false);
        drawn = mapView.mapNative.drawn.get(polyline.getId());
        assertEquals(4 * MapContext.getDensity(), drawn.width, 0);
        assertEquals(0.5f, drawn.alpha, 0);
        assertEquals("#00FF00", drawn.color);
        assertEquals(3, drawn.points.size());
        assertEquals(true, drawn.closed);
        assertFalse(drawn.visible);

        long id = polyline.getId();
        polyline.remove();
        assertNull(mapView.mapNative.drawn.get(id));
        assertEquals(-1L, polyline.getId());
    }

    @Test
    public void tileAreaIsAddedUpdatedAndRemoved() {
        // Built by the caller; the id comes from the renderer during addTileArea.
        MLTileArea area = new MLTileArea();
        mapLink.addTileArea(area);
        long id = area.getId();
        assertNotNull(mapView.mapNative.drawn.get(id));
        assertSame(mapLink, area.getMapLink());
        MapNative.Drawn added = mapView.mapNative.drawn.get(id);
        mapLink.updateTileArea(area);
        // Update replaces the drawn entry with a new object instead of changing it in place.
        assertNotSame(added, mapView.mapNative.drawn.get(id));
        mapLink.removeTileArea(area);
        assertNull(mapView.mapNative.drawn.get(id));
        // The id is reset to -1 although MapLink.removeTileArea only calls the manager.
        assertEquals(-1L, area.getId());
    }
}
