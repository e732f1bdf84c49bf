/*
 * Checks the home screen's Free and Busy header buttons against the backend replacement. Each test
 * opens a free driver's home screen and changes availability by a click or a broadcast. It waits
 * for the saved availability preference, then compares the request body, the driver record and the
 * button colours.
 */
package com.CalreVik.driver;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AvailabilityTest extends AppTestBase {

    /**
     * The chosen button's text turns black and the other button's text takes toggle_text, which is
     * how the header marks the current state.
     */
    private static void assertHighlighted(Activity home, int selected, int other) {
        assertEquals(home.getResources().getColor(R.color.black), ((TextView) home.findViewById(selected)).getCurrentTextColor());
        assertEquals(home.getResources().getColor(R.color.toggle_text), ((TextView) home.findViewById(other)).getCurrentTextColor());
    }

    @Test
    public void headerButtonsSetAvailabilityAsTheServerAnswers() throws Exception {
        Activity home = HomeTest.homeOfFreeDriver("0811000001");
        JsonObject driver = AppRunner.backend.driverByPhone("0811000001");

        home.findViewById(R.id.busy_button).performClick();
        // Waiting on the stored preference rather than on the click gives the server's reply time
        // to arrive before the checks run.
        AppRunner.waitFor("Busy", () -> "Busy".equals(HomeTest.prefs().getString("availability", "")));
        // Busy is sent as the string "0" and Free as the string "1".
        assertEquals("{\"availability\":\"0\"}", AppRunner.backend.lastBody("POST", "cabs/available"));
        assertEquals(0, driver.get("availability").getAsInt());
        assertHighlighted(home, R.id.busy_button, R.id.free_button);

        home.findViewById(R.id.free_button).performClick();
        AppRunner.waitFor("Free", () -> "Free".equals(HomeTest.prefs().getString("availability", "")));
        assertEquals("{\"availability\":\"1\"}", AppRunner.backend.lastBody("POST", "cabs/available"));
        assertEquals(1, driver.get("availability").getAsInt());
        assertHighlighted(home, R.id.free_button, R.id.busy_button);
    }

    @Test
    public void availabilityBroadcastRestylesTheHeader() throws Exception {
        Activity home = HomeTest.homeOfFreeDriver("0811000002");
        // The status arrives as text in availability_status, with no button pressed and no request
        // to check.
        AppRunner.app().sendBroadcast(new Intent("com.CalreVik.driver.AVAILABILITY")
                .setPackage(AppRunner.app().getPackageName()).putExtra("availability_status", "Busy"));
        AppRunner.waitFor("Busy", () -> "Busy".equals(HomeTest.prefs().getString("availability", "")));
        assertHighlighted(home, R.id.busy_button, R.id.free_button);
    }

    @Test
    public void serverErrorIsToastedAndAvailabilityStays() throws Exception {
        Activity home = HomeTest.homeOfFreeDriver("0811000003");
        // A forced logout makes the backend refuse the next call, so the availability request
        // fails.
        AppRunner.backend.forceLogout(AppRunner.backend.driverByPhone("0811000003").get("id").getAsLong());
        // Clearing earlier toasts means the wait below can only be satisfied by a toast raised by
        // this click.
        ShadowToast.reset();
        home.findViewById(R.id.busy_button).performClick();
        AppRunner.waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unauthorized", ShadowToast.getTextOfLatestToast());
        // The failed call leaves both the stored value and the highlighted button at Free.
        assertEquals("Free", HomeTest.prefs().getString("availability", ""));
        assertHighlighted(home, R.id.free_button, R.id.busy_button);
    }
}
