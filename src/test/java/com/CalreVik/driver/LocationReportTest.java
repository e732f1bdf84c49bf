/*
 * Checks that the location service started at login reports every fused fix to the backend stub
 * with a bearing, the accelerometer vector and the battery state. The test logs in and takes the
 * service's start intent from the recorded started services. It puts a sticky battery broadcast
 * and an accelerometer event in place, builds the service with that intent, and feeds three fixes
 * straight to its private location provider. It then polls the backend until three locations of
 * this driver have arrived and checks each one's fields.
 */
package com.CalreVik.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Looper;

import com.CalreVik.driver.locations.AccelerationVector;
import com.CalreVik.driver.services.LocationSendService;
import com.google.android.gms.location.LocationListener;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job 43: each location fix goes to the backend with bearing, sensor vector and battery. */
@RunWith(RobolectricTestRunner.class)
public class LocationReportTest extends AppTestBase {

    /**
     * Builds a bare fix with only the coordinates set, so the bearings the test expects can only
     * come from the positions of consecutive fixes.
     */
    private static Location fix(double lat, double lng) {
        Location l = new Location("fused");
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    /**
     * Keeps only the stub's stored locations whose _driver_id field matches, so locations sent for
     * other drivers are ignored.
     */
    private static List<JsonObject> locationsOf(long driverId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : AppRunner.backend.locations()) {
            if (l.get("_driver_id").getAsLong() == driverId) out.add(l);
        }
        return out;
    }

    @Test
    public void theServiceStartedAtLoginSendsEachFixWithBearingVectorAndBattery() throws Exception {
        AppRunner.loginThroughScreens("0913000021");
        long driverId = AppRunner.backend.driverByPhone("0913000021").get("id").getAsLong();
        Intent start = null;
        // Drains the queue of started services and keeps the last intent aimed at
        // LocationSendService, so the service can be built with the same extras the login gave it.
        for (Intent i = shadowOf(AppRunner.app()).getNextStartedService(); i != null; i = shadowOf(AppRunner.app()).getNextStartedService()) {
            if (i.getComponent().getClassName().equals(LocationSendService.class.getName())) start = i;
        }
        assertNotNull("the login starts the service", start);
        // the device: battery at 57 % and charging, gravity on the accelerometer
        AppRunner.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        // The battery broadcast is sticky and sent before the service is created, so it is already
        // in place whenever the service reads the battery state.
        LocationSendService service = Robolectric.buildService(LocationSendService.class, start).create().startCommand(0, 1).get();
        // Of this event, only the y and z values, 1.5 and 9.5, are checked later, as vector2 and
        // vector3.
        AccelerationVector.getInstance(service).onSensorChanged(SensorEventBuilder.newBuilder(
                ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[]{0.5f, 1.5f, 9.5f}).build());

        // the fused provider hands its fixes to the provider the service registered with
        Field provider = LocationSendService.class.getDeclaredField("locationProvider");
        // The provider field is private, so reflection is used to reach the listener that the
        // fused updates are delivered to.
        provider.setAccessible(true);
        LocationListener fused = (LocationListener) provider.get(service);
        Location first = fix(16.7800, 96.1500);
        Location second = fix(16.7900, 96.1600);
        Location north = fix(16.8000, 96.1600); // due north: a bearing of 0 keeps the last one
        fused.onLocationChanged(first);
        fused.onLocationChanged(second);
        fused.onLocationChanged(north);

        // The fixes are sent asynchronously, so the loop idles the main looper every 20 ms until
        // three locations arrive or 10 seconds pass.
        long end = System.currentTimeMillis() + 10000;
        while (locationsOf(driverId).size() < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // each fix is its own PUT, so they may arrive in any order
        Map<Integer, JsonObject> sent = new HashMap<>();
        // Locations are keyed by the stored latitude, an integer in millionths of a degree:
        // 16.7800 becomes 16780000.
        for (JsonObject l : locationsOf(driverId)) sent.put(l.get("latitude").getAsInt(), l);
        assertEquals(3, sent.size());
        JsonObject a = sent.get(16780000);
        assertEquals(96150000, a.get("longitude").getAsInt());
        // The first fix has no earlier fix to measure from, so its bearing is 0.
        assertEquals(0.0, a.get("bearing").getAsDouble(), 0);
        assertEquals(1.5, a.get("vector2").getAsDouble(), 1e-6);
        assertEquals(9.5, a.get("vector3").getAsDouble(), 1e-6);
        assertEquals("57", a.getAsJsonObject("device_options").get("device_battery_value").getAsString());
        assertTrue(a.getAsJsonObject("device_options").get("device_is_charging").getAsBoolean());
        double bearing = first.bearingTo(second);
        assertTrue(bearing > 0);
        // Both the second fix and the north fix must carry first.bearingTo(second), within a
        // thousandth of a degree.
        assertEquals(bearing, sent.get(16790000).get("bearing").getAsDouble(), 1e-3);
        assertEquals(bearing, sent.get(16800000).get("bearing").getAsDouble(), 1e-3);
    }
}
