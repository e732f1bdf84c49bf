/*
 * Checks the driver menu for a driver of the legacy cab type: its job counts and balance, the
 * screen each button opens, the helpline dialog, and the forced logout once the login is old.
 * Class setup switches to local servers and adds the legacy cab type if it is missing.
 * legacyDriver adds an available driver of that type, and openMenu reaches the menu by creating
 * the old meter screen while there is no order. Each screen that follows is picked up with
 * AppRunner.next, which returns the next started activity.
 */
package com.CalreVik.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.CalreVik.driver.ui.StartingActivity;
import com.CalreVik.driver.ui.balance.BalanceActivity;
import com.CalreVik.driver.ui.history.OrdersHistoryActivity;
import com.CalreVik.driver.ui.menu.MenuActivity;
import com.CalreVik.driver.ui.messages.MessageActivity;
import com.CalreVik.driver.ui.meter_old.DriverMeterActivity;
import com.CalreVik.driver.ui.orders.new_orders.NewOrdersListPagerActivity;
import com.CalreVik.driver.ui.profile.ProfileActivity;
import com.CalreVik.driver.ui.ratings.DriverRatingActivity;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest extends AppTestBase {

    @BeforeClass
    public static void servers() throws Exception {
        AppRunner.useLocalServers();
        // Returns early when a legacy cab type already exists, so repeated class setup never adds
        // a second one.
        for (JsonObject t : AppRunner.backend.cabTypes()) if (t.get("category").getAsString().equals("legacy")) return;
        // The menu_option value is what the meter screen reads to pick the menu it leaves for.
        AppRunner.backend.addCabType("legacy", "Legacy").addProperty("menu_option", "2");
    }

    static long legacyDriver(String phone) {
        JsonObject d = AppRunner.backend.addDriver(phone, "Driver " + phone, "legacy");
        d.addProperty("availability", 1);
        return d.get("id").getAsLong();
    }

    /** Without an order the tiles meter leaves for the menu its cab type names (Android skips its resume). */
    static Activity openMenu(Activity home) throws Exception {
        Robolectric.buildActivity(DriverMeterActivity.class, new Intent(home, DriverMeterActivity.class)).create();
        Activity menu = AppRunner.next(10000);
        assertEquals(MenuActivity.class, menu.getClass());
        return menu;
    }

    @Test
    public void menuShowsCountsAndBalanceAndItsButtonsOpenTheirScreens() throws Exception {
        long id = legacyDriver("0942000001");
        // A balance of 2500.0 is expected on screen as "MMK 2500", without decimals.
        AppRunner.backend.driver(id).addProperty("current_balance", 2500.0);
        ShellTest.order(id, "accepted");
        ShellTest.order(id, "pending");
        ShellTest.order(id, "pending");
        // Four orders in all: one accepted and three pending, one of which has a pickup 13 hours
        // ahead, given in Unix seconds.
        ShellTest.order(id, "pending").addProperty("requested_pickup_time", System.currentTimeMillis() / 1000 + 13 * 3600);
        final Activity menu = openMenu(AppRunner.loginThroughScreens("0942000001"));
        // The expected counts are the stub's own answer for this driver, not numbers fixed in the
        // test.
        final JsonObject counts = ShellTest.serverAnswer(id, "cabs/orders/counts");
        // Counts and balance load after the menu opens, so the test waits until both are shown.
        ShellTest.waitUntil(() -> counts.get("within_12_hours_cnt").getAsString().equals(ShellTest.text(menu, R.id.tv_12_top))
                && "MMK 2500".equals(ShellTest.text(menu, R.id.tv_balance_value)));
        assertEquals(counts.get("future_cnt").getAsString(), ShellTest.text(menu, R.id.tv_new_jobs_top));
        // "1" matches the single accepted order.
        assertEquals("1", ShellTest.text(menu, R.id.tv_my_jobs_top));
        AppRunner.screenshot(menu, "job12-menu");

        // The buttons and screens arrays are paired by index: the three job buttons all open the
        // pager, and each other button opens its own screen.
        int[] buttons = {R.id.hours, R.id.btn_new_jobs, R.id.btn_my_jobs, R.id.btn_completed, R.id.btn_profile,
                R.id.btn_mess, R.id.btn_feedbacks, R.id.btn_balance};
        Class<?>[] screens = {NewOrdersListPagerActivity.class, NewOrdersListPagerActivity.class,
                NewOrdersListPagerActivity.class, OrdersHistoryActivity.class, ProfileActivity.class,
                MessageActivity.class, DriverRatingActivity.class, BalanceActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            // Each click must start the next screen within 10 seconds; the index in the message
            // names the button that failed.
            Activity next = AppRunner.next(10000);
            assertNotNull("button " + i, next);
            assertEquals(screens[i], next.getClass());
        }
    }

    @Test
    public void helplineDialogDialsTheStoredNumberAndForcedLogoutComesOnResumeAfterTheTimeout() throws Exception {
        legacyDriver("0942000002");
        final Activity home = AppRunner.loginThroughScreens("0942000002");
        Activity menu = openMenu(home);
        // no helpline stored: the resource's "NONE" offers nothing
        ShadowAlertDialog.reset();
        menu.findViewById(R.id.btn_helpline).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // the number the home screen stores from load_properties' phone_no (its loading needs a geocoded fix)
        PreferenceManager.getDefaultSharedPreferences(menu).edit().putString("helpline", "0942555000").commit();
        menu.findViewById(R.id.btn_helpline).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The dialog text is the helpline body followed directly by the stored number.
        assertEquals(menu.getString(R.string.helpline_body) + "0942555000",
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the dial intent from the positive button is recorded before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0942555000", dial.getDataString());

        // a day after the login the menu logs the driver out when it comes back
        PreferenceManager.getDefaultSharedPreferences(menu).edit()
                .putLong("login_time", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        // Pausing and then resuming runs the menu's resume check against a login_time moved 25
        // hours back.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(menu);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(menu);
        assertEquals(StartingActivity.class, AppRunner.next(10000).getClass());
        assertTrue(menu.isFinishing());
        // The logout must also end the session on the backend with a DELETE request.
        assertNotNull(AppRunner.backend.lastRequest("DELETE", "sessions/cabs"));
    }
}
