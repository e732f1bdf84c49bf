/*
 * Runs as a foreground service that takes each location fix from the injected LocationProvider,
 * builds a JSON record from it, and PUTs that record to the cabs/location endpoint. Each record
 * holds the position, a bearing worked out from the previous fix, the AccelerationVector reading,
 * and the battery state read just before building. onCreate must run first: it starts the
 * foreground notification, gets the acceleration source, registers a connectivity receiver, and
 * then starts updates. Each connectivity broadcast requests updates again. Bound clients reach the
 * instance through ServiceBinder.
 */
package com.CalreVik.driver.services;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.CalreVik.driver.AppUtils;
import com.CalreVik.driver.api2.ApiConstants;
import com.CalreVik.driver.async.NetworkSubscriber;
import com.CalreVik.driver.http.HttpHandler;
import com.CalreVik.driver.locations.AccelerationVector;
import com.CalreVik.driver.locations.LocationListener;
import com.CalreVik.driver.locations.LocationProvider;
import com.CalreVik.driver.utils.ObservableUtils;
import com.google.inject.Inject;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.service.RoboService;

import rx.Observable;
import rx.functions.Func0;

public class LocationSendService extends RoboService implements LocationListener {

    private static final String TAG = LocationSendService.class.getSimpleName();

    /**
     * Set in onCreate before updates start; getJsonObjectForLocation reads it on every fix, so it
     * must not be null by then.
     */
    private AccelerationVector accelerationVector;
    /**
     * Last bearing sent; starts at 0 and replaces a bearing of exactly zero.
     */
    private float previousBearing;
    /**
     * Set only after a fix has been sent, so while a record is built it still holds the fix before
     * it.
     */
    private Location previousLocation;
    private NetworkChangeReceiver networkChangeReceiver;
    private IBinder binder = new ServiceBinder();
    /**
     * Defaults stand only until the first fix; sendBatteryStatus overwrites both fields before
     * each record is built.
     */
    private String battery_level="1";
    private boolean battery_charging=false;


    @Inject
    private LocationProvider locationProvider;

    @Inject
    private HttpHandler httpHandler;

    /**
     * Returns null if any put fails, and sendLocation then skips the network call for that fix.
     */
    private JSONObject getJsonObjectForLocation(Location location) {
        sendBatteryStatus();
        JSONObject json = new JSONObject();
        JSONObject deviceOptions=new JSONObject();
        try {
            // Degrees are scaled to integer micro-degrees, so 12.345678 becomes 12345678; any
            // digits past the sixth are cut off by the int cast.
            json.put("latitude", (int) (location.getLatitude() * 1E6));
            json.put("longitude", (int) (location.getLongitude() * 1E6));

            float[] vector = accelerationVector.getVector();

            // The first fix has no predecessor, so it sends a bearing of 0.0 and leaves
            // previousBearing unchanged.
            if (previousLocation != null) {
                float bearing = previousLocation.bearingTo(location);
                // A bearing of exactly zero repeats the last stored bearing, so the heading stays
                // at its prior value instead of falling back to 0.
                if (Float.compare(bearing, 0) == 0) bearing = previousBearing;
                json.put("bearing", bearing);
                previousBearing = bearing;
            } else {
                json.put("bearing", 0.0);
            }

            json.put("vector1", vector[0]);
            json.put("vector2", vector[1]);
            json.put("vector3", vector[2]);
            deviceOptions.put("device_battery_value",battery_level);
            deviceOptions.put("device_is_charging",battery_charging);
            json.put("device_options",deviceOptions);


            return json;

        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Reads the sticky battery broadcast by registering a null receiver, which returns the last
     * intent without keeping a registration, and stores the state in the two battery fields for
     * the record.
     */
    private void sendBatteryStatus() {

        /**get the battery charging state **/
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = registerReceiver(null, ifilter);
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // Only BATTERY_STATUS_CHARGING counts as charging; full, discharging or a missing extra
        // (-1) all give false.
        battery_charging = (status == BatteryManager.BATTERY_STATUS_CHARGING);
/**
 * get the battery status
 * **/
        int percentage = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
          // Stores the raw EXTRA_LEVEL value as a string; a missing extra gives "0".
          battery_level = String.valueOf(percentage);


    }

    /**
     * Sending is fire-and-forget: the result is only logged, and a failed PUT goes to onError
     * without any retry here.
     */
    private void sendLocation(final Location location) {
        JSONObject json = getJsonObjectForLocation(location);
        if (json != null) {
            sendLocationRequest(json)
                    .compose(ObservableUtils.<String>applyIoSchedulers())
                    .subscribe(new NetworkSubscriber<String>(this){

                                   @Override
                                   public void onError(Throwable e) {
                                       super.onError(e);
                                       Log.e(TAG, "error sending location", e);
                                   }

                                   @Override
                                   public void onNext(String s) {
                                       Log.d(TAG, "sent location: " + s);
                                   }
                               }
                    );

        }
    }

    private Observable<String> sendLocationRequest(final JSONObject json) {
        // defer postpones the PUT until subscription, so it runs on the scheduler that compose
        // sets in sendLocation rather than on the calling thread.
        return Observable.defer(new Func0<Observable<String>>() {
            @Override
            public Observable<String> call() {


                Log.d(TAG,json.toString());
                try {
                    String result = httpHandler.executePut(ApiConstants.LOCATION_API_URL + "cabs/location", json.toString());
                    Log.d("battery_result",json.toString());

                    return Observable.just(result);
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                    // The IOException is turned into an error emission, so it reaches the
                    // subscriber's onError and is not thrown.
                    return Observable.error(e);
                }
            }
        });
    }

    private void startLocationUpdates() {
        locationProvider.requestLocationUpdates(this);
    }

    private void stopLocationUpdates() {
        locationProvider.stopLocationUpdates();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later the notification comes from AppUtils under id 2; on older versions an
            // empty Notification under id 1 is used.
            startForeground(2, AppUtils.startMyOwnForeground(this));
        } else {
            startForeground(1, new Notification());
        }



        // Must come before startLocationUpdates, because a fix can arrive as soon as updates are
        // requested.
        accelerationVector = AccelerationVector.getInstance(this);

        // listen for new Network
        networkChangeReceiver = new NetworkChangeReceiver();
        registerReceiver(networkChangeReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        startLocationUpdates();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        stopLocationUpdates();
        // An exception from unregistering is logged and not rethrown, so destruction still
        // finishes.
        try {
            unregisterReceiver(networkChangeReceiver);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onLocationReceived(Location location) {
        Log.d(TAG, "Receive location " + location);
        sendLocation(location);
        // Must follow sendLocation; if it were set first, the bearing would be measured from the
        // fix to itself.
        previousLocation = location;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The system may recreate the service after killing it, and onCreate then restarts
        // updates; the intent itself is ignored.
        return START_STICKY;
    }


    private class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Requests updates again on every connectivity change, with no check on whether they
            // are already running.
            startLocationUpdates();
        }

    }

    /**
     * Returns the outer service instance itself, so a bound client can call it directly.
     */
    public class ServiceBinder extends Binder {

        public LocationSendService getService() {
            return LocationSendService.this;
        }

    }

}
