package com.CalreVik.driver;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.CalreVik.driver.api2.NetworkModule;
import com.CalreVik.driver.async.AsyncModule;
import com.CalreVik.driver.entity.CabType;
import com.CalreVik.driver.entity.Order;
import com.CalreVik.driver.fare.IsItDayOrNight;
import com.CalreVik.driver.gpsodometer.MyLoc;
import com.CalreVik.driver.gpsodometer.MyTrack;
import com.CalreVik.driver.locations.LocationModule;
import com.CalreVik.driver.places.PlacesModule;
import com.CalreVik.driver.utils.time.SystemTime;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.FirebaseApp;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import roboguice.RoboGuice;

/**
 * The Application: installs the app's Guice modules into RoboGuice, initialises Firebase, and
 * holds the global trip state (current order, cab type, pickup point) and the GPS-odometer
 * tracks, which are persisted in prefsSmall.
 */
public class IncarApp extends Application {

    public static String FCM_TOKEN = "";
    public static boolean isNewOrderNeedToBeShown = true;
    public static boolean isStopService = false;
    public static boolean isActiveNav = false;
    /** "kilometers" or "miles". */
    public static String longDistUnits = "kilometers";
    /** Fixes less accurate than this many metres are not counted by the odometer. */
    public static String prefsMinAccuracy = "50";

    private static IncarApp instance;

    public SharedPreferences prefsSmall;
    public boolean isListening;
    public boolean uiPaused;
    public Location lastLocation;
    public long timeOfLastSignal;
    /** Microdegrees of the last fix. */
    public int lastKnownLat;
    public int lastKnownLng;

    private final Map<String, MyTrack> tracks = new LinkedHashMap<String, MyTrack>();
    private CabType cabType;
    private Order fixedFare;
    private LatLng pickUpLatLng;
    private boolean aircab;

    public static IncarApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prefsSmall = getSharedPreferences("prefsSmall", Context.MODE_PRIVATE);
        RoboGuice.setUseAnnotationDatabases(false);
        RoboGuice.getOrCreateBaseApplicationInjector(this, RoboGuice.DEFAULT_STAGE,
                RoboGuice.newDefaultRoboModule(this), new NetworkModule(), new PlacesModule(),
                new LocationModule(), new AsyncModule());
        FirebaseApp.initializeApp(this);
        loadTracks();
    }

    public Context getContext() {
        return getApplicationContext();
    }

    public CabType getCabType() {
        return cabType;
    }

    public void setCabType(CabType cabType) {
        this.cabType = cabType;
    }

    public Order getFixedFare() {
        return fixedFare;
    }

    public void setFixedFare(Order order) {
        this.fixedFare = order;
    }

    public LatLng getPickUpLatLng() {
        return pickUpLatLng;
    }

    /** The pickup point, and whether the current ride is an AirCab ride. */
    public void setPickUpLatLng(LatLng pickUpLatLng, boolean aircab) {
        this.pickUpLatLng = pickUpLatLng;
        this.aircab = aircab;
    }

    public boolean isAircab() {
        return aircab;
    }

    /** A copy: Track walks it while removing tracks through removeTrack. */
    public Map<String, MyTrack> getTracks() {
        return new LinkedHashMap<String, MyTrack>(tracks);
    }

    public void addTrack(String id, MyTrack track) {
        tracks.put(id, track);
    }

    public void removeTrack(String id) {
        tracks.remove(id);
        prefsSmall.edit().remove(id + "track").remove(id + "distanceDay").remove(id + "distanceNight").apply();
    }

    /** Writes every track (MyTrack.toString plus its day and night distances) to prefsSmall. */
    public void saveAllTracks() {
        SharedPreferences.Editor ed = prefsSmall.edit();
        for (MyTrack track : tracks.values()) {
            ed.putString(track.getId() + "track", track.toString());
            ed.putFloat(track.getId() + "distanceDay", track.getDistanceDay());
            ed.putFloat(track.getId() + "distanceNight", track.getDistanceNight());
            ed.putBoolean(track.getId() + "isTracking", track.getIsTracking());
        }
        ed.apply();
    }

    /** Reads back the tracks listed in listOrder that saveAllTracks wrote. */
    private void loadTracks() {
        for (String id : prefsSmall.getString("listOrder", "").split(":--:")) {
            String saved = prefsSmall.getString(id + "track", null);
            if (!id.startsWith("track") || saved == null) {
                continue;
            }
            String[] parts = saved.split("::", -1);
            MyTrack track = new MyTrack(id);
            track.setName(parts[0]);
            track.setDistance(Float.parseFloat(parts[2]));
            track.setStartingDistance(Float.parseFloat(parts[3]));
            track.setTimeElapsed(Long.parseLong(parts[4]));
            track.setStartLoc(parseLoc(parts[5]));
            track.setLastLoc(parseLoc(parts[6]));
            track.setNextToLastLoc(parseLoc(parts[7]));
            track.setDistanceDay(prefsSmall.getFloat(id + "distanceDay", 0));
            track.setDistanceNight(prefsSmall.getFloat(id + "distanceNight", 0));
            track.setIsTracking(prefsSmall.getBoolean(id + "isTracking", false));
            track.setTimeOfLastTimeIncrement(SystemTime.getSystemTime());
            tracks.put(id, track);
        }
    }

    private static MyLoc parseLoc(String s) {
        return "null".equals(s) ? null : new MyLoc(s);
    }

    /** The UI went to the background: remembered so that tracking keeps its listener. */
    public void pauseAll() {
        uiPaused = true;
        prefsSmall.edit().putBoolean("appPaused", true).apply();
    }

    public void unPauseAll() {
        uiPaused = false;
        prefsSmall.edit().putBoolean("appPaused", false).apply();
    }

    /**
     * A new GPS fix: every tracking track gets the distance from its last point, counted as day
     * or night distance by the cab type's hours, and its elapsed time; fixes less accurate than
     * prefsMinAccuracy are only remembered as the last signal.
     */
    public void newLocationReceived(Location location) {
        long now = SystemTime.getSystemTime();
        lastLocation = location;
        timeOfLastSignal = now;
        lastKnownLat = (int) (location.getLatitude() * 1E06);
        lastKnownLng = (int) (location.getLongitude() * 1E06);
        if (location.getAccuracy() > Float.valueOf(prefsMinAccuracy)) {
            return;
        }
        MyLoc loc = new MyLoc(location);
        boolean night = cabType != null && new IsItDayOrNight().isItNight(new Date(now), cabType);
        for (MyTrack track : tracks.values()) {
            if (!track.getIsTracking()) {
                continue;
            }
            if (track.getStartLoc() == null) {
                track.setStartLoc(loc);
            }
            MyLoc last = track.getLastLoc();
            if (last != null && !track.getWasPaused()) {
                float step = last.distanceFrom(loc);
                track.setDistance(track.getDistance() + step);
                if (night) {
                    track.setDistanceNight(track.getDistanceNight() + step);
                } else {
                    track.setDistanceDay(track.getDistanceDay() + step);
                }
            }
            track.setWasPaused(false);
            track.setNextToLastLoc(last);
            track.setLastLoc(loc);
            track.setTempLoc(null);
            if (track.getTimeOfLastTimeIncrement() != 0) {
                track.setTimeElapsed(track.getTimeElapsed() + now - track.getTimeOfLastTimeIncrement());
            }
            track.setTimeOfLastTimeIncrement(now);
        }
        saveAllTracks();
    }
}
