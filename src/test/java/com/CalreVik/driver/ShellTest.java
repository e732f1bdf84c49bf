/*
 * Robolectric tests of the home screen's shell (its slide-out drawer, footer buttons and header
 * controls), run against the test backend reached through AppRunner.backend. Each test seeds a
 * driver and its orders or messages in that backend and logs in through the screens. It then waits
 * until the views show what the backend reports, taps entries, and checks which activity
 * AppRunner.next hands back and whether the screen underneath finishes. settle and waitUntil are
 * the two ways the main looper is driven: settle moves the simulated clock so drawer slides end,
 * and waitUntil polls a condition in real time while idling the looper.
 */
package com.CalreVik.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.CalreVik.driver.ui.StartingActivity;
import com.CalreVik.driver.ui.drawer.DrawerFragment;
import com.CalreVik.driver.ui.history.OrdersHistoryActivity;
import com.CalreVik.driver.ui.homescreen.HomescreenActivity;
import com.CalreVik.driver.ui.messages.MessageActivity;
import com.CalreVik.driver.ui.orders.new_orders.NewOrdersListPagerActivity;
import com.CalreVik.driver.ui.profile.ProfileActivity;
import com.CalreVik.driver.ui.ratings.DriverRatingActivity;
import com.CalreVik.driver.ui.referrer_scheme.ReferrerSchemeActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShellTest extends AppTestBase {

    /** A Free driver: after login he stays on the home screen (a Busy one is sent on to the trips). */
    static long driver(String phone) {
        JsonObject d = AppRunner.backend.addDriver(phone, "Driver " + phone, "economy");
        // availability is set after creation, overriding whatever addDriver put there; the Busy
        // test later expects it to become 0, so 1 and 0 stand for Free and Busy here.
        d.addProperty("availability", 1);
        return d.get("id").getAsLong();
    }

    /**
     * Status and owning driver are set on the returned object after addOrder, so the tests rely on
     * it being the record the backend serves; every order made here has the same pickup.
     */
    static JsonObject order(long driverId, String status) {
        JsonObject o = AppRunner.backend.addOrder("Sule Pagoda", 16.77, 96.15);
        o.addProperty("status", status);
        o.addProperty("_driver_id", driverId);
        return o;
    }

    /**
     * What the backend answers the driver's session on path. Orders open to every driver that other
     * tests left behind count too, so expected counts are taken from the backend itself.
     */
    static JsonObject serverAnswer(long driverId, String path) throws Exception {
        // Sessions map token to driver id; the last token found for driverId is used, and
        // getValue() is unboxed, so the match is numeric rather than by Long identity.
        String token = null;
        for (Map.Entry<String, Long> e : AppRunner.backend.sessions().entrySet())
            if (e.getValue() == driverId) token = e.getKey();
        // path has no leading slash and is appended to url() exactly as given.
        HttpURLConnection c = (HttpURLConnection) new URL(AppRunner.backend.url() + path).openConnection();
        c.setRequestProperty("Authorization", token);
        // getInputStream throws for an HTTP error status, failing the test; the whole body is read
        // as UTF-8 and must be a JSON object, or getAsJsonObject throws.
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Runs the main looper with the clock moving and draws the window, so drawer slides finish. */
    static void settle(Activity a) {
        View root = a.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so a window not yet laid out still
        // gets a 1x1 target.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // Twenty rounds of 50 ms move the simulated clock one second in all, and the window is
        // drawn after each step as well as idled.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.draw(new Canvas(bitmap));
        }
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, not looper time: up to 10 s of real waiting.
        long end = System.currentTimeMillis() + 10000;
        // The condition is tried before the deadline check, so one already true on the first call
        // passes at once; each later round runs due main-looper tasks and sleeps 20 ms so other
        // threads can progress.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static View drawerRow(Activity a, int position) {
        ListView list = a.findViewById(R.id.nav_item_list);
        // getChildAt counts laid-out child views, not adapter positions, so this is the entry at
        // position only while the list shows from its first row; past the last child it returns
        // null.
        return list.getChildAt(position);
    }

    /** Opens the drawer with the header's menu button and taps the entry at position. */
    static void tapDrawerEntry(Activity a, int position) {
        a.findViewById(R.id.slide_bar_button).performClick();
        settle(a);
        // Checked before tapping, so a drawer that failed to slide open fails here rather than as
        // a missed click.
        assertTrue(((DrawerLayout) a.findViewById(R.id.host_layout)).isDrawerOpen(a.findViewById(R.id.drawer_fragment)));
        ListView list = a.findViewById(R.id.nav_item_list);
        // The adapter position is also passed as the item id.
        list.performItemClick(list.getChildAt(position), position, position);
        settle(a);
    }

    @Test
    public void drawerShowsAcceptedAndPendingCountsAndOpensEachScreen() throws Exception {
        // One accepted and two pending orders for this driver; the accepted count is asserted as
        // 1, while the expected pending count is read back from the backend.
        long id = driver("0938000001");
        order(id, "accepted");
        order(id, "pending");
        order(id, "pending");
        final Activity home = AppRunner.loginThroughScreens("0938000001");
        assertEquals(HomescreenActivity.class, home.getClass());
        final String pending = serverAnswer(id, "orders/pending/count").get("count").getAsString();
        // Row 0 of the drawer holds both counters; waiting on the pending value first gives the
        // app time to fill both before the accepted one is read.
        waitUntil(() -> pending.equals(((TextView) drawerRow(home, 0).findViewById(R.id.pending_value)).getText().toString()));
        assertEquals("1", ((TextView) drawerRow(home, 0).findViewById(R.id.accepted_value)).getText().toString());
        // Opened only so the screenshot shows the drawer; each tapDrawerEntry below opens it
        // again.
        home.findViewById(R.id.slide_bar_button).performClick();
        settle(home);
        AppRunner.screenshot(home, "job12-drawer");

        // The index is the drawer position; position 4 opens a dialog, not an activity, so it is
        // skipped here and checked after the loop.
        Class<?>[] screens = {NewOrdersListPagerActivity.class, OrdersHistoryActivity.class, MessageActivity.class,
                ProfileActivity.class, null, ReferrerSchemeActivity.class};
        for (int i = 0; i < screens.length; i++) {
            if (screens[i] == null) continue;
            tapDrawerEntry(home, i);
            Activity next = AppRunner.next(10000);
            assertNotNull("entry " + i, next);
            assertEquals(screens[i], next.getClass());
            // home stays under the new screen; only its drawer closes
            assertFalse(home.isFinishing());
            assertFalse(((DrawerLayout) home.findViewById(R.id.host_layout)).isDrawerOpen(home.findViewById(R.id.drawer_fragment)));
            // Position 1 is OrdersHistoryActivity; tapping entry 2 from there opens
            // MessageActivity and finishes the history screen, unlike home, which stays.
            if (i == 1) {
                // a non-home screen gives way to the next one
                tapDrawerEntry(next, 2);
                assertEquals(MessageActivity.class, AppRunner.next(10000).getClass());
                assertTrue(next.isFinishing());
            }
        }

        // Help shows a dialog fragment tagged helpDialogFragment in the drawer fragment's child
        // manager instead of starting an activity.
        tapDrawerEntry(home, 4);
        DrawerFragment drawer = (DrawerFragment) ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.drawer_fragment);
        assertNotNull(drawer.getChildFragmentManager().findFragmentByTag("helpDialogFragment"));
    }

    @Test
    public void footerShowsBadgesRatingAndBalanceFromTheBackendAndOpensScreens() throws Exception {
        // Seeds a 2500 balance, two pending orders and a finished 3000 fare with a 4.5 passenger
        // rating, which the footer's average should show.
        long id = driver("0938000003");
        AppRunner.backend.driver(id).addProperty("current_balance", 2500.0);
        order(id, "pending");
        order(id, "pending");
        JsonObject done = order(id, "finished");
        done.addProperty("act_total_fare", 3000);
        AppRunner.backend.ratePassengerFeedback(done.get("id").getAsLong(), 4.5, "Good");
        AppRunner.backend.addMessage("Hello", "Short", "Long", null, false);
        AppRunner.backend.addMessage("Again", "Short 2", "Long 2", null, false);
        // The message badge must equal every message the backend holds, including any left by
        // other tests.
        final String messages = String.valueOf(AppRunner.backend.messages().size());
        final Activity home = AppRunner.loginThroughScreens("0938000003");
        assertEquals(HomescreenActivity.class, home.getClass());
        final String pending = serverAnswer(id, "orders/pending/count").get("count").getAsString();
        // settle runs inside the condition so each poll also moves the simulated clock; all three
        // footer values must match in the same poll.
        waitUntil(() -> {
            settle(home);
            return "4.5".equals(text(home, R.id.average_rating_tv))
                    && pending.equals(bubble(home, R.id.trips_button_layout))
                    && messages.equals(bubble(home, R.id.message_button_layout));
        });
        // The balance lands in default preferences as a float under balance; 0 is only the
        // fallback when it is missing.
        assertEquals(2500f, PreferenceManager.getDefaultSharedPreferences(home).getFloat("balance", 0), 0.001);
        AppRunner.screenshot(home, "job12-footer");

        // Each footer button starts its screen while home stays underneath, as checked after the
        // rating button.
        home.findViewById(R.id.trips_button_layout).performClick();
        assertEquals(NewOrdersListPagerActivity.class, AppRunner.next(10000).getClass());
        home.findViewById(R.id.message_button_layout).performClick();
        assertEquals(MessageActivity.class, AppRunner.next(10000).getClass());
        home.findViewById(R.id.rating_button).performClick();
        Activity rating = AppRunner.next(10000);
        assertEquals(DriverRatingActivity.class, rating.getClass());
        assertFalse(home.isFinishing());

        // the header's toggle on another screen: a Free driver taps Busy, the backend takes it
        rating.findViewById(R.id.busy_button).performClick();
        // Both sides must change: the backend record's availability drops to 0 and the stored
        // availability string reads Busy.
        waitUntil(() -> AppRunner.backend.driver(id).get("availability").getAsInt() == 0
                && "Busy".equals(PreferenceManager.getDefaultSharedPreferences(home).getString("availability", "")));
        // home while Busy leads to the trips screen, and the rating screen gives way
        rating.findViewById(R.id.home_button).performClick();
        assertEquals(NewOrdersListPagerActivity.class, AppRunner.next(10000).getClass());
        assertTrue(rating.isFinishing());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns an empty string when the badge is hidden, so a hidden badge never equals any count
     * string.
     */
    static String bubble(Activity a, int button) {
        View b = a.findViewById(button);
        return b.findViewById(R.id.bubble_layout).getVisibility() == View.VISIBLE
                ? ((TextView) b.findViewById(R.id.bubble_value_tv)).getText().toString() : "";
    }

    @Test
    public void headerLanguageAndDrawerLogoutLeadToTheirActions() throws Exception {
        driver("0938000002");
        Activity home = AppRunner.loginThroughScreens("0938000002");
        // The Myanmar language button stores my in the language preferences file and finishes
        // home; what follows is a new HomescreenActivity.
        home.findViewById(R.id.btn_language_mm).performClick();
        assertEquals("my", home.getSharedPreferences("language", 0).getString("language", ""));
        assertTrue(home.isFinishing());
        home = AppRunner.next(10000);
        assertEquals(HomescreenActivity.class, home.getClass());

        home.findViewById(R.id.slide_bar_button).performClick();
        settle(home);
        // Logout sits in the drawer's own layout rather than in the list; it leads to
        // StartingActivity, and the backend must have recorded a DELETE on sessions/cabs.
        home.findViewById(R.id.nav_logout_layout).performClick();
        assertEquals(StartingActivity.class, AppRunner.next(10000).getClass());
        assertNotNull(AppRunner.backend.lastRequest("DELETE", "sessions/cabs"));
    }
}
