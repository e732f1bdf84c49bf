/*
 * Covers the trips pager's accepted list (tab 0) and pending list (tab 1), and the older
 * OrdersListPagerActivity lists. Orders are created and changed directly as JsonObjects in the
 * stub backend. A driver logs in through the screens and clicks the footer Trips button, and the
 * intent the app asked for is built into a real activity controller. Rows are found by polling the
 * RecyclerView for an id text, idling the main looper between tries, because the lists fill only
 * after backend calls. Later checks read started intents, the app's track map, fragments and
 * dialogs.
 */
package com.CalreVik.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.CalreVik.driver.entity.Order;
import com.CalreVik.driver.gpsodometer.Track;
import com.CalreVik.driver.ui.confirmation.ConfirmationActivity;
import com.CalreVik.driver.ui.journey.JourneyDetailsActivity;
import com.CalreVik.driver.ui.login.LoginErrorDialog;
import com.CalreVik.driver.ui.meter.MeterActivity;
import com.CalreVik.driver.ui.orders.In12HoursOrdersFragment;
import com.CalreVik.driver.ui.orders.OrdersListPagerActivity;
import com.CalreVik.driver.ui.orders.PendingOrdersFragment;
import com.CalreVik.driver.ui.orders.new_orders.NewAcceptedOrdersFragment;
import com.CalreVik.driver.ui.orders.new_orders.NewOrdersListPagerActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stubs.servers.BackendServer;

/** Jobs 17 and 18: the pending and accepted tabs of the trips screen, and the legacy order lists. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderListsTest extends AppTestBase {

    static BackendServer backend() {
        return AppRunner.backend;
    }

    static long driver(String phone) {
        JsonObject d = backend().driverByPhone(phone);
        // Reuses the driver if the backend already knows the phone, or else adds one with the
        // economy cab, and returns its id.
        return (d != null ? d : backend().addDriver(phone, "Driver " + phone, "economy")).get("id").getAsLong();
    }

    /** An order for the economy cab, offered to one driver and in the given status. */
    static JsonObject order(long driverId, String status, String pickup) {
        // Economy is added to the requested cab types, and _driver_id ties the order to one
        // driver. The pending-tab test removes that field to leave the order open.
        JsonObject o = backend().addOrder(pickup, 16.78, 96.155);
        o.getAsJsonArray("requested_cab_types").add("economy");
        o.addProperty("status", status);
        o.addProperty("_driver_id", driverId);
        return o;
    }

    static long id(JsonObject order) {
        return order.get("id").getAsLong();
    }

    /** The driver has declined every other open order, so only his own offers are pending for him. */
    static void declineOthers(long driverId) {
        // Every pending order in the backend gets this driver id added to _rejected, and the array
        // is created when absent. Orders in other statuses are skipped.
        for (JsonObject o : backend().orders()) {
            if (!"pending".equals(o.get("status").getAsString())) continue;
            JsonArray rejected = o.has("_rejected") ? o.getAsJsonArray("_rejected") : new JsonArray();
            rejected.add(driverId);
            o.add("_rejected", rejected);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Home screen → footer Trips → the trips pager, with the given tab shown. */
    static Activity tripsScreen(String phone, int tab) throws Exception {
        return trips(AppRunner.loginThroughScreens(phone), tab).get();
    }

    /** Footer Trips on this home screen → the trips pager, with the given tab shown. */
    static ActivityController<NewOrdersListPagerActivity> trips(Activity home, int tab) throws Exception {
        // Earlier start requests are discarded first, so that nextIntent returns the request made
        // by the Trips click.
        drainStarted();
        home.findViewById(R.id.trips_button_layout).performClick();
        ActivityController<NewOrdersListPagerActivity> trips =
                Robolectric.buildActivity(NewOrdersListPagerActivity.class, AppRunner.nextIntent()).setup();
        ((ViewPager) trips.get().findViewById(R.id.vp_new_orders_list)).setCurrentItem(tab);
        // Idling after the tab change lets the page begin loading before callers inspect it.
        idle();
        return trips;
    }

    /** Forgets the screens the app asked for so far (a Busy driver's home opens the trips itself). */
    static void drainStarted() {
        // After idling, started-activity requests are popped until none remain.
        idle();
        while (shadowOf(AppRunner.app()).getNextStartedActivity() != null) ;
    }

    static View page(Activity trips, int tab) {
        // Relies on the pager's children being in tab order, so index 0 is the accepted page and 1
        // the pending page.
        return ((ViewPager) trips.findViewById(R.id.vp_new_orders_list)).getChildAt(tab);
    }

    /** Polls until the tab's list shows a row with this order id; the row, or null. */
    static View row(Activity trips, int tab, long orderId) throws Exception {
        // Checks every 20 ms for up to 10 s, matching the id column's text against the order id.
        // Only the RecyclerView's attached children are searched, so a row that is not laid out is
        // not found.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            RecyclerView rv = page(trips, tab).findViewById(R.id.rv_accepted_orders);
            for (int i = 0; i < rv.getChildCount(); i++) {
                TextView id = rv.getChildAt(i).findViewById(R.id.tv_value_idjobs_item_orders_accepted);
                if (String.valueOf(orderId).equals(id.getText().toString())) return rv.getChildAt(i);
            }
            Thread.sleep(20);
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void pendingTabListsTheBackendsOrdersAndARowOpensTheConfirmation() throws Exception {
        long me = driver("0917000001");
        JsonObject offer = order(me, "pending", "Sule Pagoda");
        offer.remove("_driver_id"); // open to every driver: no cab holds it yet
        Activity trips = tripsScreen("0917000001", 1);

        View row = row(trips, 1, id(offer));
        assertNotNull(row);
        assertEquals("Sule Pagoda", text(row, R.id.tv_pickup_address_item_orders_accepted));
        assertEquals("ECONOMY", text(row, R.id.tv_mode_item_orders_accepted));
        AppRunner.screenshot(trips, "job17_pending_orders");

        // Clicking a pending row asks for ConfirmationActivity with the order in extra_order.
        // Starting that activity and accepting must then reach the journey screen.
        row.findViewById(R.id.ll_container_item_orders_accepted).performClick();
        Intent next = AppRunner.nextIntent();
        assertEquals(ConfirmationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id(offer), ((Order) next.getParcelableExtra("extra_order")).getOrderId());
        AppRunner.start(next).findViewById(R.id.accept).performClick();
        assertNotNull(OfferTest.nextOf(JourneyDetailsActivity.class, 10000));
        // The backend changed the same JsonObject the test holds, so the new status can be read
        // from it directly.
        assertEquals("accepted", offer.get("status").getAsString());
    }

    @Test
    public void pendingListReloadsOnNewOrderAndWhenSomeoneElseTakesAnOrder() throws Exception {
        long me = driver("0917000002");
        JsonObject first = order(me, "pending", "Junction City");
        Activity trips = tripsScreen("0917000002", 1);
        assertNotNull(row(trips, 1, id(first)));

        JsonObject second = order(me, "pending", "Shwedagon Pagoda");
        // A NEW_ORDER broadcast makes the pending list reload and show the second order.
        AppRunner.app().sendBroadcast(new Intent("com.CalreVik.driver.NEW_ORDER"));
        assertNotNull(row(trips, 1, id(second)));

        first.addProperty("status", "accepted");
        first.addProperty("_driver_id", driver("0917000099"));
        // After the first order is given to another driver, this broadcast reloads the list. Each
        // row call can take up to 10 s, and the outer loop waits for the row to disappear.
        AppRunner.app().sendBroadcast(new Intent("order_accepted_by_someone_else"));
        long end = System.currentTimeMillis() + 10000;
        while (row(trips, 1, id(first)) != null && System.currentTimeMillis() < end) Thread.sleep(20);
        assertNull(row(trips, 1, id(first)));
        assertNotNull(row(trips, 1, id(second)));
    }

    @Test
    public void noPendingOrdersShowsTheNoPendingTripsMessage() throws Exception {
        long me = driver("0917000003");
        // With every other open order declined, the pending tab for this driver is empty.
        declineOthers(me);
        ActivityController<NewOrdersListPagerActivity> controller = trips(AppRunner.loginThroughScreens("0917000003"), 1);
        Activity trips = controller.get();
        TextView message = page(trips, 1).findViewById(R.id.tv_message_accepted_orders);
        long end = System.currentTimeMillis() + 10000;
        // The empty message appears only after the load, so its visibility is polled.
        while (message.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(trips.getString(R.string.trips_no_pending_trips), message.getText().toString());
        assertEquals(View.GONE, page(trips, 1).findViewById(R.id.rv_accepted_orders).getVisibility());

        // Rebuilt by the system (e.g. rotation): both tabs show their message again.
        trips = controller.recreate().get();
        TextView pending = page(trips, 1).findViewById(R.id.tv_message_accepted_orders);
        TextView accepted = page(trips, 0).findViewById(R.id.tv_message_accepted_orders);
        // After recreation, both pages load again and each shows its own empty message.
        AppRunner.waitFor("the no-pending message", () -> pending.getVisibility() == View.VISIBLE);
        AppRunner.waitFor("the no-accepted message", () -> accepted.getVisibility() == View.VISIBLE);
        assertEquals(trips.getString(R.string.trips_no_pending_trips), pending.getText().toString());
        assertEquals(trips.getString(R.string.trips_no_accepted_trips), accepted.getText().toString());
    }

    @Test
    public void acceptedTabOpensTheJourneyOrTheMeterAndDropsTracksOfOrdersNoLongerAccepted() throws Exception {
        long me = driver("0918000001");
        JsonObject accepted = order(me, "accepted", "Bogyoke Market");
        JsonObject metered = order(me, "started", "Kandawgyi Lake");
        metered.addProperty("sub_status", "metered");
        IncarApp app = (IncarApp) AppRunner.app();
        // Tracks are made for three ids that no listed order has, 918000771 to 918000773, and one
        // for the metered order. After the accepted list loads, only the metered order's track is
        // left, keyed "track" plus its id.
        for (long stale = 918000771L; stale < 918000774L; stale++) Track.generateId(app, stale);
        Track.generateId(app, id(metered));

        Activity trips = tripsScreen("0918000001", 0);
        View row = row(trips, 0, id(accepted));
        assertNotNull(row);
        assertEquals(1, app.getTracks().size());
        assertTrue(app.getTracks().containsKey("track" + id(metered)));
        AppRunner.screenshot(trips, "job18_accepted_orders");

        row.findViewById(R.id.ll_container_item_orders_accepted).performClick();
        Intent journey = AppRunner.nextIntent();
        assertEquals(JourneyDetailsActivity.class.getName(), journey.getComponent().getClassName());
        assertEquals(id(accepted), ((Order) journey.getParcelableExtra("extra_order")).getOrderId());
        // The accepted order opens the journey with count_down false, while the started metered
        // order opens the meter with count_down true.
        assertFalse(journey.getBooleanExtra("count_down", true));

        row(trips, 0, id(metered)).findViewById(R.id.ll_container_item_orders_accepted).performClick();
        Intent meter = AppRunner.nextIntent();
        assertEquals(MeterActivity.class.getName(), meter.getComponent().getClassName());
        assertEquals(id(metered), ((Order) meter.getParcelableExtra("extra_order")).getOrderId());
        assertTrue(meter.getBooleanExtra("count_down", false));
    }

    @Test
    public void bothTabsListTheOrdersWhenTheAppHoldsNoCabType() throws Exception {
        long me = driver("0918000003");
        JsonObject accepted = order(me, "accepted", "Shwe Bontha Street");
        JsonObject offer = order(me, "pending", "Hledan Junction");
        Activity home = AppRunner.loginThroughScreens("0918000003");
        ((IncarApp) AppRunner.app()).setCabType(null); // as after an app start with the driver logged in
        // The cab type was cleared after login, so both lists must load without it.
        Activity trips = trips(home, 0).get();
        assertNotNull(row(trips, 0, id(accepted)));
        assertNotNull(row(trips, 1, id(offer)));
    }

    @Test
    public void anAcceptedOrderWithNoFareForTheDriversCabLeavesTheTab() throws Exception {
        // The regular cab type is added only if the fleet lacks one, since later tests use the
        // same backend.
        if (backend().cabTypes().stream().noneMatch(t -> t.get("category").getAsString().equals("regular")))
            backend().addCabType("regular", "Regular");
        long me = backend().addDriver("0918000004", "Driver 0918000004", "regular").get("id").getAsLong();
        JsonObject priced = order(me, "accepted", "Sule Pagoda");
        JsonObject unpriced = order(me, "accepted", "Theingyi Market");
        // The unpriced order also asks for economy_plus, which has no fare for this regular
        // driver. Only the priced order stays, so the adapter ends with one item.
        unpriced.getAsJsonArray("requested_cab_types").add("economy_plus"); // a regular cab takes its fare, which the fleet has not
        Activity trips = tripsScreen("0918000004", 0);
        assertNotNull(row(trips, 0, id(priced)));
        idle();
        assertEquals(1, ((RecyclerView) page(trips, 0).findViewById(R.id.rv_accepted_orders)).getAdapter().getItemCount());
    }

    @Test
    public void meteredOrderWithGpsOffShowsTheGpsDialogAndOpensNothing() throws Exception {
        long me = driver("0918000002");
        JsonObject metered = order(me, "started", "Inya Lake");
        metered.addProperty("sub_status", "metered");
        Activity trips = tripsScreen("0918000002", 0);
        View row = row(trips, 0, id(metered));
        // GPS is switched off after the list has loaded, and earlier start requests are drained,
        // so any activity request caused by the click would be seen.
        shadowOf((LocationManager) AppRunner.app().getSystemService(Application.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        drainStarted();

        row.findViewById(R.id.ll_container_item_orders_accepted).performClick();
        idle();
        Fragment accepted = null;
        for (Fragment f : ((FragmentActivity) trips).getSupportFragmentManager().getFragments())
            if (f instanceof NewAcceptedOrdersFragment) accepted = f;
        // Instead of opening the meter, the accepted-orders fragment shows a LoginErrorDialog
        // tagged loginErrorDialog in its child fragment manager.
        assertTrue(accepted.getChildFragmentManager().findFragmentByTag("loginErrorDialog") instanceof LoginErrorDialog);
        assertNull(shadowOf(AppRunner.app()).getNextStartedActivity());
    }

    @Test
    public void legacyListsShowOrdersWithin12HoursInTheFutureAndMyJobs() throws Exception {
        long me = driver("0917000004");
        declineOthers(me);
        JsonObject soon = order(me, "pending", "Chinatown");
        JsonObject later = order(me, "pending", "Airport");
        // The later order's pickup is 24 h ahead, so it must land in the future list, while the
        // other order lands in the within-12-hours list.
        later.addProperty("requested_pickup_time", System.currentTimeMillis() / 1000 + 24 * 3600);
        AppRunner.loginThroughScreens("0917000004");

        ActivityController<OrdersListPagerActivity> legacyScreen =
                Robolectric.buildActivity(OrdersListPagerActivity.class, new Intent(AppRunner.app(), OrdersListPagerActivity.class)).setup();
        Activity legacy = legacyScreen.get();
        ListFragment within12Hours = null, future = null;
        // Both ListFragments are found among the activity's fragments by type. Their adapters fill
        // only after the backend answers.
        for (Fragment f : ((FragmentActivity) legacy).getSupportFragmentManager().getFragments()) {
            if (f instanceof In12HoursOrdersFragment) within12Hours = (ListFragment) f;
            if (f instanceof PendingOrdersFragment) future = (ListFragment) f;
        }
        ListAdapter soonList = within12Hours.getListAdapter(), laterList = future.getListAdapter();
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 s until each list has at least one entry.
        while ((soonList.getCount() == 0 || laterList.getCount() == 0) && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(1, soonList.getCount());
        assertEquals(id(soon), ((Order) soonList.getItem(0)).getOrderId());
        assertEquals(1, laterList.getCount());
        assertEquals(id(later), ((Order) laterList.getItem(0)).getOrderId());
        AppRunner.screenshot(legacy, "job17_legacy_orders");

        // "My jobs" lists the accepted orders and opens the first one straight away.
        JsonObject mine = order(me, "accepted", "Botataung Pagoda");
        // Earlier starts are drained, so the intent read after switching to the third page is the
        // one that page requested for the accepted order.
        drainStarted();
        ((ViewPager) legacy.findViewById(R.id.viewpager)).setCurrentItem(2);
        Intent journey = AppRunner.nextIntent();
        assertEquals(JourneyDetailsActivity.class.getName(), journey.getComponent().getClassName());
        assertEquals(id(mine), ((Order) journey.getParcelableExtra("extra_order")).getOrderId());

        // back from it, the list reloads and stays
        backend().clearLog();
        // Pausing and resuming stands for coming back from the journey, and the list must then
        // reload from cabs/orders/in_progress.
        legacyScreen.pause().resume();
        AppRunner.waitFor("the reload", () -> backend().lastRequest("GET", "cabs/orders/in_progress") != null);
        // For about a second, 50 idles 20 ms apart, no activity may be requested, so the reload
        // must not open the first order again.
        for (int i = 0; i < 50; i++, Thread.sleep(20)) {
            idle();
            assertNull(shadowOf(AppRunner.app()).getNextStartedActivity());
        }
    }
}
