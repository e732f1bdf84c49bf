/*
 * Tests the journey screen of an accepted order and the meter screen after it: notifying the
 * passenger, starting the meter, server errors, canceling with a reason, and the overlay bubble
 * that switches between external navigation and the app. Orders are JsonObjects held by the stub
 * backend, so status(order) reads the server-side state after each request. await polls with idle
 * until a condition holds or ten seconds pass. The overlay helpers build OverlayService from the
 * last start intent the app issued, because Robolectric only records started services, and read
 * its views from the shadow window manager.
 */
package com.CalreVik.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.CalreVik.driver.api2.ApiConstants;
import com.CalreVik.driver.data.models.DriverModel;
import com.CalreVik.driver.data.models.OverLayState;
import com.CalreVik.driver.entity.Order;
import com.CalreVik.driver.services.OverlayService;
import com.CalreVik.driver.ui.dialogs.CommonNotificationActivity;
import com.CalreVik.driver.ui.homescreen.HomescreenActivity;
import com.CalreVik.driver.ui.journey.JourneyDetailsActivity;
import com.CalreVik.driver.ui.meter.MeterActivity;
import com.CalreVik.driver.ui.widgets.OverlayView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 20, 21 and 22: the journey screen's notify and meter stages, cancel with a reason, navigation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JourneyTest extends AppTestBase {

    /** Trips → accepted tab → the order's row → the journey screen. */
    static JourneyDetailsActivity journey(String phone, JsonObject order) throws Exception {
        // Opens the trips list on tab 0 and clicks the row container of the row carrying this
        // order's id.
        Activity trips = OrderListsTest.tripsScreen(phone, 0);
        OrderListsTest.row(trips, 0, OrderListsTest.id(order))
                .findViewById(R.id.ll_container_item_orders_accepted).performClick();
        Activity journey = AppRunner.next(10000);
        OrderListsTest.drainStarted();
        return (JourneyDetailsActivity) journey;
    }

    static JsonObject acceptedOrder(String phone, long customerId) {
        // The customer id feeds the phone, so 20001 gives "0977720001", and the passenger's chat
        // key is "P" plus the id.
        JsonObject o = OrderListsTest.order(OrderListsTest.driver(phone), "accepted", "Bogyoke Market");
        o.addProperty("customer_id", customerId);
        o.addProperty("name", "Aung Aung");
        o.addProperty("phone", "09777" + customerId);
        return o;
    }

    /** A started order's journey screen → start meter → the meter screen. */
    static Activity meter(String phone, JsonObject order) throws Exception {
        // With status started/notified the journey button starts the meter at once instead of
        // notifying first.
        order.addProperty("status", "started");
        order.addProperty("sub_status", "notified");
        JourneyDetailsActivity journey = journey(phone, order);
        journey.findViewById(R.id.start_end_journey_button).performClick();
        Activity meter = AppRunner.next(10000);
        OrderListsTest.drainStarted();
        return meter;
    }

    /** Starts the overlay service as the app last asked for it, and returns its bubble. */
    static OverlayView bubble() {
        // Creates the service and delivers one start command with start id 1.
        Robolectric.buildService(OverlayService.class, overlayStart()).create().startCommand(0, 1);
        List<OverlayView> bubbles = bubbles();
        // The newest bubble, or null when the service added none.
        return bubbles.isEmpty() ? null : bubbles.get(bubbles.size() - 1);
    }

    /** The last start of the overlay service that the app asked for. */
    static Intent overlayStart() {
        Intent start = null;
        // Pops every recorded service start and keeps the last OverlayService one, so a second
        // call with no new start fails the assert.
        for (Intent i; (i = shadowOf(AppRunner.app()).getNextStartedService()) != null; )
            if (OverlayService.class.getName().equals(i.getComponent().getClassName())) start = i;
        assertNotNull(start);
        return start;
    }

    /** The bubbles in the window manager. */
    static List<OverlayView> bubbles() {
        List<OverlayView> bubbles = new ArrayList<>();
        // Reads all views in the shadow window manager and keeps only the OverlayView ones.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(AppRunner.app().getSystemService(WindowManager.class))).getViews())
            if (v instanceof OverlayView) bubbles.add((OverlayView) v);
        return bubbles;
    }

    static void await(java.util.function.BooleanSupplier condition) throws Exception {
        // Ten-second limit; each pass idles the loopers and sleeps 20 ms so background requests
        // can answer, and the final assert fails if the condition never held.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            OrderListsTest.idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    static String status(JsonObject order) {
        // Gives e.g. "started/notified", or just "accepted" when there is no sub_status.
        return order.get("status").getAsString() + (order.has("sub_status") ? "/" + order.get("sub_status").getAsString() : "");
    }

    @Test
    public void driverNotifiesThePassengerThenStartsTheMeter() throws Exception {
        JsonObject order = acceptedOrder("0920000001", 20001);
        JourneyDetailsActivity journey = journey("0920000001", order);
        assertEquals("Aung Aung", ((TextView) journey.findViewById(R.id.full_name_tv)).getText().toString());
        assertEquals("0977720001", ((TextView) journey.findViewById(R.id.phone_number)).getText().toString());
        AppRunner.screenshot(journey, "job20_journey");

        TextView button = journey.findViewById(R.id.start_end_journey_button);
        // The first click sends the start request with sub_status notified, after which the button
        // shows the start-journey label.
        button.performClick();
        await(() -> status(order).equals("started/notified")
                && button.getText().toString().equals(journey.getString(R.string.btn_start_journey_label)));
        String id = String.valueOf(OrderListsTest.id(order));
        assertEquals("notified", AppRunner.backend.lastRequest("PUT", "orders/" + id + "/start").json().get("sub_status").getAsString());

        // The second click meters the order, finishes the journey screen and opens the meter with
        // the Order as a parcelable extra.
        button.performClick();
        Intent meter = AppRunner.nextIntent();
        assertEquals(MeterActivity.class.getName(), meter.getComponent().getClassName());
        assertEquals(OrderListsTest.id(order), ((Order) meter.getParcelableExtra("extra_order")).getOrderId());
        assertEquals("started/metered", status(order));
        assertTrue(journey.isFinishing());
    }

    @Test
    public void meterStartWithGpsOffWarnsAndSendsNothing() throws Exception {
        JsonObject order = acceptedOrder("0920000002", 20002);
        order.addProperty("status", "started");
        order.addProperty("sub_status", "notified");
        JourneyDetailsActivity journey = journey("0920000002", order);
        // GPS is turned off after the screen opens, so the check happens at the click.
        shadowOf((LocationManager) AppRunner.app().getSystemService(Application.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        journey.findViewById(R.id.start_end_journey_button).performClick();
        Intent warning = AppRunner.nextIntent();
        assertEquals(CommonNotificationActivity.class.getName(), warning.getComponent().getClassName());
        assertEquals(journey.getString(R.string.dialog_gps_disabled_positive), warning.getStringExtra("message"));
        // No metered request is sent and the order keeps its notified state.
        assertNull(AppRunner.backend.lastRequest("PUT", "orders/" + OrderListsTest.id(order) + "/metered"));
        assertEquals("started/notified", status(order));
    }

    @Test
    public void notifyRefusedWith400ShowsTheServersErrorAndClosingLeaves() throws Exception {
        JsonObject order = acceptedOrder("0920000003", 20003);
        JourneyDetailsActivity journey = journey("0920000003", order);
        // The dispatcher cancels on the server first, so the notify is refused and the server's
        // message appears in the error dialog; its close button finishes the journey screen.
        AppRunner.backend.cancelOrderByDispatcher(OrderListsTest.id(order));

        journey.findViewById(R.id.start_end_journey_button).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.error) != null);
        assertEquals("Order can not be notified in status canceled",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.error)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        assertTrue(journey.isFinishing());
    }

    @Test
    public void notifyFailingOnTheServerShowsTheErrorAndClosesTheProgress() throws Exception {
        JsonObject order = acceptedOrder("0920000004", 20004);
        JourneyDetailsActivity journey = journey("0920000004", order);
        // A 500 on the start call shows the internal server error text, leaves no progress dialog
        // showing and keeps the order accepted.
        AppRunner.backend.failNext("PUT", "orders/" + OrderListsTest.id(order) + "/start", 500);

        journey.findViewById(R.id.start_end_journey_button).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.error) != null);
        assertEquals(journey.getString(R.string.internal_server_error),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.error)).getText().toString());
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(d instanceof ProgressDialog && d.isShowing());
        assertEquals("accepted", status(order));
    }

    @Test
    public void driverCancelsWithTheChosenReasonAndGoesHomeFree() throws Exception {
        // cancelReasons is the backend's live list; it is copied, cleared for this test and
        // restored in finally.
        List<JsonObject> reasons = AppRunner.backend.cancelReasons();
        List<JsonObject> saved = new ArrayList<>(reasons);
        reasons.clear();
        try {
            AppRunner.backend.addCancelReason("21a", "Customer not responding", false);
            AppRunner.backend.addCancelReason("21b", "Cannot reach", false);
            AppRunner.backend.addCancelReason("21c", "Car broke down", true);
            JsonObject order = acceptedOrder("0921000001", 21001);
            JourneyDetailsActivity journey = journey("0921000001", order);
            // The driver's chat key is "D" plus the driver id; waiting for its name ensures chat
            // registration ended, so its removal after the cancel can be checked.
            String driverKey = "D" + OrderListsTest.driver("0921000001");
            await(() -> ChatTest.read("users/" + driverKey + "/info/name") != null);

            journey.findViewById(R.id.cancel_trip).performClick();
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cancel_reason) != null);
            AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
            RadioGroup group = popup.findViewById(R.id.cancel_reason);
            assertEquals(3, group.getChildCount());
            // The second button's label is compared with the app's own string resource.
            assertEquals(journey.getString(R.string.cannot_reach), ((RadioButton) group.getChildAt(1)).getText().toString());
            AppRunner.screenshot(journey, "job21_cancel_reasons");
            ((RadioButton) group.getChildAt(1)).setChecked(true);
            popup.findViewById(R.id.cancel_reason_yes).performClick();

            Activity home = AppRunner.next(10000);
            assertEquals(HomescreenActivity.class, home.getClass());
            assertEquals("canceled", order.get("status").getAsString());
            JsonObject body = AppRunner.backend.lastRequest("PUT", "orders/" + OrderListsTest.id(order) + "/cancel").json();
            // Checking the second button sends its id, "21b", as the cancel reason.
            assertEquals("21b", body.get("cancel_reason_id").getAsString());
            boolean free = false;
            // Any broadcast of the availability action with status Free makes the driver free.
            for (Intent i : shadowOf(AppRunner.app()).getBroadcastIntents())
                free |= "com.CalreVik.driver.AVAILABILITY".equals(i.getAction()) && "Free".equals(i.getStringExtra("availability_status"));
            assertTrue(free);
            OrderListsTest.idle();
            // After idling, the chat entries of both the driver and the passenger are gone.
            assertNull(ChatTest.read("users/" + driverKey));
            assertNull(ChatTest.read("users/P21001"));
        } finally {
            reasons.clear();
            reasons.addAll(saved);
        }
    }

    @Test
    public void cancelWithoutReasonsOnTheServerSaysNotSupported() throws Exception {
        List<JsonObject> reasons = AppRunner.backend.cancelReasons();
        List<JsonObject> saved = new ArrayList<>(reasons);
        reasons.clear();
        try {
            JsonObject order = acceptedOrder("0921000002", 21002);
            JourneyDetailsActivity journey = journey("0921000002", order);
            journey.findViewById(R.id.cancel_trip).performClick();
            // With no reasons on the server the app shows a toast and does not cancel.
            await(() -> "Not supported".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("accepted", order.get("status").getAsString());
        } finally {
            // The list was cleared and nothing was added, so addAll alone restores it.
            reasons.addAll(saved);
        }
    }

    @Test
    public void bubbleAlternatesBetweenMapsNavigationToPickupAndTheJourneyAndTheRouteComesFromDirections() throws Exception {
        JsonObject order = acceptedOrder("0922000001", 22001);
        order.add("start_location", stubs.servers.BackendServer.place("Kandawgyi Lake", 16.866, 96.15));
        order.add("end_location", stubs.servers.BackendServer.place("Yangon Airport", 16.907, 96.133));
        JourneyDetailsActivity journey = journey("0922000001", order);

        // Builds the service from the overlay start the journey screen asked for.
        OverlayView bubble = bubble();

        bubble.performClick();
        Intent maps = AppRunner.nextIntent();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The first tap opens navigation in the maps app to the pickup, with six decimals, and the
        // overlay state turns to DETAIL.
        assertEquals("google.navigation:q=16.866000,96.150000", maps.getDataString());
        assertEquals("com.google.android.apps.maps", maps.getPackage());
        assertEquals(OverLayState.DETAIL, DriverModel.INSTANCE.getOverLayState());

        // The second tap brings the journey back with count_down false, sets the state to MAP and
        // finishes the old journey screen.
        bubble.performClick();
        Intent back = AppRunner.nextIntent();
        assertEquals(JourneyDetailsActivity.class.getName(), back.getComponent().getClassName());
        assertFalse(back.getBooleanExtra("count_down", true));
        assertEquals(OverLayState.MAP, DriverModel.INSTANCE.getOverLayState());
        assertTrue(journey.isFinishing());

        // Route to the pickup, from the driver's position, once the passenger is notified.
        JourneyDetailsActivity again = (JourneyDetailsActivity) AppRunner.start(back);
        // The stored distance is reset so the loop sees the value the directions reply writes, 7.
        ApiConstants.distance = 0;
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(16.80);
        here.setLongitude(96.15);
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        // The driver's position becomes the route's origin, 16.8,96.15.
        shadowOf((LocationManager) AppRunner.app().getSystemService(Application.LOCATION_SERVICE)).simulateLocation(here);
        // Notifying makes the screen ask for the route from the driver to the pickup.
        again.findViewById(R.id.start_end_journey_button).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (ApiConstants.distance != 7 && System.currentTimeMillis() < end) {
            try {
                OrderListsTest.idle();
            } catch (RuntimeException e) {
                // The Maps engine does not run under Robolectric: the map never gets its GoogleMap,
                // so drawing the fetched route fails after its distance has been stored.
                if (!String.valueOf(e.getMessage()).contains("getGoogleMap()")) throw e;
            }
            Thread.sleep(20);
        }
        assertEquals(7, ApiConstants.distance);
        boolean asked = false;
        // Looks in the stub Google server's log for a directions request with this origin and the
        // pickup as destination.
        for (String r : AppRunner.google.getRequests())
            asked |= r.startsWith("/maps/api/directions/json") && r.contains("origin=16.8,96.15") && r.contains("destination=16.866,96.15");
        assertTrue(asked);
        // Runs three seconds of main-thread work so the label shows the fetched distance.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("7KM", ((TextView) again.findViewById(R.id.distance_to_order)).getText().toString());
    }

    @Test
    public void bubbleOnTheMeterNavigatesToTheDestinationAndBackToTheMeter() throws Exception {
        JsonObject order = acceptedOrder("0922000002", 22002);
        order.add("end_location", stubs.servers.BackendServer.place("Yangon Airport", 16.907, 96.133));
        order.addProperty("is_fixed_fare", true);
        order.addProperty("act_total_fare", 9000);
        Activity meter = meter("0922000002", order);
        assertEquals(MeterActivity.class, meter.getClass());

        OverlayView bubble = bubble();
        bubble.performClick();
        Intent maps = AppRunner.nextIntent();
        // On the meter, navigation targets the order's end location instead of the pickup.
        assertEquals("google.navigation:q=16.907000,96.133000", maps.getDataString());
        assertEquals("com.google.android.apps.maps", maps.getPackage());

        bubble.performClick();
        Intent back = AppRunner.nextIntent();
        // Coming back opens the meter again with the same order.
        assertEquals(MeterActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(OrderListsTest.id(order), ((Order) back.getParcelableExtra("extra_order")).getOrderId());
    }

    @Test
    public void aSecondStartOfTheOverlayKeepsOneBubbleAndStoppingRemovesIt() throws Exception {
        journey("0922000003", acceptedOrder("0922000003", 22003));
        Intent start = overlayStart();
        // Two start commands with ids 1 and 2 on one service instance still leave a single bubble.
        ServiceController<OverlayService> service = Robolectric.buildService(OverlayService.class, start)
                .create().startCommand(0, 1).startCommand(0, 2);
        assertEquals(1, bubbles().size());
        // Destroying the service takes its bubble out of the window manager.
        service.destroy();
        assertTrue(bubbles().isEmpty());
    }
}
