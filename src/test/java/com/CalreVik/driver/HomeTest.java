/*
 * Tests the home screen of a driver the backend holds as Free: the wallet balance, the in-app
 * message dialog, and the loading of per-country properties once a location fix arrives.
 * DeviceGeocoder is installed through @Config as the shadow of every Geocoder, and its static
 * address list, set by fixIn, decides which country the app derives from a fix. The tests change
 * shared stub backend state (a country block, a message, the default phone number) and put it back
 * in finally blocks, so later tests see the backend unchanged.
 */
package com.CalreVik.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.CalreVik.driver.locations.LocationProvider;
import com.CalreVik.driver.ui.homescreen.InAppMessageDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HomeTest.DeviceGeocoder.class)
public class HomeTest extends AppTestBase {

    /**
     * The device's geocoder: every Geocoder the app makes answers with these addresses
     * (Robolectric's own shadow keeps its addresses per Geocoder instance).
     */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static, so one list serves every Geocoder instance; it starts empty and fixIn replaces
         * it.
         */
        static List<Address> addresses = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and maxResults and returns the whole list.
            return addresses;
        }
    }

    /** A driver whom the backend holds as Free logs in and reaches the home screen. */
    static Activity homeOfFreeDriver(String phone) throws Exception {
        AppRunner.backend.addDriver(phone, "Driver " + phone, "economy").addProperty("availability", 1);
        return AppRunner.loginThroughScreens(phone);
    }

    /**
     * The phone gets a GPS fix in the given country; the fused provider hands it to the screen's
     * location provider as Play services would.
     */
    static Location fixIn(Activity home, String country) {
        // Only the country name and first address line are set; the app lowercases the country, so
        // "Myanmar" becomes current_country "myanmar".
        Address address = new Address(Locale.US);
        address.setCountryName(country);
        address.setAddressLine(0, "Sule Pagoda Rd, Kyauktada");
        DeviceGeocoder.addresses = Collections.singletonList(address);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(16.7746);
        location.setLongitude(96.1588);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        // The fix is delivered twice: to the shadowed LocationManager, and straight into the
        // screen's LocationProvider taken from the RoboGuice injector, as the fused callback.
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        ((com.google.android.gms.location.LocationListener) RoboGuice.getInjector(home)
                .getInstance(LocationProvider.class)).onLocationChanged(location);
        return location;
    }

    static SharedPreferences prefs() {
        // The application's default preferences, where the app writes the balance, the country and
        // the loaded properties.
        return PreferenceManager.getDefaultSharedPreferences(AppRunner.app());
    }

    @Test
    public void homeShowsBalanceAndInAppMessageAndLoadsTheCountrysProperties() throws Exception {
        JsonObject myanmar = new JsonObject();
        myanmar.addProperty("phone_no", "09450001111");
        myanmar.addProperty("logout_time", 12);
        // Properties are keyed by the lowercase country name; this block holds the helpline number
        // and logout time the app copies into preferences.
        AppRunner.backend.properties().add("myanmar", myanmar);
        // The message is added before login so home shows it, and it is removed in finally.
        JsonObject message = AppRunner.backend.addInAppMessage("http://127.0.0.1/news.html");
        try {
            AppRunner.backend.addDriver("0810000001", "Driver", "economy").addProperty("current_balance", 12500);
            AppRunner.backend.driverByPhone("0810000001").addProperty("availability", 1);
            Activity home = AppRunner.loginThroughScreens("0810000001");

            TextView wallet = home.findViewById(R.id.tv_wallet_amt);
            // The wallet text is "MMK", a tab, then the amount; the same amount is stored as a
            // float preference.
            AppRunner.waitFor("balance", () -> wallet.getText().toString().equals("MMK\t12500"));
            assertEquals(12500f, prefs().getFloat("balance", 0), 0);
            AppRunner.waitFor("in-app message", () -> ((FragmentActivity) home).getSupportFragmentManager()
                    .findFragmentByTag("inAppMessageDialogFragment") != null);
            DialogFragment dialog = (DialogFragment) ((FragmentActivity) home).getSupportFragmentManager()
                    .findFragmentByTag("inAppMessageDialogFragment");
            assertTrue(dialog instanceof InAppMessageDialog);
            // The message dialog cannot be dismissed by back or an outside tap.
            assertFalse(dialog.isCancelable());

            fixIn(home, "Myanmar");
            // The fix triggers the properties load; helpline appearing marks its end.
            AppRunner.waitFor("properties", () -> prefs().contains("helpline"));
            assertEquals("myanmar", prefs().getString("current_country", ""));
            assertEquals("09450001111", prefs().getString("helpline", ""));
            assertEquals(12, prefs().getInt("logout_time", 0));
            // is_gps_initialized is set only by a successful load; the failure test expects it to
            // stay false.
            assertTrue(prefs().getBoolean("is_gps_initialized", false));
            assertEquals("{\"is_admin\":\"0\"}", AppRunner.backend.lastBody("POST", "cabs/load_properties"));
            AppRunner.screenshot(home, "job8-home");
        } finally {
            AppRunner.backend.inAppMessages().remove(message);
            AppRunner.backend.properties().remove("myanmar");
        }
    }

    @Test
    public void failedPropertiesLoadIsHandledAndLeavesThePreferencesAlone() throws Exception {
        // This is the backend's live default block, so removing phone_no changes what is served
        // until finally puts it back.
        JsonObject defaults = AppRunner.backend.properties().getAsJsonObject("default");
        // No block for the country and no default phone number: the properties cannot be parsed.
        com.google.gson.JsonElement phone = defaults.remove("phone_no");
        try {
            Activity home = homeOfFreeDriver("0810000002");
            AppRunner.backend.clearLog();
            // The latest dialog is kept so the wait can tell a newly shown one apart.
            android.app.Dialog before = ShadowDialog.getLatestDialog();
            fixIn(home, "Thailand");
            // The load's progress dialog is shown, then closed by the error handling.
            AppRunner.waitFor("properties request and its end", () -> AppRunner.backend.lastBody("POST", "cabs/load_properties") != null
                    && ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof ProgressDialog
                    && !ShadowDialog.getLatestDialog().isShowing());
            // The country is stored even though the load failed, while helpline and the
            // initialized flag are not written.
            assertEquals("thailand", prefs().getString("current_country", ""));
            assertFalse(prefs().contains("helpline"));
            assertFalse(prefs().getBoolean("is_gps_initialized", false));
            // The failure is handled without closing home.
            assertFalse(home.isFinishing());
        } finally {
            defaults.add("phone_no", phone);
        }
    }
}
