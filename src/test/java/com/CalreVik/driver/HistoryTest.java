/*
 * Tests the order history screen. Finished trips are seeded on the stub backend, the driver logs
 * in through the real screens and opens History from the drawer, and the test checks the list, the
 * totals, the paging requests and the local orders database. pages() reads the backend's request
 * log, which is cleared after seeding so that only paging calls made during the flow count.
 * Loading runs in the background, so the checks poll with waitUntil and settle.
 */
package com.CalreVik.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.CalreVik.driver.database.OrdersDatabase;
import com.CalreVik.driver.entity.ModelFromDBToAdapter;
import com.CalreVik.driver.ui.history.OrdersHistoryActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import stubs.servers.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryTest extends AppTestBase {

    /** The cache is a process-wide singleton: start each test as after a logout, which empties it. */
    @Before
    public void emptyCache() {
        OrdersDatabase.getInstance(AppRunner.app()).dropDB(AppRunner.app());
    }

    /** A trip the driver finished, as the backend keeps it after the finish call. */
    static void finishedTrip(long driverId, String pickup, long pickupTime, double fare) {
        // addOrder returns the object the backend serves, so the properties set below turn it into
        // a finished trip of this driver.
        JsonObject o = AppRunner.backend.addOrder(pickup, 16.8, 96.1);
        o.addProperty("status", "finished");
        o.addProperty("_driver_id", driverId);
        o.add("end_location", BackendServer.place("Junction City", 16.78, 96.16));
        o.addProperty("requested_pickup_time", pickupTime);
        // Times are in seconds: finishing 1800 after pickup matches the 00:30:00 total time text.
        o.addProperty("finished_at", pickupTime + 1800);
        o.addProperty("act_total_fare", fare);
        o.addProperty("act_day_dist", 4.5);
        o.addProperty("act_night_dist", 0.0);
        // Cash is sent as a string of the double, so a fare of 1029 becomes "1029.0".
        o.addProperty("cash", String.valueOf(fare));
        o.addProperty("credit", "0");
        o.addProperty("total_time_text", "00:30:00");
        o.addProperty("pickup_time_text", "10:00 AM");
        o.addProperty("pickup_date_text", "01 Dec 2026");
    }

    /** Opens History from the drawer of the home screen (a Free driver stays there after login). */
    static Activity openHistory(Activity home) throws Exception {
        ShellTest.tapDrawerEntry(home, 1);
        Activity history = AppRunner.next(10000);
        assertEquals(OrdersHistoryActivity.class, history.getClass());
        return history;
    }

    /**
     * Gives the page/per pair of each request to the finished orders path, in request order, such
     * as "1/25".
     */
    static List<String> pages() {
        List<String> pages = new ArrayList<>();
        for (BackendServer.Req r : AppRunner.backend.requests())
            if (r.path.equals("cabs/orders/finished")) pages.add(r.query.get("page") + "/" + r.query.get("per"));
        return pages;
    }

    @Test
    public void historyShowsTotalsAndPagesThroughFinishedTripsNewestFirst() throws Exception {
        long id = ShellTest.driver("0935000001");
        // Pickups are one hour apart and trip i costs 1000 + i, so trip 29 is the newest, at 1029.
        for (int i = 0; i < 30; i++) finishedTrip(id, "Pickup " + i, 1764000000L + i * 3600, 1000 + i);
        AppRunner.backend.clearLog();
        Activity home = AppRunner.loginThroughScreens("0935000001");
        final Activity history = openHistory(home);
        final ListView list = history.findViewById(android.R.id.list);
        // The first page fills 25 rows, the page size the app asks for.
        ShellTest.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 25);
        // statistics: 30 trips, revenue 30 * 1000 + (0 + ... + 29)
        ShellTest.waitUntil(() -> "30".equals(ShellTest.text(history, R.id.total_jobs)));
        // The sum 0 + … + 29 is 435, so the total is 30435, shown as a double's string.
        assertEquals("30435.0", ShellTest.text(history, R.id.total_earned));
        AppRunner.screenshot(history, "job12-history");

        // scrolling to the end asks for the next page; the short last page is followed by an empty one
        list.setSelection(24);
        ShellTest.waitUntil(() -> {
            ShellTest.settle(history);
            return list.getAdapter().getCount() == 30;
        });
        // At row 29 the app asks for page 3, which is empty because 30 trips fill pages of 25 in
        // two requests plus a remainder.
        list.setSelection(29);
        ShellTest.waitUntil(() -> {
            ShellTest.settle(history);
            return pages().size() == 3;
        });
        assertEquals("[1/25, 2/25, 3/25]", pages().toString());

        // kept in the local database once each, newest pickup first
        List<ModelFromDBToAdapter> rows = OrdersDatabase.getInstance(history).readAll();
        assertEquals(30, rows.size());
        assertEquals("Pickup 29", rows.get(0).getPickUpAddress());
        assertEquals("MMK 1029", rows.get(0).getCost());
        assertEquals(View.GONE, history.findViewById(R.id.no_finished_orders).getVisibility());

        // opened again: the first page comes again and is not stored twice
        final Activity again = openHistory(home);
        // The reopened screen logs a fourth request for page 1, while the database still holds 30
        // rows, so a fetched page is not stored again.
        ShellTest.waitUntil(() -> pages().size() == 4);
        final ListView againList = again.findViewById(android.R.id.list);
        ShellTest.waitUntil(() -> againList.getAdapter() != null && againList.getAdapter().getCount() == 30);
        assertEquals(30, OrdersDatabase.getInstance(again).readAll().size());

        // opened while the server fails: the cached trips are still listed
        AppRunner.backend.failNext("GET", "cabs/orders/finished", 500);
        final Activity offline = openHistory(home);
        ShellTest.waitUntil(() -> pages().size() == 5);
        ShellTest.settle(offline);
        final ListView offlineList = offline.findViewById(android.R.id.list);
        // Even with the failed fetch the adapter exists and lists all 30 cached rows.
        assertNotNull(offlineList.getAdapter());
        assertEquals(30, offlineList.getAdapter().getCount());
    }

    @Test
    public void noFinishedTripsShowsTheEmptyView() throws Exception {
        // No finished trips are seeded, so the empty view shows and the job total reads "0".
        ShellTest.driver("0935000002");
        final Activity history = openHistory(AppRunner.loginThroughScreens("0935000002"));
        ShellTest.waitUntil(() -> history.findViewById(R.id.no_finished_orders).getVisibility() == View.VISIBLE
                && "0".equals(ShellTest.text(history, R.id.total_jobs)));
    }
}
