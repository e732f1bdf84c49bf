package com.CalreVik.driver.locations;

import android.app.PendingIntent;

import com.google.android.gms.maps.model.LatLng;

/**
 * Two delivery styles share one registry: a LocationListener callback, or a PendingIntent that
 * receives the Location under LOCATION_EXTRA. In LocationProviderImpl, overloads without an
 * Accuracy use HIGH_ACCURACY. A single-update and a periodic registration of the same target are
 * separate entries, so stopping periodic updates for a target leaves its pending single request in
 * place. stopLocationUpdates() without arguments drops every registration.
 */
public interface LocationProvider {
    /**
     * Each constant maps to its own priority code in LocationProviderImpl.setAccuracy; a new
     * constant needs a case there, or requests keep whatever priority they were built with.
     */
    public enum Accuracy {
        /**
         * Request for high accuracy - see {@link com.google.android.gms.location.LocationRequest#setPriority(int)} with value of {@link com.google.android.gms.location.LocationRequest#PRIORITY_HIGH_ACCURACY}
         */
        HIGH_ACCURACY,
        /**
         * Request for balanced power accuracy - see {@link com.google.android.gms.location.LocationRequest#setPriority(int)} with value of {@link com.google.android.gms.location.LocationRequest#PRIORITY_BALANCED_POWER_ACCURACY}
         */
        BALANCED_POWER_ACCURACY,
        /**
         * Request for low power - see {@link com.google.android.gms.location.LocationRequest#setPriority(int)} with value of {@link com.google.android.gms.location.LocationRequest#PRIORITY_LOW_POWER}
         */
        LOW_POWER,
        /**
         * Request for no power - see {@link com.google.android.gms.location.LocationRequest#setPriority(int)} with value of {@link com.google.android.gms.location.LocationRequest#PRIORITY_NO_POWER}
         */
        NO_POWER
    }

    /**
     * Defines an extra key in combination with {@link android.app.PendingIntent}
     * for {@link #requestSingleLocationUpdate(android.app.PendingIntent, LocationProvider.Accuracy)}
     * and {@link #requestLocationUpdates(android.app.PendingIntent, LocationProvider.Accuracy)}
     * operations
     */
    public static final String LOCATION_EXTRA = "location";

    /**
     * Request single update for the location
     * @param pendingIntent
     */
    void requestSingleLocationUpdate(PendingIntent pendingIntent);

    /**
     * Request single update for the location with the given accuracy
     * @param pendingIntent
     * @param accuracy
     */
    void requestSingleLocationUpdate(PendingIntent pendingIntent, Accuracy accuracy);

    /**
     * Requests periodic updates of the location
     * @param pendingIntent
     */
    void requestLocationUpdates(PendingIntent pendingIntent);

    /**
     * Requests periodic updates of the location with the given accuracy
     * @param pendingIntent
     * @param accuracy
     */
    void requestLocationUpdates(PendingIntent pendingIntent, Accuracy accuracy);

    /**
     * Removes sending of periodic updates of the location to {@link android.app.PendingIntent} registered earlier in
     * {@link #requestLocationUpdates(android.app.PendingIntent)} or {@link #requestLocationUpdates(android.app.PendingIntent, LocationProvider.Accuracy)}
     * @param pendingIntent
     */
    void stopLocationUpdates(PendingIntent pendingIntent);

    /**
     * Resolves the last location through {@link com.google.android.gms.location.FusedLocationProviderApi#getLastLocation(com.google.android.gms.common.api.GoogleApiClient)}.
     * @return the last known location, or null if it isn't available
     */
    LatLng getLastLocation();

    /**
     * Stops all periodic location updates
     */
    void stopLocationUpdates();

    /**
     * Request single update for the location
     * @param listener
     */
    void requestSingleLocationUpdate(LocationListener listener);

    /**
     * Request single update for the location with the given accuracy
     * @param listener
     * @param accuracy
     */
    void requestSingleLocationUpdate(LocationListener listener, Accuracy accuracy);

    /**
     * Requests periodic updates of the location
     * @param listener
     */
    void requestLocationUpdates(LocationListener listener);

    /**
     * Requests periodic updates of the location with the given accuracy
     * @param listener
     * @param accuracy
     */
    void requestLocationUpdates(LocationListener listener, Accuracy accuracy);

    /**
     * Removes sending of periodic updates of the location to {@link LocationListener}
     * registered earlier in
     * {@link #requestLocationUpdates(LocationListener)} or {@link #requestLocationUpdates(LocationListener, Accuracy)}
     * @param locationListener
     */
    void stopLocationUpdates(LocationListener locationListener);
}
