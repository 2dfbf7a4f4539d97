/*
 * Checks the input rules of annotation options and objects against what MapNative keeps in its
 * drawn map, keyed by id: polyline width must be positive and is multiplied by screen density
 * once, alpha is clamped to 0..1, markers pick their icon in a fixed order, and TileAreaManager
 * ignores areas it does not hold. Each test starts from a fresh on-screen MapView through
 * MapViewTestBase.start.
 */
package vn.com.valrezo.maplink.maps;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Before;
import org.junit.Test;

import vn.com.valrezo.maplink.annotations.MLBitmapDescriptor;
import vn.com.valrezo.maplink.annotations.MLBitmapDescriptorFactory;
import vn.com.valrezo.maplink.annotations.MLMarker;
import vn.com.valrezo.maplink.annotations.MLMarkerOptions;
import vn.com.valrezo.maplink.annotations.MLPolyline;
import vn.com.valrezo.maplink.annotations.MLPolylineOptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

public class AnnotationRulesTest extends MapViewTestBase {

    @Before
    public void setUp() {
        start();
    }

    @Test
    public void polylineWidthIsCheckedAndScaledByDensityOnce() {
        MLPolylineOptions options = new MLPolylineOptions();
        // The default of 20 is stored as is; width() multiplies by density on the way in, so
        // width(4) stores 8.
        assertEquals(20f, options.getWidth(), 0);
        MLPolyline polyline = mapLink.addPolyline(options.width(4));
        // The renderer gets the stored 8 unchanged; scaling again there would give 16.
        assertEquals(8f, mapView.mapNative.drawn.get(polyline.getId()).width, 0);
        polyline.setWidth(3);
        assertEquals(6f, mapView.mapNative.drawn.get(polyline.getId()).width, 0);

        // Zero and negative widths throw IllegalArgumentException on options and on a live
        // polyline alike.
        assertThrows(IllegalArgumentException.class, () -> options.width(0));
        assertThrows(IllegalArgumentException.class, () -> polyline.setWidth(-1));
        // A rejected value leaves the earlier width: the options keep 8, the polyline keeps 3 × 2
        // = 6.
        assertEquals(8f, options.getWidth(), 0);
        assertEquals(6f, polyline.getWidth(), 0);
    }

    @Test
    public void alphaIsClampedIntoZeroToOne() {
        // 3 is clamped to 1 on the options; -1 on a live polyline reaches the renderer as 0.
        assertEquals(1f, new MLPolylineOptions().alpha(3f).getAlpha(), 0);
        MLPolyline polyline = mapLink.addPolyline(new MLPolylineOptions());
        polyline.setAlpha(-1f);
        assertEquals(0f, mapView.mapNative.drawn.get(polyline.getId()).alpha, 0);
    }

    @Test
    public void markerFallsBackToTheDefaultIconAndViewMarkersGetThePlaceholder() {
        MLBitmapDescriptor given = MLBitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888));
        // No icon gives defaultMarker, a given icon is kept as the same instance, and an iconView
        // overrides any given icon with the 1x1 defaultMarkerView.
        assertSame(MLBitmapDescriptorFactory.defaultMarker(), new MLMarker(new MLMarkerOptions()).getIcon());
        assertSame(given, new MLMarker(new MLMarkerOptions().icon(given)).getIcon());
        assertSame(MLBitmapDescriptorFactory.defaultMarkerView(),
                new MLMarker(new MLMarkerOptions().icon(given).iconView(new View(activity))).getIcon());
    }

    @Test
    public void tileAreaManagerIgnoresAreasItDoesNotHold() {
        MLTileArea area = new MLTileArea();
        mapLink.addTileArea(area);
        long id = area.getId();
        // Removal clears the link; calling update on the removed area afterwards must neither
        // throw nor put it back.
        mapLink.removeTileArea(area);
        assertNull(area.getMapLink());
        mapLink.updateTileArea(area);

        // Never added but carrying the old id: update and remove must not touch the renderer by
        // id, and its id is not reset to -1.
        MLTileArea stranger = new MLTileArea();
        stranger.setId(id);
        mapLink.updateTileArea(stranger);
        mapLink.removeTileArea(stranger);
        // Neither the old id nor -1 has an entry, so nothing was re-added through either area.
        assertNull(mapView.mapNative.drawn.get(id));
        assertNull(mapView.mapNative.drawn.get(-1L));
        assertEquals(id, stranger.getId());
    }
}
