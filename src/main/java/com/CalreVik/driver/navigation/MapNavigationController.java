/*
 * Keeps a Google Map in step with the driver's location, a list of waypoints and a sensor bearing.
 * On each location update, onNewCurrentLocation may move the camera, creates or animates the
 * my-location marker, and draws the pickup marker read from IncarApp. When waypoints exist, it
 * also starts GetRouteOverlaysAsyncTask from the current location through them. That task calls
 * back onNewOverlays, which swaps the old polylines and waypoint markers for new ones. setMapView
 * must be called before any path that uses the map without a null check, and the injected task
 * runner must be set before routes are requested. resetPoints, resetLocation and clearAll re-enter
 * this same flow.
 */
package com.CalreVik.driver.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.util.Log;

import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.R;
import com.CalreVik.driver.api2.ApiConstants;
import com.CalreVik.driver.map.ExtendedMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import roboguice.inject.ContextSingleton;

@ContextSingleton
public class MapNavigationController implements NewOverlaysListener, CurrentLocationListener, SensorEventListener {

    // view
    private ExtendedMapFragment mapView;
    private Context mContext;

    /**
     * A tilt of 0 gives a straight-down camera view.
     */
    static final int MAP_TILT = 0;
    /**
     * Waypoints set by resetPoints. Routes pass through them in order, and onNewOverlays draws a
     * marker for each.
     */
    private List<GeoPointAndDrawable> geoPoints = new ArrayList<GeoPointAndDrawable>();
    /**
     * Holds only the waypoint markers. myLocMarker and startMarker are kept apart, so clearAll and
     * onNewOverlays leave them in place.
     */
    private List<Marker> markers = new ArrayList<Marker>();

    /**
     * When true, this controller is registered as a location listener and routes start at the
     * current location.
     */
    private boolean mDisplayRouteFromCurrentLocation = false;
    private static String TAG = MapNavigationController.class.getName();

    private GetRouteOverlaysAsyncTask.Runner getOverlaysTaskRunner;
    private MyLocationProvider myLocationProvider;
    private MyLocationDrawableProvider myLocationDrawableProvider;
    /**
     * Polylines now on the map, removed before the next set is drawn.
     */
    private List<Polyline> lastOverlays = new ArrayList<Polyline>();

    private boolean followCurrentLocation = true;
    /**
     * Stored on every location update and replayed by resetLocation, clearAll and resetPoints, and
     * used as the camera target in onSensorChanged.
     */
    private LatLng lastLocation;
    float lastBearing = 0;
    /**
     * This object help us to animate with smooth
     */
    private LatLngInterpolator mLatLngInterpolator;

    /**
     * The drawable provider gets the context before any marker asks it for an icon ID.
     */
    @Inject
    public MapNavigationController(Context context, MyLocationProvider myLocationProvider, MyLocationDrawableProvider myLocationDrawableProvider) {
        this.mContext = context;
        this.myLocationProvider = myLocationProvider;
        this.myLocationDrawableProvider = myLocationDrawableProvider;
        this.myLocationDrawableProvider.setContext(mContext);
        mLatLngInterpolator = new LatLngInterpolator.Linear();
    }

    /**
     * BitmapDescriptorFactory cannot take a vector drawable directly, so the drawable is drawn at
     * its intrinsic size onto an ARGB_8888 bitmap. A null context returns null.
     */
    public static BitmapDescriptor bitmapDescriptorFromVector(Context context, int vectorDrawableResourceId) {
        if (context == null) {
            return null;
        }
        Drawable vectorDrawable = androidx.core.content.ContextCompat.getDrawable(context, vectorDrawableResourceId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Moves the camera target 5 screen pixels downward and keeps the current zoom, bearing and
     * tilt.
     */
    private void scroll(CameraPosition cameraPosition) {
        LatLng starLatLng = cameraPosition.target;
        float currentZoom = cameraPosition.zoom;
        float currentBearing = cameraPosition.bearing;
        float currentTilt = cameraPosition.tilt;

        com.google.android.gms.maps.Projection projection = mapView.getGoogleMap().getProjection();
        // Get screen corresponding to lat lon
        Point startPoint = projection.toScreenLocation(starLatLng);
        startPoint.x += 0;
        startPoint.y += 5;
        LatLng startLatLng = projection.fromScreenLocation(startPoint);
        // A projected latitude of exactly 0 falls back to the unshifted target.
        if (startLatLng.latitude == 0) {
            startLatLng = starLatLng;
        }

        CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder();

        cameraPositionBuilder.target(startLatLng);
        cameraPositionBuilder.zoom(currentZoom);
        cameraPositionBuilder.bearing(currentBearing);
        cameraPositionBuilder.tilt(currentTilt);

        cameraPosition = cameraPositionBuilder.build();
        mapView.getGoogleMap().animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Fits the camera to the my-location and pickup markers with 170 px padding, but only when
     * both exist.
     */
    private void zoomToAllMarkers() {

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int markerCount = 0;

        if (myLocMarker != null) {
            builder.include(myLocMarker.getPosition());
            markerCount++;
        }
        if (startMarker != null) {
            builder.include(startMarker.getPosition());
            markerCount++;
        }


        if (mapView != null && mapView.getGoogleMap() != null) {
            if (markerCount >= 2) {
                final LatLngBounds bounds = builder.build();

                // The bounds animation waits for the map-loaded callback, because newLatLngBounds
                // needs a laid-out map.
                mapView.getGoogleMap().setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

                    @Override
                    public void onMapLoaded() {
                        mapView.getGoogleMap().animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(bounds, 170));
                    }
                });
            }
        } else {
            if (myLocMarker != null) {
                mapView.getGoogleMap().setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

                    @Override
                    public void onMapLoaded() {
                        mapView.getGoogleMap().moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(myLocMarker.getPosition(), 18.0F));
                    }
                });
            }
        }
    }

    /**
     * Removes the waypoints, route polylines and waypoint markers but keeps the my-location and
     * pickup markers. It then replays the last location to re-centre the camera; with geoPoints
     * empty, no route task starts.
     */
    public void clearAll() {
        geoPoints.clear();
        for (Polyline poly : lastOverlays) {
            poly.remove();
        }
        lastOverlays.clear();
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        if (lastLocation != null) {
            onNewCurrentLocation(lastLocation);
        }
    }

    /**
     * Created on the first update that finds a ready map, then only animated.
     */
    Marker myLocMarker;

    /**
     * Pickup marker, removed and re-added on every location update.
     */
    Marker startMarker;

    @Override
    public void onNewCurrentLocation(final LatLng currentLocation) {

        // Stored before any map check, so an update that arrives before the map is ready can still
        // be replayed later.
        this.lastLocation = currentLocation;
        GoogleMap map = null;
        if (null != mapView && null != mapView.getGoogleMap()) {
            map = mapView.getGoogleMap();
        }
        if (followCurrentLocation) {
            CameraPosition cameraPosition = null;
            // The camera bearing comes from the device location's bearing when one is known;
            // otherwise the builder below leaves the bearing unset.
            if (null != myLocationProvider) {
                Location deviceLocation = myLocationProvider.getLastLocation();
                if (deviceLocation != null) {
                    CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder();
                    cameraPositionBuilder.target(currentLocation);
                    cameraPositionBuilder.tilt(MAP_TILT);
                    cameraPositionBuilder.bearing(deviceLocation.getBearing());
                    cameraPositionBuilder.zoom(ApiConstants.ZOOM);
                    cameraPosition = cameraPositionBuilder.build();
                }
            }
            if (cameraPosition == null) {
                CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder();
                cameraPositionBuilder.target(currentLocation);
                cameraPositionBuilder.tilt(MAP_TILT);
                cameraPositionBuilder.zoom(ApiConstants.ZOOM);
                cameraPosition = cameraPositionBuilder.build();
            }
            if (map != null) {
                map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }

        if (map != null) {
            if (myLocMarker == null) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(currentLocation);


                markerOptions.icon(bitmapDescriptorFromVector(IncarApp.getInstance().getContext(),
                        myLocationDrawableProvider.getMyLocationDrawableID()));

                myLocMarker = map.addMarker(markerOptions);
            }
            if (myLocMarker != null)
                MarkerAnimation.animateMarkerToGB(myLocMarker, currentLocation, mLatLngInterpolator);
        }

        // The current location is put in front of the waypoints, so the first segment starts at
        // the driver. For example, waypoints [A, B] become [current, A, B], which gives two
        // polylines.
        if (geoPoints != null && geoPoints.size() > 0) {
            List<GeoPointAndDrawable> tmpList = new ArrayList<GeoPointAndDrawable>();
            tmpList.add(new GeoPointAndDrawable(myLocationDrawableProvider.getMyLocationDrawableID(), currentLocation));
            tmpList.addAll(geoPoints);
            getOverlaysTaskRunner.startTask(tmpList, this);
        }
        // Each update redraws the pickup marker, animates the camera to the current location, and
        // then asks zoomToAllMarkers to frame both markers once the map has loaded.
        if (IncarApp.getInstance().getPickUpLatLng() != null) {
            if (null != mapView && null != mapView.getGoogleMap()) {
                map = mapView.getGoogleMap();
            }
            if (map != null) {
                if (startMarker != null) {
                    startMarker.remove();
                }
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(IncarApp.getInstance().getPickUpLatLng());
                markerOptions.icon(bitmapDescriptorFromVector(IncarApp.getInstance().getContext(),
                        R.drawable.customer_pickup_icon));
                startMarker = map.addMarker(markerOptions);
                CameraPosition.Builder b = new CameraPosition.Builder();
                b.target(currentLocation);
                b.zoom(ApiConstants.ZOOM);
                map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(b.build()));
                MarkerAnimation.animateMarkerToGB(startMarker, IncarApp.getInstance().getPickUpLatLng(), mLatLngInterpolator);
                zoomToAllMarkers();
            }
        }

    }

    /**
     * Runs from the route task's onSuccess and replaces the previous polylines and waypoint
     * markers. mapView must be set.
     */
    @Override
    public void onNewOverlays(List<PolylineOptions> polylines) {
        // remove old overlays
        for (Polyline poly : lastOverlays) {
            poly.remove();
        }

        lastOverlays.clear();

        // add new overlays
        for (PolylineOptions polyline : polylines) {
            Polyline poly = mapView.getGoogleMap().addPolyline(polyline);
            lastOverlays.add(poly);
        }

        for (Marker marker : markers) {
            marker.remove();
        }

        markers.clear();

        for (GeoPointAndDrawable geoPoint : geoPoints) {

            CameraPosition position;
            CameraPosition.Builder builder = new CameraPosition.Builder();

            builder.target(geoPoint.getLatLng());

            builder.tilt(MAP_TILT);
            builder.zoom(ApiConstants.ZOOMforPopUp);
            position = builder.build();
            // Each new animateCamera interrupts the one before, so the camera ends up heading for
            // the last waypoint.
            mapView.getGoogleMap().animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(position));
            GoogleMap googleMap = mapView.getGoogleMap();

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(geoPoint.getLatLng());
            // Unlike the my-location and pickup icons, this icon is loaded with fromResource and
            // not converted from a vector, so the drawable ID must name a bitmap resource.
            markerOptions.icon(BitmapDescriptorFactory.fromResource(geoPoint.getDrawableID()));
            Marker marker = googleMap.addMarker(markerOptions);
            markers.add(marker);
        }
    }

    /**
     * reset location to map to last set location
     */
    public void resetLocation() {
        // Does nothing until a location has been received.
        if (lastLocation != null) {
            onNewCurrentLocation(lastLocation);
        }
    }

    /**
     * reset points to display on map
     *
     * @param newPoints
     */
    public void resetPoints(GeoPointAndDrawable... newPoints) {
        // With routing from the current location, the route is rebuilt only once a location is
        // known; otherwise it waits for the next update. Without it, the route runs between the
        // given points only, using a copy so later edits to geoPoints do not reach the task.
        geoPoints.clear();
        geoPoints.addAll(Arrays.asList(newPoints));
        if (lastLocation != null && mDisplayRouteFromCurrentLocation) {
            onNewCurrentLocation(lastLocation);
        } else if (!mDisplayRouteFromCurrentLocation) {
            getOverlaysTaskRunner.startTask(new ArrayList<GeoPointAndDrawable>(geoPoints), this);
        }
    }


    public void setDisplayRouteFromCurrentLocation(boolean displayRouteFromCurrentLocation) {

        // The listener is added or removed only when the flag actually changes, so repeated calls
        // do not register it twice.
        if (displayRouteFromCurrentLocation && !this.mDisplayRouteFromCurrentLocation) {
            myLocationProvider.addLocationListener(this);
        } else if (!displayRouteFromCurrentLocation && this.mDisplayRouteFromCurrentLocation) {
            Log.i(TAG, "Map Navigation Controller Removing Listener");
            myLocationProvider.removeLocationListener(this);
        }
        this.mDisplayRouteFromCurrentLocation = displayRouteFromCurrentLocation;
    }

    public void setFollowCurrentLocation(boolean followCurrentLocation) {
        this.followCurrentLocation = followCurrentLocation;
    }

    /**
     * Setter injection; it must be done before resetPoints or a location update with waypoints,
     * both of which call the runner.
     */
    @Inject
    public void setGetOverlaysTaskRunner(GetRouteOverlaysAsyncTask.Runner getOverlaysAsyncTaskRunner) {
        this.getOverlaysTaskRunner = getOverlaysAsyncTaskRunner;
    }

    /**
     * Tilt and bearing are left at the builder's defaults, so the view turns north-up and flat.
     * mapView must be set.
     */
    public void setMapCentre(LatLng destination) {

        CameraPosition position;
        CameraPosition.Builder builder = new CameraPosition.Builder();

        builder.target(destination);

        builder.zoom(ApiConstants.ZOOM);
        position = builder.build();
        mapView.getGoogleMap().animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(position));
    }

    public void setMapView(ExtendedMapFragment mapView) {
        this.mapView = mapView;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The first sensor value, rounded, becomes the camera bearing. It is recorded even when
        // there is no location yet, but the camera moves only once lastLocation exists.
        lastBearing = Math.round(event.values[0]);
        if (lastLocation == null) {
            return;
        }
        CameraPosition position;
        CameraPosition.Builder builder = new CameraPosition.Builder();

        builder.target(lastLocation);

        builder.tilt(MAP_TILT);
        builder.bearing(lastBearing);
        builder.zoom(ApiConstants.ZOOM);
        position = builder.build();
        mapView.getGoogleMap().animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(position));
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
