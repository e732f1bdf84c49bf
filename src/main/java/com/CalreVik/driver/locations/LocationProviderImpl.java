/*
 * Wraps the fused location API of Google Play services behind LocationProvider, delivering fixes
 * either to LocationListener callbacks or by firing PendingIntents with the fix under
 * LOCATION_EXTRA. Every request adds an entry to a shared concurrent set and then calls
 * requestUpdates, which builds and connects the GoogleApiClient if needed. Once connected,
 * onConnected re-enters requestUpdates, which pushes the last known fix and subscribes for
 * periodic updates. Each fix in onLocationChanged fans out through notifyListener, which drops
 * single-shot and undeliverable entries. RoboGuice context events drive the lifecycle: pause
 * unsubscribes, start and resume reconnect or resubscribe, and destroy clears everything and
 * discards the client.
 */
package com.CalreVik.driver.locations;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.inject.Inject;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import roboguice.context.event.OnDestroyEvent;
import roboguice.activity.event.OnPauseEvent;
import roboguice.activity.event.OnResumeEvent;
import roboguice.context.event.OnStartEvent;
import roboguice.event.Observes;
import roboguice.inject.ContextSingleton;

/**
 * RoboGuice keeps one instance per context, so each context has its own registration set and
 * client.
 */
@ContextSingleton
class LocationProviderImpl implements LocationProvider, GoogleApiClient
        .ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener {

    private static final String TAG = LocationProviderImpl.class.getSimpleName();

    /**
     * Milliseconds, as LocationRequest intervals expect.
     */
    private static final int UPDATE_INTERVAL = 10 * 1000;
    private static final int FASTEST_UPDATE_INTERVAL = 10 * 1000;

    /**
     * A concurrent set lets notifyListener remove entries while iterating it. Membership relies on
     * Listener.equals, so the same target registered as single and as periodic counts as two
     * entries.
     */
    private Set<Listener> locationListeners = Collections.newSetFromMap(new ConcurrentHashMap<Listener, Boolean>());
    /**
     * Null until it is built, either here in the constructor when Play services is available or
     * later by requestUpdates; disconnectClient sets it back to null.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Assigned only while null, so the first request's interval, priority and update count govern
     * the subscription from then on.
     */
    private LocationRequest locationRequest;
    private Context context;

    @Inject
    public LocationProviderImpl(Context context) {
        this.context = context.getApplicationContext();
        // When Play services is unavailable, no client is built here; requestUpdates still builds
        // one on the first request.
        if(isPlayServicesEnabled()){
            buildGoogleApiClient();
        }


    }

    private void buildGoogleApiClient() {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
        builder.addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this);
        builder.addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this);
        builder.addApi((Api) LocationServices.API);
        googleApiClient = builder.build();
    }

    private void disconnectClient() {
        locationListeners.clear();

        if (googleApiClient != null) {
            // disconnect is called only when a connection is up or in progress.
            if (googleApiClient.isConnected() || googleApiClient.isConnecting()) {
                googleApiClient.disconnect();
            }
            googleApiClient.unregisterConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this);
            googleApiClient.unregisterConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this);
            // Without its callbacks the client would never report onConnected again, so the next
            // request builds a new one.
            googleApiClient = null;

        }
    }

    /**
     * A duration of -1 selects the defaults; otherwise the same value goes to both setInterval and setFastestInterval, e.g.
     * 10000 for every public request.
     */
    private LocationRequest getLocationRequest(long duration, Accuracy accuracy){
        LocationRequest request = LocationRequest.create();
        request.setInterval(duration == -1 ? UPDATE_INTERVAL : duration);
        request.setFastestInterval(duration == -1 ? FASTEST_UPDATE_INTERVAL : duration);
        setAccuracy(accuracy, request);
        return request;
    }

    private boolean isListenersAdded(){
        return locationListeners.size()>0;
    }

    /**
     * Checks that Google Play services are available; otherwise shows the error to the user.
     */
    private boolean isPlayServicesEnabled(){
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // Any non-zero result counts as unavailable, and showErrorNotification runs with it before false is
        // returned.
        if(result != 0){
            GooglePlayServicesUtil.showErrorNotification(result, context);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Delivers one fix to every entry, preferring the direct callback and otherwise firing the
     * PendingIntent. Entries with neither target, entries whose intent is cancelled, and
     * single-update entries are removed during the loop.
     */
    private void notifyListener(Location location) {
        for (Listener listener : locationListeners) {
            if(listener.locationListener!=null){
                listener.locationListener.onLocationReceived(location);
            } else if(listener.pendingIntent!=null){
                Intent intent = new Intent();
                // Sets the PendingIntent's toString as the action, and the fix goes under
                // LOCATION_EXTRA for the receiver to read.
                intent.setAction(listener.pendingIntent.toString());
                intent.putExtra(LOCATION_EXTRA, location);
                try {
                    // send merges this fill-in intent with the PendingIntent's own. A
                    // CanceledException drops the entry so later fixes skip it.
                    listener.pendingIntent.send(context, 1, intent);
                    Log.d(TAG, "send location to "+ listener.pendingIntent.toString());
                } catch (PendingIntent.CanceledException e) {
                    Log.e(TAG, "Can't send location to "+listener.pendingIntent+" due to "+e
                            .getMessage());
                    locationListeners.remove(listener);
                }
            } else {
                locationListeners.remove(listener);
            }

            // A single-update entry may already have been removed above; removing it again has no
            // effect on the set.
            if (listener.isSingleUpdate){
                locationListeners.remove(listener);
            }
        }
    }

    private void requestUpdates(LocationRequest request) {
        // The argument is used only when nothing is stored yet; a null argument in that case
        // selects the default interval with balanced-power priority.
        if (locationRequest == null) locationRequest = request == null ? getLocationRequest
                (-1,Accuracy
                .BALANCED_POWER_ACCURACY) : request;
        // Rebuilds the client after disconnectClient, or when the constructor skipped building it.
        if (googleApiClient == null) buildGoogleApiClient();
        // Before isConnected() holds, only connect() is called; onConnected comes back through this method when
        // listeners exist.
        if (!googleApiClient.isConnected()) {
            googleApiClient.connect();
        } else {
            // The branch runs only when fine and coarse location are both denied; either one being
            // granted lets the subscription proceed.
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat.checkSelfPermission(context,Manifest.permission
                    .ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // No location permission: bring the app's launch activity back to the front
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                // NEW_TASK is required because context is the application context, not an
                // activity; CLEAR_TOP removes activities above an existing instance of the launch
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Location location = LocationServices.FusedLocationApi.getLastLocation
                        (googleApiClient);
                if(location!=null){
                    // The cached fix goes through onLocationChanged, so a single-update entry may
                    // be satisfied and removed before any periodic update arrives.
                    onLocationChanged(location);
                }

                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);            }
        }
    }

    private void setAccuracy(Accuracy accuracy, LocationRequest request) {
        // accuracy must not be null, because switching on a null enum throws NullPointerException.
        switch (accuracy){
            case HIGH_ACCURACY:
                request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                break;
            case BALANCED_POWER_ACCURACY:
                request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                break;
            case LOW_POWER:
                request.setPriority(LocationRequest.PRIORITY_LOW_POWER);
                break;
            case NO_POWER:
                request.setPriority(LocationRequest.PRIORITY_NO_POWER);
                break;
        }
    }

    private void stopUpdates() {
        // Only unsubscribes. The client stays connected and registrations are kept, so
        // onContextResumed can resubscribe.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    @Override
    public LatLng getLastLocation() {
        // Null when there is no client, when isConnected() or isConnecting() rule it out, when no location permission
        // is granted, or when no fix is known.
        if (googleApiClient != null && googleApiClient.isConnected() && !googleApiClient.isConnecting()) {
            Location lastLocation = null;
            if (context != null) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission
                        .ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // No location permission: bring the app's launch activity back to the front
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return null;
                }
                    lastLocation = LocationServices.FusedLocationApi.getLastLocation
                            (googleApiClient);

            }
            if (lastLocation == null) return null;
            return new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        } else {
            return null;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.i(TAG, "Connected to location service");
        // A connection made with no registrations, e.g. from onContextStart, does not subscribe.
        if(isListenersAdded()){
            requestUpdates(locationRequest);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "Connection failed due to " + connectionResult.getErrorMessage());
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects right away; onConnected then resubscribes if registrations remain.
        if(googleApiClient!=null) googleApiClient.connect();
    }

    public void onContextDestroyed(@Observes OnDestroyEvent onDestroyEvent){
        Log.i(TAG, "onDestroyEvent");
        // Destroy clears registrations and discards the client, so the next request builds a new
        // one.
        stopLocationUpdates();
    }

    public void onContextPause(@Observes OnPauseEvent onPausedEvent){
        Log.i(TAG, "onPauseEvent");
        stopUpdates();
    }

    public void onContextResumed(@Observes OnResumeEvent onResumeEvent){
        Log.i(TAG, "onResumeEvent");
        if(isListenersAdded()){
            requestUpdates(locationRequest);
        }
    }

    public void onContextStart(@Observes OnStartEvent onStartEvent){
        Log.i(TAG, "onStartEvent");
        // Start only reconnects; the subscription waits for onConnected with registrations
        // present, or for a resume.
        if(googleApiClient!=null && !googleApiClient.isConnected()){
            googleApiClient.connect();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.i(TAG, "Receive location: "+location);
        // A fix that arrives with no registrations stops the subscription instead of being
        // delivered.
        if(isListenersAdded()){
            notifyListener(location);
        } else {
            stopUpdates();
        }
    }

    @Override
    public void requestLocationUpdates(LocationListener listener) {
        requestLocationUpdates(listener, Accuracy.HIGH_ACCURACY);
    }

    @Override
    public void requestSingleLocationUpdate(LocationListener listener) {
        requestSingleLocationUpdate(listener, Accuracy.HIGH_ACCURACY);
    }

    @Override
    public void stopLocationUpdates(LocationListener locationListener) {
        // Because equality includes isSingleUpdate, this removes only the periodic entry; a
        // pending single-update entry for the same callback remains.
        locationListeners.remove(new Listener(locationListener));
        if(!isListenersAdded()){
            stopUpdates();
        }
    }

    @Override
    public void requestLocationUpdates(LocationListener locationListener, Accuracy accuracy) {
        // A duplicate periodic registration is ignored entirely, so its accuracy never takes
        // effect.
        if(locationListeners.add(new Listener(locationListener))) {
            LocationRequest locationRequest = getLocationRequest(UPDATE_INTERVAL, accuracy);
            // Repeats the priority that getLocationRequest already set.
            setAccuracy(accuracy, locationRequest);
            requestUpdates(locationRequest);
        }
    }

    @Override
    public void requestSingleLocationUpdate(LocationListener locationListener, Accuracy accuracy) {
        // Added without checking the result; a duplicate single entry collapses into one set
        // element but still triggers another requestUpdates.
        locationListeners.add(new Listener(locationListener, true));
        LocationRequest locationRequest = getLocationRequest(UPDATE_INTERVAL, accuracy);
        // Takes effect only if this request becomes the stored one; otherwise single-shot delivery
        // comes from notifyListener removing the entry.
        locationRequest.setNumUpdates(1);
        setAccuracy(accuracy, locationRequest);
        requestUpdates(locationRequest);
    }

    @Override
    public void stopLocationUpdates(PendingIntent pendingIntent) {
        // Unlike the LocationListener variant, stopUpdates runs only when an entry was actually
        // removed and none remain.
        if(locationListeners.remove(new Listener(pendingIntent)) && !isListenersAdded()){
            stopUpdates();
        }
    }

    @Override
    public void requestLocationUpdates(PendingIntent pendingIntent) {
        requestLocationUpdates(pendingIntent, Accuracy.HIGH_ACCURACY);
    }

    @Override
    public void requestSingleLocationUpdate(PendingIntent pendingIntent) {
        requestSingleLocationUpdate(pendingIntent, Accuracy.HIGH_ACCURACY);
    }

    @Override
    public void stopLocationUpdates() {
        // After unsubscribing, disconnectClient drops the client, so a later request connects from
        // scratch.
        locationListeners.clear();
        stopUpdates();
        disconnectClient();
    }

    @Override
    public void requestLocationUpdates(PendingIntent pendingIntent, Accuracy accuracy) {
        if (locationListeners.add(new Listener(pendingIntent))) {
            LocationRequest request = getLocationRequest(UPDATE_INTERVAL, accuracy);
            setAccuracy(accuracy, request);
            requestUpdates(request);
        }
    }

    @Override
    public void requestSingleLocationUpdate(PendingIntent pendingIntent, Accuracy accuracy) {
        locationListeners.add(new Listener(pendingIntent, true));
        LocationRequest request = getLocationRequest(UPDATE_INTERVAL, accuracy);
        request.setNumUpdates(1);
        setAccuracy(accuracy, request);
        requestUpdates(request);
    }

    /**
     * One registration: the public constructors set at most one of locationListener or
     * pendingIntent, plus whether the entry is single-shot.
     */
    private static class Listener {
        private final LocationListener locationListener;
        private final PendingIntent pendingIntent;
        private final boolean isSingleUpdate;

        public Listener(LocationListener listener) {
            this(listener, false);
        }

        public Listener(LocationListener listener, boolean isSingle) {
            this(listener, null, isSingle);
        }

        public Listener(PendingIntent intent) {
            this(intent, false);
        }

        public Listener(PendingIntent intent, boolean isSingle) {
            this(null, intent, isSingle);
        }

        private Listener(LocationListener listener, PendingIntent intent, boolean isSingle){
            locationListener = listener;
            pendingIntent = intent;
            isSingleUpdate = isSingle;
        }

        /**
         * Equality covers both targets and isSingleUpdate; this lets the set hold a periodic and a
         * single entry for one target, and the stop methods remove by matching it.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Listener listener = (Listener) o;

            if (isSingleUpdate != listener.isSingleUpdate) return false;
            if (this.locationListener != null ? !this.locationListener.equals(listener.locationListener) : listener.locationListener != null)
                return false;
            return !(pendingIntent != null ? !pendingIntent.equals(listener.pendingIntent) : listener.pendingIntent != null);

        }

        @Override
        public int hashCode() {
            // Combines the same three fields as equals, e.g. listener hash 2, no intent, single
            // gives 31*(31*2+0)+1 = 1923.
            int result = locationListener != null ? locationListener.hashCode() : 0;
            result = 31 * result + (pendingIntent != null ? pendingIntent.hashCode() : 0);
            result = 31 * result + (isSingleUpdate ? 1 : 0);
            return result;
        }
    }

}
