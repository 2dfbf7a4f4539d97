package vn.com.valrezo.maplink.annotations;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import vn.com.valrezo.maplink.maps.MLProjection;
import vn.com.valrezo.maplink.maps.MapLink;

/**
 * Places marker Views over the map, turning each marker's position into screen coordinates through
 * the projection.
 */
public class MarkerViewManager {

  private final ViewGroup markerViewGroup;
  private final MLProjection projection;
  private Set<MLMarker> markers;

  private MapLink.OnMarkerClickListener onMarkerClickListener = null;

  public MarkerViewManager(ViewGroup markerViewGroup, MLProjection projection) {
    this.projection = projection;
    this.markerViewGroup = markerViewGroup;
    this.markers = new HashSet<>();
  }

  public void addMarkerView(final MLMarker marker) {
    final View view = marker.getIconView();
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (onMarkerClickListener != null) {
          onMarkerClickListener.onMarkerViewClick(marker);
        }
      }
    });
    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    // Hidden until first positioned, so it never flashes at the group's origin.
    view.setVisibility(View.GONE);

    // The manager is attached first, so any later setPosition moves the view through it.
    marker.setMarkerViewManager(this);
    markerViewGroup.addView(view);
    markers.add(marker);

    // A new view has no size yet, which makes the anchor offset zero. Positioning is repeated on
    // each layout pass until the view has a width; a hidden view gets one once it is shown.
    if (view.getWidth() == 0) {
      ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
      viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          if (view.getWidth() != 0 || !markers.contains(marker)) {
            // The listener stays registered until the view is measured or the marker removed,
            // then removes itself from the group's observer, as a removed view has its own.
            markerViewGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          }
          updateViewPosition(marker);
        }
      });
    }
  }

  public void removeMarkerView(MLMarker marker) {
    marker.setMarkerViewManager(null);
    markerViewGroup.removeView(marker.getIconView());
    markers.remove(marker);
  }

  public void update() {
    Iterator<MLMarker> iterator = markers.iterator();
    while(iterator.hasNext()) {
      MLMarker marker = iterator.next();
      updateViewPosition(marker);
    }
  }

  void updateViewPosition(MLMarker marker) {
    View view = marker.getIconView();
    if (view == null) {
      return;
    }

    Point point = projection.toScreenLocation(marker.getPosition());
    // For a 40x60 view with anchor (0.5, 1), the view shifts 20 left and 60 up.
    float anchorU = (float)marker.getAnchorU() * view.getWidth();
    float anchorV = (float)marker.getAnchorV() * view.getHeight();

    view.setX(point.x - anchorU);
    view.setY(point.y - anchorV);
    // This also reveals the view after it is first positioned.
    view.setVisibility(marker.isVisible() ? View.VISIBLE : View.GONE);
  }

  public void setOnMarkerClickListener(MapLink.OnMarkerClickListener onMarkerClickListener) {
    this.onMarkerClickListener = onMarkerClickListener;
  }
}
