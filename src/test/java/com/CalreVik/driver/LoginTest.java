/*
 * Drives the login flow through the real screens against the backend stub: a phone number entered
 * on the login screen asks for an SMS PIN, and the PIN screen sends that PIN back to the backend.
 * The pinScreen, confirm and refused helpers move from the launcher to the PIN screen and submit a
 * PIN, then wait for the next started activity or for a toast. After a good PIN, the tests check
 * the saved session, the started services and the push token. Other tests check the messages for a
 * wrong PIN, an inactive account and an unknown phone, and the resend path after the countdown,
 * both when it works and when the call gets no HTTP answer.
 */
package com.CalreVik.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.CalreVik.driver.gcm.HeartBeatGcmService;
import com.CalreVik.driver.loginAccountKit.LoginWithAccountKitActivity;
import com.CalreVik.driver.loginAccountKit.OtpConfirmActivity;
import com.CalreVik.driver.services.LocationSendService;
import com.CalreVik.driver.services.LocationTrackService;
import com.CalreVik.driver.ui.widgets.ErrorDialog;
import com.CalreVik.driver.ui.homescreen.HomescreenActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import stubs.servers.BackendServer;

/** Job 2: login by phone number and the PIN the backend sends by SMS. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest extends AppTestBase {

    /** From the launcher to the PIN screen of a driver with that phone. */
    private static OtpConfirmActivity pinScreen(String phone) throws Exception {
        // Adds the driver only when the stub does not know the phone yet, so a test can first add
        // a driver with its own properties, as the inactive-account test does.
        if (AppRunner.backend.driverByPhone(phone) == null) {
            AppRunner.backend.addDriver(phone, "Driver " + phone, "economy");
        }
        AppRunner.prepareDevice();
        AppRunner.launch();
        // AppRunner.next waits up to the given milliseconds for the next started screen; the first
        // one after launch is used as the login screen.
        Activity login = AppRunner.next(10000);
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        login.findViewById(R.id.login_send_otp).performClick();
        // The cast fails if the send-OTP click opens any screen other than the PIN screen.
        return (OtpConfirmActivity) AppRunner.next(10000);
    }

    private static Activity confirm(Activity otp, String pin) throws Exception {
        ((EditText) otp.findViewById(R.id.pin_view)).setText(pin);
        otp.findViewById(R.id.btn_confirm).performClick();
        // Returns the screen that the confirm click starts, waiting up to 15 seconds for it.
        return AppRunner.next(15000);
    }

    /** Confirms a PIN that the server refuses; returns the toast shown. */
    private static String refused(Activity otp, String pin) throws Exception {
        ((EditText) otp.findViewById(R.id.pin_view)).setText(pin);
        otp.findViewById(R.id.btn_confirm).performClick();
        // A refused PIN shows up as a toast; after it, no new screen may start within 300 ms, and
        // the PIN screen must stay open.
        String toast = waitForToast();
        assertNull(AppRunner.next(300));
        assertFalse(otp.isFinishing());
        return toast;
    }

    private static String waitForToast() throws Exception {
        // Polls for up to 10 seconds, idling the main looper every 20 ms so the response callback
        // can post its toast; returns null if no toast appears.
        long end = System.currentTimeMillis() + 10000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void driverLogsInWithPhoneAndPinAndTheSessionIsSetUp() throws Exception {
        String phone = "0902000001";
        OtpConfirmActivity otp = pinScreen(phone);
        // The stub records each SMS it would send, with the phone, the PIN and its pin id.
        BackendServer.Sms sms = AppRunner.backend.lastSms();
        assertEquals(phone, sms.phone);
        AppRunner.screenshot(otp, "h6-login-pin");
        Activity home = confirm(otp, sms.pin);
        assertEquals(HomescreenActivity.class, home.getClass());

        // The connect request must carry both the PIN and the pin id from that SMS.
        JsonObject sent = JsonParser.parseString(AppRunner.backend.lastBody("POST", "sessions/cab_otp_connect")).getAsJsonObject();
        assertEquals(sms.pin, sent.get("pin").getAsString());
        assertEquals(sms.pinId, sent.get("pin_id").getAsString());
        long driverId = AppRunner.backend.driverByPhone(phone).get("id").getAsLong();
        SharedPreferences login = AppRunner.app().getSharedPreferences("com.CalreVik.driver.login", 0);
        String token = login.getString("token", null);
        // The saved token must be one that the stub holds as a session of this driver.
        assertEquals(Long.valueOf(driverId), AppRunner.backend.sessions().get(token));
        assertEquals("economy", login.getString("cab_type", null));
        assertEquals(driverId, login.getLong("id", 0));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppRunner.app());
        assertTrue(prefs.getBoolean("LOGGED_IN", false));
        assertEquals("Busy", prefs.getString("availability", null));
        assertEquals(phone, prefs.getString("userid", null));
        // login_time must hold the current time in milliseconds, within a minute.
        assertTrue(Math.abs(System.currentTimeMillis() - prefs.getLong("login_time", 0)) < 60000);

        Set<String> started = new HashSet<>();
        // Gathers by class name every service the app was asked to start during the test.
        for (Intent i : shadowOf(AppRunner.app()).getAllStartedServices()) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.contains(LocationSendService.class.getName()));
        assertTrue(started.contains(LocationTrackService.class.getName()));
        assertTrue(started.contains(HeartBeatGcmService.class.getName()));

        long end = System.currentTimeMillis() + 10000;
        // The push token reaches the backend in its own request, so the test waits up to 10
        // seconds for that request before comparing tokens.
        while (AppRunner.backend.lastRequest("POST", "notifications/cabs") == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNotEquals("", IncarApp.FCM_TOKEN);
        assertEquals(IncarApp.FCM_TOKEN, AppRunner.backend.driver(driverId).get("_push_token").getAsString());
    }

    @Test
    public void wrongPinIsRefusedAsWrongCredentials() throws Exception {
        OtpConfirmActivity otp = pinScreen("0902000002");
        String pin = AppRunner.backend.lastSms().pin;
        // Picks whichever of 0000 and 1111 differs from the real PIN, so the submitted PIN never
        // matches.
        String wrong = pin.equals("0000") ? "1111" : "0000";
        assertEquals(otp.getString(R.string.wrong_credentials), refused(otp, wrong));
        // A refused PIN must leave the LOGGED_IN flag unset.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(AppRunner.app()).getBoolean("LOGGED_IN", false));
    }

    @Test
    public void serverErrorTextIsShownForAnInactiveAccount() throws Exception {
        // For a driver flagged inactive, the stub refuses even the correct PIN, and its error text
        // becomes the toast.
        AppRunner.backend.addDriver("0902000003", "Inactive driver", "economy").addProperty("inactive", 1);
        OtpConfirmActivity otp = pinScreen("0902000003");
        assertEquals("Your account is inactive", refused(otp, AppRunner.backend.lastSms().pin));
    }

    @Test
    public void unknownPhoneShowsTheServerErrorOnTheLoginScreen() throws Exception {
        AppRunner.prepareDevice();
        AppRunner.launch();
        Activity login = AppRunner.next(10000);
        ((EditText) login.findViewById(R.id.login_phone)).setText("0902999999");
        login.findViewById(R.id.login_send_otp).performClick();
        // An unregistered phone must not lead to the PIN screen; instead, the server's error comes
        // back in a dialog over the login screen.
        assertNull(AppRunner.next(3000));
        Dialog error = ShadowDialog.getLatestDialog();
        assertNotNull(error);
        assertTrue(error.isShowing());
        assertEquals("Phone number is not registered", ((TextView) error.findViewById(R.id.error)).getText().toString());
        assertEquals(LoginWithAccountKitActivity.class, login.getClass());
    }

    @Test
    public void resendWithoutAnHttpAnswerShowsTheErrorDialog() throws Exception {
        OtpConfirmActivity otp = pinScreen("0902000005");
        // Moves the main looper clock 61 seconds ahead, past the countdown that keeps the resend
        // link hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // a status line the client cannot read: the call ends without an HTTP response
        AppRunner.backend.failNext("POST", "sessions/send_otp", 0);
        // The failed resend must surface as an ErrorDialog and leave the PIN screen open.
        otp.findViewById(R.id.text_resend).performClick();
        AppRunner.waitFor("error dialog", () -> ShadowDialog.getLatestDialog() instanceof ErrorDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(otp.isFinishing());
    }

    @Test
    public void pinCanBeResentAfterTheCountdownAndTheNewPinLogsIn() throws Exception {
        OtpConfirmActivity otp = pinScreen("0902000004");
        BackendServer.Sms first = AppRunner.backend.lastSms();
        View resend = otp.findViewById(R.id.text_resend);
        // The resend link stays hidden while the countdown runs; once 61 seconds pass, it is shown
        // and the timer is hidden.
        assertEquals(View.GONE, resend.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, resend.getVisibility());
        assertEquals(View.GONE, otp.findViewById(R.id.pin_code_timer).getVisibility());

        resend.performClick();
        long end = System.currentTimeMillis() + 10000;
        // Compares by reference, so the loop ends as soon as the stub records a new SMS object.
        while (AppRunner.backend.lastSms() == first && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        BackendServer.Sms second = AppRunner.backend.lastSms();
        assertNotEquals(first.pinId, second.pinId);
        // Resending hides the link again.
        assertEquals(View.GONE, resend.getVisibility());
        // The screen keeps the pin id in a private field. The loop idles the main looper until the
        // resend answer has stored the new id; otherwise the confirm would send the old one.
        java.lang.reflect.Field pinId = OtpConfirmActivity.class.getDeclaredField("pinId");
        pinId.setAccessible(true);
        end = System.currentTimeMillis() + 10000;
        while (!second.pinId.equals(pinId.get(otp)) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Activity home = confirm(otp, second.pin);
        assertEquals(HomescreenActivity.class, home.getClass());
        JsonObject sent = JsonParser.parseString(AppRunner.backend.lastBody("POST", "sessions/cab_otp_connect")).getAsJsonObject();
        // The connect request must use the pin id of the resent SMS.
        assertEquals(second.pinId, sent.get("pin_id").getAsString());
    }
}
