/*
 * Runs as a foreground service that passes location fixes to the IncarApp application, but only
 * while Track reports an active track. Whether updates run depends on the "shouldListen" boolean
 * in the app's prefsSmall, which is read at creation and watched for changes. A start command with
 * a true "stop" extra stops all tracks and updates. Each start and stop also sets the app's
 * isListening flag, and the connectivity receiver checks that flag before it restarts updates.
 */
package com.CalreVik.driver.services;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.CalreVik.driver.AppUtils;
import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.gpsodometer.Track;
import com.CalreVik.driver.locations.LocationListener;
import com.CalreVik.driver.locations.LocationProvider;
import com.google.inject.Inject;

import roboguice.service.RoboService;

public class LocationTrackService extends RoboService implements SharedPreferences.OnSharedPreferenceChangeListener, LocationListener {


    private static final String TAG = LocationTrackService.class.getSimpleName();

    private IBinder binder = new ServiceBinder();
    private NetworkChangeReceiver networkChangeReceiver;

    @Inject
    private LocationProvider locationProvider;

    private IncarApp getApp() {
        // The application object is assumed to be an IncarApp; the cast throws otherwise.
        return ((IncarApp) getApplication());
    }

    private void startLocationUpdates() {
        locationProvider.requestLocationUpdates(this);
        // The flag is set after the request, and NetworkChangeReceiver reads it to decide whether
        // to restart updates.
        getApp().isListening = true;
    }

    private void stopLocationUpdates() {
        locationProvider.stopLocationUpdates();
        getApp().isListening = false;
    }

    private void trackLocation(Location location) {
        Log.i(TAG, "Tracking location: " + location);
        IncarApp app = (IncarApp) getApplicationContext();
        // Fixes are dropped when no track is active, even though updates may still be running.
        if (Track.isAnyTracking(app)) {
            app.newLocationReceived(location);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(2, AppUtils.startMyOwnForeground(this));
        } else {
            startForeground(1, new Notification());
        }

        // Registered before shouldListen is read, so a change made after the read still starts or
        // stops updates.
        getApp().prefsSmall.registerOnSharedPreferenceChangeListener(this);

        // Updates start here only if the preference was already true. Without it, only a
        // preference change starts them; a network change only restarts running updates.
        boolean shouldListen = getApp().prefsSmall.getBoolean("shouldListen", false);

        // listen for new Network
        networkChangeReceiver = new NetworkChangeReceiver();
        registerReceiver(networkChangeReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));



        if (shouldListen) {
            startLocationUpdates();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");

        // Unregistered first, so a preference change during teardown cannot start updates again.
        getApp().prefsSmall.unregisterOnSharedPreferenceChangeListener(this);

        stopLocationUpdates();

        try {
            unregisterReceiver(networkChangeReceiver);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

    }

    @Override
    public void onLocationReceived(Location location) {
        Log.d(TAG, "Receive location " + location);
        trackLocation(location);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Other keys are ignored; a removed "shouldListen" reads as false and stops updates.
        if (key.equals("shouldListen")) {
            if (prefs.getBoolean("shouldListen", false)) {
                startLocationUpdates();
            } else {
                stopLocationUpdates();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startForeground is called again on every start command, not only in onCreate.
        super.onStartCommand(intent, flags, startId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(2, AppUtils.startMyOwnForeground(this));
        } else {
            startForeground(1, new Notification());
        }

        if (intent != null) {
            Bundle b = intent.getExtras();
            // The extra must be present and true; a "stop" of false changes nothing.
            if (b != null && b.containsKey("stop")) {
                if (b.getBoolean("stop", false)) {
                    Log.i(TAG, "Stop location service");
                    Track.stopTrackingAll(getApp());
                    stopLocationUpdates();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // On O and later this only removes the notification and leaves the service
                        // running; on older versions the service stops itself.
                        stopForeground(true);
                    }
                    else {
                        stopSelf();
                    }
                }
            }
        }

        // A recreated service gets a null intent, which skips the stop check.
        return START_STICKY;
    }

    public class ServiceBinder extends Binder {

        public LocationTrackService getService() {
            return LocationTrackService.this;
        }

    }

    private class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Restarts updates on a connectivity change only while they are already running.
            if (getApp().isListening) {
                startLocationUpdates();
            }
        }

    }
}
