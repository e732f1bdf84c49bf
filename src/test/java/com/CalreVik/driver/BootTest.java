/*
 * Checks that a boot-completed broadcast restarts the app's background services only when a driver
 * is logged in. boot() empties the record of services started so far, sends the broadcast, runs
 * the main looper so the receiver handles it, and then collects the class names of every service
 * started in response. Each test first sets up the device, by logging in through the screens or
 * only preparing it, and then checks that list.
 */
package com.CalreVik.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.CalreVik.driver.gcm.HeartBeatGcmService;
import com.CalreVik.driver.gpsodometer.Track;
import com.CalreVik.driver.pubnub.PubnubService;
import com.CalreVik.driver.services.LocationSendService;
import com.CalreVik.driver.services.LocationTrackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Job 4: the device's boot broadcast brings the background services back. */
@RunWith(RobolectricTestRunner.class)
public class BootTest extends AppTestBase {

    /** Sends BOOT_COMPLETED as the device does and returns the services the app started for it. */
    private static List<String> boot() {
        // The loop body is empty because each call removes one recorded start; the loop stops once
        // the queue is empty, so login's own starts cannot inflate the counts below.
        while (shadowOf(AppRunner.app()).getNextStartedService() != null) {
            // services started before the boot (by the login) are not counted
        }
        AppRunner.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is only queued on the main looper; without idling, no receiver has run and
        // the list comes back empty.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> started = new ArrayList<>();
        // The list keeps its order and duplicates, which the frequency counts in the tests depend
        // on.
        for (Intent i = shadowOf(AppRunner.app()).getNextStartedService(); i != null; i = shadowOf(AppRunner.app()).getNextStartedService()) {
            started.add(i.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void bootStartsPushHeartbeatAndLocationServicesForALoggedInDriver() throws Exception {
        AppRunner.loginThroughScreens("0913000001");
        List<String> started = boot();
        assertTrue(started.toString(), started.containsAll(Arrays.asList(PubnubService.class.getName(),
                HeartBeatGcmService.class.getName(), LocationSendService.class.getName())));
        // Loginer.startLocationUpdates starts the track service once even with no track running
        assertEquals(1, Collections.frequency(started, LocationTrackService.class.getName()));
    }

    @Test
    public void bootDuringARunningTrackStartsTheTrackServiceForIt() throws Exception {
        AppRunner.loginThroughScreens("0913000002");
        IncarApp app = (IncarApp) AppRunner.app();
        // A running track for order 1301 is what raises the expected track-service starts from one
        // to two.
        Track.startTracking(app, Track.generateId(app, 1301L));
        assertTrue(Track.isAnyTracking(app));
        List<String> started = boot();
        assertEquals(2, Collections.frequency(started, LocationTrackService.class.getName()));
    }

    @Test
    public void bootStartsNothingWhenNoDriverIsLoggedIn() {
        // The device is prepared but nobody logs in, so the boot must start nothing at all.
        AppRunner.prepareDevice();
        assertEquals(Collections.emptyList(), boot());
    }
}
