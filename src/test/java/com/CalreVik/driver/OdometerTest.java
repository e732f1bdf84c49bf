/*
 * Feeds GPS fixes to a Robolectric-built LocationTrackService by calling its injected
 * LocationProvider as a fused-location listener. It then reads the resulting distances and times
 * back through Track's static helpers and the app's small preferences. The cab type set on the app
 * decides whether a fix counts as day or night distance, and it is swapped between fixes so both
 * parts fill. The second half clears the running track, feeds two close fixes, and checks that
 * stopping twice, or stopping an id that was never started, adds no time.
 */
package com.CalreVik.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.location.LocationManager;

import com.CalreVik.driver.entity.CabType;
import com.CalreVik.driver.gpsodometer.Track;
import com.CalreVik.driver.locations.LocationProvider;
import com.CalreVik.driver.services.LocationTrackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import roboguice.RoboGuice;

/** Job 24: GPS fixes as the host delivers them add up in the order's track. */
@RunWith(RobolectricTestRunner.class)
public class OdometerTest extends AppTestBase {

    /**
     * The accuracy set here decides whether the track counts the fix. The time stamp is the
     * current wall-clock time.
     */
    private static Location fix(double lat, double lng, float accuracy) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /** A cab type whose night window covers every hour (night) or none (day). */
    private static IncarApp appWithHours(boolean night) {
        IncarApp app = IncarApp.getInstance();
        CabType cabType = new CabType();
        // With night true, the day starts at hour 24 and the night at hour 0, so no hour is day
        // time. With night false the two are swapped, so every hour is day time.
        cabType.setStartDayHr(night ? 24 : 0);
        cabType.setStartNightHr(night ? 0 : 24);
        app.setCabType(cabType);
        return app;
    }

    @Test
    public void fusedFixesThroughTheTrackServiceAddUpAsDayAndNightDistanceAndArePersisted() throws Exception {
        AppRunner.prepareDevice();
        IncarApp app = appWithHours(false);
        String id = Track.generateId(app, 2401);
        Track.startTracking(app, id);
        // startCommand runs the service's start handling before any fix is delivered.
        LocationTrackService service = Robolectric.buildService(LocationTrackService.class).create().startCommand(0, 1).get();
        LocationProvider provider = RoboGuice.getInjector(service).getInstance(LocationProvider.class);
        com.google.android.gms.location.LocationListener host = (com.google.android.gms.location.LocationListener) provider;

        host.onLocationChanged(fix(16.7800, 96.1500, 10));
        host.onLocationChanged(fix(16.7890, 96.1500, 10));   // ~1 km north
        host.onLocationChanged(fix(16.9000, 96.1500, 500));  // too inaccurate: not counted
        host.onLocationChanged(fix(16.7980, 96.1500, 10));   // ~1 km more (from the last counted fix)
        Thread.sleep(20);
        // The returned app is not needed here; the cab type this call sets is what makes the next
        // fix count as night distance.
        appWithHours(true);
        host.onLocationChanged(fix(16.8025, 96.1500, 10));   // ~500 m at night
        Thread.sleep(20);

        // Index 0 is the total, 1 the day part and 2 the night part. At roughly 111 km per degree
        // of latitude, the counted 0.018° gives about 2.0 km by day and 0.0045° about 0.5 km by
        // night, 2.5 km in all.
        assertEquals(2.5, Track.getLongUnitDistanceFloat(app, id, 0), 0.03);
        assertEquals(2.0, Track.getLongUnitDistanceFloat(app, id, 1), 0.03);
        assertEquals(0.5, Track.getLongUnitDistanceFloat(app, id, 2), 0.01);
        assertEquals("2.50 km", Track.getLongUnitDistance(app, id));
        assertTrue(Track.getTimeElapsedLong(app, id) > 0);
        // The day distance is stored in metres under the id plus "distanceDay", so about 2 km
        // reads as just under 2000. The stored track string must hold the id between double
        // colons.
        assertTrue(app.prefsSmall.getFloat(id + "distanceDay", 0) > 1990);
        assertTrue(app.prefsSmall.getString(id + "track", "").contains("::" + id + "::"));

        // a cleared running track counts afresh from its next fixes: 8 m and a few ms
        Track.clearTrip(app, id);
        // 0.000072° of latitude is about 8 m, which the two-decimal kilometre text shows as 0.01
        // km.
        host.onLocationChanged(fix(16.802500, 96.1500, 10));
        host.onLocationChanged(fix(16.802572, 96.1500, 10));
        assertEquals("0.01 km", Track.getLongUnitDistance(app, id));
        assertTrue(Track.getTimeElapsedLong(app, id) < 60000);
        // stopping again, or stopping a track never started, adds no time
        String idle = Track.generateId(app, 2402);
        // The id is stopped and its elapsed time read; after a 20 ms pause stopTrackingAll runs.
        // An unchanged value means the second stop added nothing, and the idle id, never started,
        // reads 0.
        Track.stopTracking(app, id);
        long elapsed = Track.getTimeElapsedLong(app, id);
        Thread.sleep(20);
        Track.stopTrackingAll(app);
        assertEquals(elapsed, Track.getTimeElapsedLong(app, id));
        assertEquals(0, Track.getTimeElapsedLong(app, idle));

        Track.destroy(app, idle);
        Track.destroy(app, id);
        service.onDestroy();
    }
}
