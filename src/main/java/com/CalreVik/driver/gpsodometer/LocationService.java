/*
 * Runs a foreground service that feeds GPS fixes to the application through
 * IncarApp.newLocationReceived. Listening follows the "shouldListen" flag in the app's prefsSmall:
 * the flag is read once in onCreate and watched afterwards, and each change becomes a "start" or
 * "stop" message. All registration and removal of location updates happens in IncomingHandler, on
 * the handler's thread, whichever thread asked for it. ServiceTimer only posts "start" and "sleep"
 * messages to that handler. isActive, locationUpdateCount and the two timestamps are shared by the
 * location callback, the handler and the timer thread, and the app's isListening flag is written
 * here and read by the timer.
 */
package com.CalreVik.driver.gpsodometer;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.CalreVik.driver.AppUtils;
import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.utils.time.SystemTime;

import java.lang.ref.WeakReference;

public class LocationService extends Service
        implements LocationListener, SharedPreferences.OnSharedPreferenceChangeListener,
        GpsStatus.Listener {

    private static final String TAG = LocationService.class.getSimpleName();
    LocationManager locationManager;
    LocationService thisLocService;
    /**
     * Milliseconds between GPS duty cycles. At 0, every fix is forwarded and onCreate starts no
     * timer.
     */
    int updateInterval;
    /**
     * Fixes received since the last registration. It is reset by stop and sleep, and while duty
     * cycling it is used to drop the first two fixes.
     */
    int locationUpdateCount = 0;
    /**
     * Also set when "start" is handled, just before timeRegisteredLocMan. So with no fix since
     * registration, the time since the last fix exceeds the time since registration by only the
     * duration of the registration call.
     */
    long timeLastRecievedLocationChanged = 0;
    long timeRegisteredLocMan = 0;
    /**
     * True while updates are registered: set by "start" and cleared by "stop", "sleep" and the
     * stop intent.
     */
    boolean isActive = false;
    private boolean pubNubIsOn = false;
    String CHANNEL_ID = "oway.driver";
    String CHANNEL_NAME="Oway DRIVER";

    /**
     * Random number from 0 to 999 appended to log lines to tell service instances apart.
     */
    int tid = (int)(Math.random()*1000);
    ServiceTimer serviceTimer = null;

    /**
     * Built in a field initializer, so the handler binds to the looper of the thread constructing
     * the service, which for a service is the main thread; requestLocationUpdates therefore runs
     * on a thread with a looper.
     */
    Handler handler = new IncomingHandler(this);

    public LocationService() {
        Log.v("wtf", "location cervix constructor " + tid);
    }

    public IncarApp getApp(){
        return (IncarApp) getApplication();
    }

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public void onCreate() {

        Log.v("wtf", "location cervix onCreate() " + tid);

        // Keeps the service in the foreground. On O and later the notification must belong to a
        // channel, which AppUtils.startMyOwnForeground supplies, while older versions accept a
        // bare Notification.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForeground(2, AppUtils.startMyOwnForeground(LocationService.this));
        }
        else{
            startForeground(1, new Notification());
        }

        thisLocService = this;


        // Registered before the initial read so that later changes of "shouldListen" are seen;
        // onDestroy unregisters it.
        getApp().prefsSmall.registerOnSharedPreferenceChangeListener(this);

        updateInterval = 0;

        if(getApp().prefsSmall.getBoolean("shouldListen", false)){
            subscribeToLocationUpdates();
        }

        // Any earlier timer is shut down first so two never poll at once. A new one starts only
        // when updateInterval is positive.
        if(serviceTimer != null) serviceTimer.shutdown();
        if(updateInterval > 0) {
            serviceTimer = new ServiceTimer();
            serviceTimer.start();
        }

    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "onLocationChanged : " + location);

        locationUpdateCount++;
        timeLastRecievedLocationChanged = SystemTime.getSystemTime();

        // Example: with updateInterval 60000, the first and second fixes after each registration
        // are counted but dropped, and the third onward are forwarded.
        if(updateInterval == 0) {
            getApp().newLocationReceived(location);
        } else {
            // questionable value - it seems it takes a few to become stable
            if(locationUpdateCount > 2)
                getApp().newLocationReceived(location);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Only the "shouldListen" key is handled. True posts "start"; false posts "stop", which
        // also ends the timer.
        if (key.equals("shouldListen")) {
            if (!preferences.getBoolean(key, false)) {
                unSubscribeToLocationUpdates();
            } else {
                subscribeToLocationUpdates();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY, returned below, lets the system restart the service with a null intent,
        // hence the null checks. The stop path repeats onDestroy's cleanup and also resets the fix
        // count before stopSelf.
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            if(bundle.containsKey("stop")){
                if(bundle.getBoolean("stop", false)){
                    Log.d("reali", "onStartCommand stop");
                    Track.stopTrackingAll(getApp());

                    if (locationManager != null) {
                        locationManager.removeUpdates(thisLocService);
                        locationManager.removeGpsStatusListener(thisLocService);
                    }
                    isActive = false;
                    locationUpdateCount = 0;

                    if (serviceTimer != null) serviceTimer.shutdown();
                    stopSelf();
                }

            }
        }
        return START_STICKY;
    }


    public void subscribeToLocationUpdates() {

        // The new thread only posts the message. The registration itself runs later on the
        // handler's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Post a start message to the handler
                Message msg = handler.obtainMessage();
                msg.obj = "start";
                handler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * Posted from the caller's thread and handled on the handler's thread, after any "start"
     * already queued.
     */
    public void unSubscribeToLocationUpdates() {
        // Post a stop message to the handler
        Message msg = handler.obtainMessage();
        msg.obj = "stop";
        handler.sendMessage(msg);
    }

    /**
     * Unregistering keeps a destroyed service from reacting to later preference changes. Update
     * removal is skipped when no "start" was ever handled.
     */
    @Override
    public void onDestroy() {
        getApp().prefsSmall.unregisterOnSharedPreferenceChangeListener(this);
        if (locationManager != null) {
            locationManager.removeUpdates(thisLocService);
            locationManager.removeGpsStatusListener(thisLocService);
        }
        isActive = false;
        if (serviceTimer != null) serviceTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // This method is required for binding, but we don't need to implement it so simply return null.
        return null;
    }

    // periodically check to see if we should be focused.
    // if true, we will start to listen to location messages
    // if not, we should pause / turn off location messages
    // callbacks from GPS itself will let us know if MSG's are coming in or not
    class ServiceTimer extends Thread {
        /**
         * volatile because shutdown is called from other threads while run polls the flag. The
         * loop ends within one sleep period after shutdown.
         */
        private volatile boolean done = false;
        private volatile boolean paused = false;	// for generation pause/resume
        public ServiceTimer() {

        }
        public void shutdown(){
            done = true;
        }
        public void pause() {	// this doesn't really do any pausing
            paused = true;
        }
        public void unPause() {
            paused = false;
        }
        public synchronized void run() {
            while (!done) {
                long ts = SystemTime.getSystemTime();
                // Default poll period of 500 ms; the two sleep branches lengthen it.
                int sleepMillis = 500;
                int duration;

                if (isActive) {
                    // sleep if:
                    //   registered for more than 20 seconds
                    //   (and last msg rx'd was more than 10 ms later than registration or
                    //     more than 30 seconds ago)
                    long timeSinceRegistered = ts - timeRegisteredLocMan;
                    long timeSinceLast = ts - timeLastRecievedLocationChanged;
                    // Example: registered 40000 ms ago with the latest fix 31000 ms ago, both
                    // tests pass (over 20000, and over 30000), so the GPS is released and the loop
                    // waits a full updateInterval before checking again.
                    if(timeSinceRegistered > 20000
                            && (timeSinceLast > timeSinceRegistered + 10
                                || timeSinceLast > 30000)) {
                        Log.v("wtf", "sleep 1");
                        Message msg = handler.obtainMessage();
                        msg.obj = "sleep";
                        handler.sendMessage(msg);
                        // wait this long before waking up
                        sleepMillis = updateInterval;
                    }
                    // otherwise sleep once a few fixes have arrived after turning on the GPS
                    else if 	(timeSinceRegistered > 5000 && locationUpdateCount > 2)
                    {
                        // Example: updateInterval 60000, registered 6000 ms ago, three fixes so
                        // far. A sleep is posted and duration is 54000, so the loop waits that
                        // long. If duration falls below 500, the default 500 ms is kept.
                        Log.v("wtf", "sleep 2  updateInterval:" + updateInterval);
                        Message msg = handler.obtainMessage();
                        msg.obj = "sleep";
                        handler.sendMessage(msg);
                        // wait this long before waking up + this much milliseconds of listening
                        duration = (int) (updateInterval - timeSinceRegistered);
                        if (duration >= 500) sleepMillis = duration;
                    }
                } else if (getApp().isListening == true && isActive == false) {
                    // send message to start listening
                    Message msg = handler.obtainMessage();
                    // Reached when the app still wants fixes but the GPS was released, for
                    // instance after a sleep. The handler re-registers, and the cycle repeats.
                    msg.obj = "start";
                    handler.sendMessage(msg);
                }
                Message msg = handler.obtainMessage();
                msg.obj = "";
                try {
                    Thread.sleep(sleepMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }


    // Handles the start / stop / sleep messages for this service
    class IncomingHandler extends Handler {
        /**
         * Checked before a message is acted on. Being an inner class, the handler still reads and
         * writes the outer service's fields directly.
         */
        private final WeakReference<LocationService> mTarget;

        IncomingHandler(LocationService target) {
            mTarget = new WeakReference<LocationService>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            LocationService myService = mTarget.get();

            if (myService != null) {
                String m = (String) msg.obj;
                Log.v("wtf", "loc cervix handler called with " + m);
                try {
                    // A "stop" or "sleep" handled before any "start" finds locationManager null;
                    // the NullPointerException is caught below and the message is dropped. An
                    // empty string matches no branch.
                    if(m.equals("start"))
                    {
                        timeLastRecievedLocationChanged = SystemTime.getSystemTime();
                        // Drops any earlier registration before registering again. Zero minimum
                        // time and distance ask for every fix the provider produces.
                        if (locationManager != null)
                            locationManager.removeUpdates(thisLocService);
                        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, thisLocService);
                        locationManager.addGpsStatusListener(thisLocService);
                        timeRegisteredLocMan = SystemTime.getSystemTime();
                        getApp().isListening = true;
                        isActive = true;
                    }
                    else if(m.equals("stop"))
                    {
                        getApp().isListening = false;
                        locationManager.removeUpdates(thisLocService);
                        locationManager.removeGpsStatusListener(thisLocService);
                        isActive = false;
                        locationUpdateCount = 0;
                        if(serviceTimer != null) serviceTimer.shutdown();
                    }
                    else if(m.equals("sleep"))
                    {	// unlike stop, keeps isListening and the timer running
                        locationManager.removeUpdates(thisLocService);
                        locationManager.removeGpsStatusListener(thisLocService);
                        isActive = false;
                        // With the count at zero, the timer's second sleep test again waits for
                        // three fresh fixes after the next registration.
                        locationUpdateCount = 0;
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * GPS status and provider events are ignored; only onLocationChanged reacts to the location
     * manager.
     */
    @Override
    public void onGpsStatusChanged(int event) {
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }

}
