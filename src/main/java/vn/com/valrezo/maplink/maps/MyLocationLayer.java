/*
 * Adds a my-location control to the map: a floating button in the bottom-right corner, a hidden
 * marker centred on its point, and a nested tracker that listens to both the network and GPS
 * location providers. Each fix from the tracker moves the marker and pushes it to MapNative. A
 * button press first checks the fine-location permission, then flies the map to the cached
 * location at zoom 17. The layer's own visibility doubles as the enabled state that the delegate
 * reads and sets. Updates stop when the view leaves the window and restart on attach only while
 * the layer is visible.
 */
package vn.com.valrezo.maplink.maps;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import vn.com.valrezo.maplink.R;
import vn.com.valrezo.maplink.annotations.MLBitmapDescriptorFactory;
import vn.com.valrezo.maplink.annotations.MLMarker;
import vn.com.valrezo.maplink.annotations.MLMarkerOptions;

class MyLocationLayer extends FrameLayout {
    /**
     * Created in initialize and handed out by getMyLocationLayerDelegate; it drives the layer
     * through its private methods.
     */
    private MyLocationLayerDelegate myLocationLayerDelegate;
    private static final int DEFAULT_MARGIN_LEFT = 0;
    private static final int DEFAULT_MARGIN_TOP = 0;
    /**
     * Margins go through setMargins, so these are raw pixels that keep the button off the right
     * and bottom edges.
     */
    private static final int DEFAULT_MARGIN_RIGHT = 30;
    private static final int DEFAULT_MARGIN_BOTTOM = 30;
    private ImageButton myLocationButton;
    private GPSTracker gpsTracker;
    private MapNative mapNative;
    /**
     * Request code passed to requestPermissions; the hosting Activity gets it back in its
     * permission result callback.
     */
    private static final int ACCESS_FINE_LOCATION_CODE = 19;
    /**
     * Built hidden in initialize and only added to the map in setMapNative, so later updateMarker
     * calls refer to a marker the map already holds.
     */
    private MLMarker myLocationMarker;


    public MyLocationLayer(@NonNull Context context) {
        super(context);
        initialize();

    }


    public MyLocationLayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public MyLocationLayer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }


    /**
     * Location callbacks and show/hide push the marker through this mapNative, so this call has to
     * happen before those paths run.
     */
    @UiThread
    public void setMapNative(@NonNull MapNative mapNative) {
        this.mapNative = mapNative;
        mapNative.addMarker(myLocationMarker);
    }

    @UiThread
    private void initialize() {
        //create UI
        myLocationButton = new ImageButton(getContext());
        myLocationButton.setBackgroundResource(R.drawable.ic_my_location_xml);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        layoutParams.setMargins(DEFAULT_MARGIN_LEFT, DEFAULT_MARGIN_TOP, DEFAULT_MARGIN_RIGHT, DEFAULT_MARGIN_BOTTOM);
        myLocationButton.setLayoutParams(layoutParams);
        //init gps tracker
        gpsTracker = new GPSTracker(getContext());
        // Every fix, including ones replayed by requestGetLastKnownLocation, moves the marker and
        // pushes the new position to the native map.
        gpsTracker.setOnLocationChangedListener(new GPSTracker.OnLocationChangedListener() {
            @Override
            public void onLocationChanged(Location location) {
                updateLocationMarker(location);
                mapNative.updateMarker(myLocationMarker);
            }
        });
        myLocationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                myLocationButtonClicked();
            }
        });
        this.addView(myLocationButton);
        myLocationLayerDelegate = new MyLocationLayerDelegate(this);
        //create my location marker
        myLocationMarker = new MLMarker(new MLMarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(MLBitmapDescriptorFactory.fromResource(R.drawable.ic_my_position))
                .visible(false)
        );
    }

    /**
     * Uses the tracker's cached fix rather than requesting a new one; without a map nothing
     * happens.
     */
    private void flyTo() {
        if (mapNative != null) {
            mapNative.flyTo(gpsTracker.getLastKnownLocation().getLatitude(), gpsTracker.getLastKnownLocation().getLongitude(), 17);
        }
    }

    private void updateLocationMarker(Location location) {
        myLocationMarker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
    }
//check the location permission and request it if it is not granted

    private boolean getLocationPermission() {
        // Stays true below API 23, where the permission is granted at install; from API 23 a
        // missing grant shows the system dialog through the hosting Activity and returns false, so
        // callers skip starting updates.
        boolean isGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isGranted = getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (!isGranted)
                ActivityCompat.requestPermissions((Activity) getContext(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, ACCESS_FINE_LOCATION_CODE);
        }
        return isGranted;
    }

    private void startUseGpsTracker() {
        gpsTracker.startLocationUpdate();
    }

    private void stopUseGpsTracker() {
        gpsTracker.stopUsingGPS();
    }

    /**
     * Updates run only while the layer is on screen: they stop when it leaves the window and start
     * again when it comes back enabled.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Visibility is the enabled flag, so a layer turned off with setMyLocationEnabled(false)
        // stays idle after reattaching.
        if (myLocationLayerDelegate.isMyLocationEnabled()) startUseGpsTracker();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the tracker's isUpdateRequested flag as well, so the next startLocationUpdate
        // registers the listener again.
        stopUseGpsTracker();
    }

    private void showMyLocationMarker() {
        // Pushes to the map only when visibility actually changes, avoiding redundant native
        // updates.
        if (!myLocationMarker.isVisible()) {
            myLocationMarker.setVisible(true);
            mapNative.updateMarker(myLocationMarker);
        }
    }

    private void hideMyLocationMarker() {
        if (myLocationMarker.isVisible()) {
            myLocationMarker.setVisible(false);
            mapNative.updateMarker(myLocationMarker);
        }
    }


    private void myLocationButtonClicked() {
        if (getLocationPermission()) {
            // isLocationRequested is set for the length of this handling, so a call arriving while
            // it is set does nothing.
            if (!gpsTracker.isLocationRequested()) {
                gpsTracker.setLocationRequested(true);
                // Starts updates only if none are registered, for example when permission was
                // granted after the tracker was built.
                if (!gpsTracker.isUpdateRequested()) {
                    gpsTracker.startLocationUpdate();
                }
                Location location = gpsTracker.getLastKnownLocation();
                if (location != null) {
                    // Only the local flag changes here; the replay through
                    // requestGetLastKnownLocation below reaches the tracker's listener, which
                    // calls updateMarker and so carries both the new visibility and position to
                    // the map.
                    if (!myLocationMarker.isVisible())
                        myLocationMarker.setVisible(true);
                    flyTo();
                    gpsTracker.requestGetLastKnownLocation();
                }
                // Reset even when no location was cached, so the next press is handled again.
                gpsTracker.setLocationRequested(false);
            }
        } else {
            getLocationPermission();
        }
    }

    MyLocationLayerDelegate getMyLocationLayerDelegate() {
        return myLocationLayerDelegate;
    }

    /**
     * Exposes the layer's switches to the map: layer visibility is the my-location enabled state
     * and button visibility is the button enabled state.
     */
    final class MyLocationLayerDelegate {
        private final MyLocationLayer myLocationLayer;
        private MapLink.OnMyLocationButtonClickListener myLocationButtonClickListener = null;

        MyLocationLayerDelegate(MyLocationLayer myLocationLayer) {
            this.myLocationLayer = myLocationLayer;
        }

        /**
         * Enabled without permission leaves the layer visible but the tracker idle and the marker
         * hidden while the permission dialog is shown; disabling stops updates and hides the
         * marker.
         */
        void setMyLocationEnabled(boolean enabled) {
            myLocationLayer.setVisibility(enabled ? View.VISIBLE : View.GONE);
            if (enabled && myLocationLayer.getLocationPermission()) {
                myLocationLayer.startUseGpsTracker();
                myLocationLayer.showMyLocationMarker();
            } else {
                if (!enabled) {
                    myLocationLayer.stopUseGpsTracker();
                    myLocationLayer.hideMyLocationMarker();
                }
            }
        }

        boolean isMyLocationEnabled() {
            return myLocationLayer.getVisibility() == View.VISIBLE;
        }

        void setMyLocationButtonEnabled(boolean enabled) {
            // Hides only the button; the layer and its location updates keep running.
            myLocationLayer.myLocationButton.setVisibility(enabled ? VISIBLE : GONE);
        }

        boolean isMyLocationButtonEnabled() {
            return myLocationLayer.myLocationButton.getVisibility() == VISIBLE;
        }

        /**
         * Replaces the click listener set in initialize: a listener returning true consumes the
         * click, while false or a null listener falls through to the default fly-to behaviour.
         */
        public void setOnMyLocationButtonClickListener(MapLink.OnMyLocationButtonClickListener listener) {
            this.myLocationButtonClickListener = listener;
            myLocationLayer.myLocationButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myLocationButtonClickListener != null) {
                        if (!myLocationButtonClickListener.onMyLocationButtonClick()) {
                            myLocationButtonClicked();
                        }
                    } else {
                        myLocationButtonClicked();
                    }
                }
            });
        }
    }

    /**
     * Wraps LocationManager, keeping the latest fix in lastKnownLocation and forwarding each new
     * one to a single OnLocationChangedListener.
     */
    private static final class GPSTracker {
        /**
         * 5000 ms minimum interval and 0 m minimum distance, so updates are throttled by time
         * only.
         */
        private static final int TIME_REQUEST_UPDATE_LOCATION = 5000;
        private static final int DISTANCE_REQUEST_UPDATE_LOCATION = 0;
        private boolean isLocationRequested = false;
        private final Context context;
        private Location lastKnownLocation;
        /**
         * Guards against registering locationListener twice; set by startLocationUpdate and
         * cleared by stopUsingGPS.
         */
        private boolean isUpdateRequested = false;
        protected LocationManager locationManager;
        OnLocationChangedListener onLocationChangedListener;

        public GPSTracker(Context context) {
            this.context = context;
            initLocation(context);
        }

        public void setLocationRequested(boolean locationRequested) {
            isLocationRequested = locationRequested;
        }

        public Location getLastKnownLocation() {
            return lastKnownLocation;
        }

        public boolean isLocationRequested() {
            return isLocationRequested;
        }

        public void setOnLocationChangedListener(OnLocationChangedListener onLocationChangedListener) {
            this.onLocationChangedListener = onLocationChangedListener;
        }

        public void setLastKnownLocation(Location lastKnownLocation) {
            this.lastKnownLocation = lastKnownLocation;
        }

        public boolean isUpdateRequested() {
            return isUpdateRequested;
        }

        interface OnLocationChangedListener {
            void onLocationChanged(Location location);
        }

        /**
         * One listener instance is registered with both providers, so whichever reports last wins
         * the cache.
         */
        LocationListener locationListener = new LocationListener() {

            @Override
            public void onLocationChanged(Location location) {
                setLastKnownLocation(location);
                onLocationChangedListener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        };

        /**
         * Replays the cached fix to the listener without waiting for a provider; does nothing when
         * no fix is cached.
         */
        public void requestGetLastKnownLocation() {
            if (lastKnownLocation != null)
                onLocationChangedListener.onLocationChanged(lastKnownLocation);
        }

        /**
         * Starts location updates from the network and GPS providers and caches
         * the last known location.
         */
        @SuppressLint("MissingPermission")
        public void startLocationUpdate() {
            // On API 23 and above nothing is registered without the runtime grant, and the flag
            // stays false so a later call can retry.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionCheck = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                if (permissionCheck == PackageManager.PERMISSION_GRANTED && locationManager != null && !isUpdateRequested) {

                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, TIME_REQUEST_UPDATE_LOCATION, DISTANCE_REQUEST_UPDATE_LOCATION, locationListener);

                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, TIME_REQUEST_UPDATE_LOCATION, DISTANCE_REQUEST_UPDATE_LOCATION, locationListener);

                    isUpdateRequested = true;
                    // Seeds the cache from the network provider first and falls back to GPS; it
                    // can still be null when neither has a fix.
                    lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (lastKnownLocation == null) {
                        lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }

                }

            } else {
                // Below API 23 the permission is granted at install, so only the manager and the
                // duplicate guard are checked.
                if (locationManager != null && !isUpdateRequested) {

                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, TIME_REQUEST_UPDATE_LOCATION, DISTANCE_REQUEST_UPDATE_LOCATION, locationListener);

                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, TIME_REQUEST_UPDATE_LOCATION, DISTANCE_REQUEST_UPDATE_LOCATION, locationListener);

                    isUpdateRequested = true;
                    lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (lastKnownLocation == null) {
                        lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }

                }
            }

        }

        /**
         * Obtains the location manager and starts location updates
         */
        public void initLocation(Context context) {
            // Any exception while getting the manager or registering is printed and swallowed, so
            // building the layer still completes.
            try {
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                startLocationUpdate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Stop using GPS listener
         */
        @SuppressLint("MissingPermission")
        public void stopUsingGPS() {
            // removeUpdates drops the shared listener from both providers in one call.
            if (locationManager != null) {
                locationManager.removeUpdates(locationListener);
                isUpdateRequested = false;
            }
        }
    }

}
