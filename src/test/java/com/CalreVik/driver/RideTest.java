/*
 * Exercises the home screen's ride shortcuts end to end against the stub backend: street ride,
 * event ride without a position fix, the corporate on-call button and the AirCab code dialog. Each
 * test logs a driver in through HomeTest's helpers or AppRunner, clicks a layout on the home
 * screen, then checks both the request body the backend recorded and the screen or dialog that
 * follows. The shadow taken from HomeTest is in force for every test in the class. The three
 * AirCab helpers at the end share one dialog, between opening it, entering a code and reading its
 * error line.
 */
package com.CalreVik.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.CalreVik.driver.entity.Order;
import com.CalreVik.driver.ui.dialogs.OnCallDialogFragment;
import com.CalreVik.driver.ui.homescreen.HomescreenActivity;
import com.CalreVik.driver.ui.journey.JourneyDetailsActivity;
import com.CalreVik.driver.ui.widgets.ErrorDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs under Robolectric with HomeTest.DeviceGeocoder added as a shadow for every test here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeTest.DeviceGeocoder.class)
public class RideTest extends AppTestBase {

    @Test
    public void streetRideIsCreatedAtTheDriversPositionAndOpensTheJourney() throws Exception {
        // Sets a fix in Myanmar and waits until current_country is stored in preferences, so the
        // address lookup has finished before the street ride is requested.
        Activity home = HomeTest.homeOfFreeDriver("0812000001");
        HomeTest.fixIn(home, "Myanmar");
        AppRunner.waitFor("address lookup", () -> HomeTest.prefs().contains("current_country"));

        home.findViewById(R.id.lay_st_ride).performClick();
        // The click is expected to open the journey screen as the next activity.
        Activity journey = AppRunner.next(10000);

        assertEquals(JourneyDetailsActivity.class, journey.getClass());
        // Reads the last JSON body POSTed to orders/street_ride; the order fields sit under its
        // order key.
        JsonObject order = JsonParser.parseString(AppRunner.backend.lastBody("POST", "orders/street_ride"))
                .getAsJsonObject().getAsJsonObject("order");
        assertEquals("street_ride", order.get("booking_type").getAsString());
        assertEquals("economy", order.getAsJsonArray("requested_cab_types").get(0).getAsString());
        JsonObject start = order.getAsJsonObject("start_location");
        // Coordinates are compared with an absolute tolerance of 1e-9.
        assertEquals(16.7746, start.get("latitude").getAsDouble(), 1e-9);
        assertEquals(96.1588, start.get("longitude").getAsDouble(), 1e-9);
        assertEquals("Sule Pagoda Rd, Kyauktada", start.get("address").getAsString());
        // The order id is taken from the Parcelable on the journey intent and looked up on the
        // backend, which records the creating driver under _driver_id.
        Order shown = (Order) journey.getIntent().getParcelableExtra("extra_order");
        JsonObject stored = AppRunner.backend.order(shown.getOrderId());
        assertEquals("street_ride", stored.get("booking_type").getAsString());
        assertEquals(AppRunner.backend.driverByPhone("0812000001").get("id").getAsLong(), stored.get("_driver_id").getAsLong());
        // The journey screen is opened with the count_down extra set to true.
        assertTrue(journey.getIntent().getBooleanExtra("count_down", false));
    }

    @Test
    public void streetRideFromAReopenedHomeScreenLooksUpThePickupAddress() throws Exception {
        Activity first = HomeTest.homeOfFreeDriver("0812000005");
        HomeTest.fixIn(first, "Myanmar");
        // A second home screen is started over the first, so the one clicked did not itself
        // receive the fix, yet its street ride request must still carry the looked-up address.
        Activity home = AppRunner.start(new Intent(first, HomescreenActivity.class));

        home.findViewById(R.id.lay_st_ride).performClick();
        assertEquals(JourneyDetailsActivity.class, AppRunner.next(10000).getClass());
        JsonObject start = JsonParser.parseString(AppRunner.backend.lastBody("POST", "orders/street_ride"))
                .getAsJsonObject().getAsJsonObject("order").getAsJsonObject("start_location");
        assertEquals("Sule Pagoda Rd, Kyauktada", start.get("address").getAsString());
    }

    @Test
    public void streetRideWithoutAFixShowsTheServersErrorInAnErrorDialog() throws Exception {
        Activity home = HomeTest.homeOfFreeDriver("0812000002");
        // Clicks the event ride layout, yet the request checked below goes to orders/street_ride;
        // with no fix set its body is an empty object.
        home.findViewById(R.id.lay_event_ride).performClick();
        // The server's answer comes back later, so the test waits until the latest dialog is an
        // ErrorDialog.
        AppRunner.waitFor("error dialog", () -> ShadowDialog.getLatestDialog() instanceof ErrorDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("{}", AppRunner.backend.lastBody("POST", "orders/street_ride"));
        // The dialog shows the server's message text unchanged.
        assertEquals("start_location is required", ((TextView) dialog.findViewById(R.id.error)).getText().toString());
    }

    @Test
    public void corporateDriversOnCallOpensTheOnCallDialog() throws Exception {
        // The driver is made corporate on the backend before logging in, and given availability 1,
        // which the home screen needs to show its corporate layout.
        AppRunner.backend.addDriver("0812000003", "Corporate", "economy").addProperty("is_corporate_driver", true);
        AppRunner.backend.driverByPhone("0812000003").addProperty("availability", 1);
        Activity home = AppRunner.loginThroughScreens("0812000003");
        // The usual bottom bar is hidden and the corporate layout shown instead.
        assertEquals(View.GONE, home.findViewById(R.id.lay_bottom).getVisibility());
        assertTrue(home.findViewById(R.id.lay_corporate).isShown());

        home.findViewById(R.id.lay_corporate).performClick();
        // The on-call dialog is a fragment, found by its tag Corporate Ride.
        AppRunner.waitFor("on-call dialog", () -> ((FragmentActivity) home).getSupportFragmentManager()
                .findFragmentByTag("Corporate Ride") instanceof OnCallDialogFragment);
    }

    @Test
    public void airCabCodeClaimsTheBookingAndOpensTheJourney() throws Exception {
        JsonObject booking = AppRunner.backend.addOrder("Yangon International Airport", 16.9073, 96.1332);
        // The code the backend matches against; entering 4711 later claims this booking.
        booking.addProperty("_aircab_code", "4711");
        Activity home = HomeTest.homeOfFreeDriver("0812000004");

        AlertDialog dialog = openAirCab(home);
        enterCode(dialog, "");
        // An empty code is checked without waiting, so its error appears at once.
        assertEquals("Code is required", error(dialog));
        enterCode(dialog, "1234");
        // The wrong code 1234 is answered by the server, so its error is waited for.
        AppRunner.waitFor("server error", () -> error(dialog).equals("Invalid AirCab code"));

        enterCode(dialog, "4711");
        Activity journey = AppRunner.next(10000);
        assertEquals(JourneyDetailsActivity.class, journey.getClass());
        // The code is sent as a JSON number, not a string.
        assertEquals("{\"aircab_code\":4711}", AppRunner.backend.lastBody("POST", "orders/aircab_accept"));
        // The journey screen shows the very booking the code belongs to.
        assertEquals(booking.get("id").getAsLong(), ((Order) journey.getIntent().getParcelableExtra("extra_order")).getOrderId());
        // Read from the booking object returned by addOrder, which the assertions expect the
        // backend to have updated on acceptance.
        assertEquals("accepted", booking.get("status").getAsString());
        assertEquals(AppRunner.backend.driverByPhone("0812000004").get("id").getAsLong(), booking.get("_driver_id").getAsLong());
    }

    private static AlertDialog openAirCab(Activity home) throws Exception {
        home.findViewById(R.id.lay_aircab).performClick();
        // Waits until the latest alert dialog exists and holds the code field, so an unrelated
        // earlier alert dialog is not taken for it.
        AppRunner.waitFor("aircab dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edt_num) != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Replaces the field's text and presses the confirm button, so each call submits once.
     */
    private static void enterCode(AlertDialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.edt_num)).setText(code);
        dialog.findViewById(R.id.btn_yes).performClick();
    }

    /**
     * Reads the dialog's error line, treating a hidden one as empty so leftover text in it does
     * not count.
     */
    private static String error(AlertDialog dialog) {
        TextView error = dialog.findViewById(R.id.error_text);
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : "";
    }
}
