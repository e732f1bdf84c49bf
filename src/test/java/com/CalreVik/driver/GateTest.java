/*
 * Drives the app's launch through its two gate screens under Robolectric: with both location
 * permissions denied the launch stops on a permission screen, and with the GPS provider off it
 * stops on a no-GPS screen. Each test prepares the device, launches, then reads the started
 * activities in order with AppRunner.next. It checks that back presses keep the gate open and that
 * only a real grant or an enabled provider lets the start continue to the login screen.
 */
package com.CalreVik.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.CalreVik.driver.loginAccountKit.LoginWithAccountKitActivity;
import com.CalreVik.driver.ui.NoGpsActivity;
import com.CalreVik.driver.ui.PermissionActivity;
import com.CalreVik.driver.ui.StartingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 45: the start without the location permission and with GPS off. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GateTest extends AppTestBase {

    /**
     * Sets the GPS provider on the Robolectric shadow of the application's LocationManager, which
     * is the one the app reads when it checks the provider.
     */
    private static void gps(boolean on) {
        shadowOf((LocationManager) AppRunner.app().getSystemService(Application.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    @Test
    public void withoutLocationPermissionTheStartWaitsUntilItIsGranted() throws Exception {
        AppRunner.prepareDevice();
        // Both fine and coarse location are denied here, yet later granting only coarse location
        // is enough to pass the gate.
        shadowOf(AppRunner.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The launched activity finishes itself and hands off to the gate; next takes the
        // following started activity, with its argument as the wait limit.
        Activity start = AppRunner.launch();
        Activity gate = AppRunner.next(10000);
        assertTrue(start.isFinishing());
        assertEquals(PermissionActivity.class, gate.getClass());
        assertTrue(gate.getIntent().getBooleanExtra("isFromSplash", false));
        AppRunner.screenshot(gate, "h6-permission");

        // Back must leave the gate open, so the driver cannot skip the permission step.
        gate.onBackPressed();
        assertFalse(gate.isFinishing());
        gate.findViewById(R.id.settingBtn).performClick();
        // The settings button opens this app's details page in system settings for a result, with
        // a package: URI naming the app.
        Intent settings = shadowOf(gate).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + AppRunner.app().getPackageName(), settings.getDataString());

        // back from the settings without the grant: still blocked
        shadowOf(gate).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // A null from the short wait means no activity was started, because the permission is
        // still denied.
        assertNull(AppRunner.next(300));
        // The same canceled result now passes, so the gate checks the permission itself on return
        // instead of trusting the result code.
        shadowOf(AppRunner.app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(gate).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(StartingActivity.class, AppRunner.next(10000).getClass());
        assertEquals(LoginWithAccountKitActivity.class, AppRunner.next(10000).getClass());
    }

    @Test
    public void withGpsOffTheStartWaitsAndRetryRestartsTheApp() throws Exception {
        AppRunner.prepareDevice();
        // GPS is turned off before launch so the starting screen routes to the no-GPS gate.
        gps(false);
        AppRunner.launch();
        Activity gate = AppRunner.next(10000);
        assertEquals(NoGpsActivity.class, gate.getClass());
        AppRunner.screenshot(gate, "h6-no-gps");
        gate.onBackPressed();
        assertFalse(gate.isFinishing());

        // Retry restarts the starting screen, and with GPS still off it routes to a new no-GPS
        // gate, so retry cannot bypass the check.
        gate.findViewById(R.id.retry_button).performClick();
        assertEquals(StartingActivity.class, AppRunner.next(10000).getClass());
        assertEquals(NoGpsActivity.class, AppRunner.next(10000).getClass());
        gps(true);
        // The first gate was not finished, so its retry button still works; with GPS on, the
        // restarted start goes on to login.
        gate.findViewById(R.id.retry_button).performClick();
        assertEquals(StartingActivity.class, AppRunner.next(10000).getClass());
        assertEquals(LoginWithAccountKitActivity.class, AppRunner.next(10000).getClass());
    }
}
