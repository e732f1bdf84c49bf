/*
 * Covers finishing a trip in several ways: online from the map meter, after server refusals,
 * offline with a later sync, and from the tiles meter with extras. order() creates a backend order
 * with a pickup only, and finishOf() reads the finish body the backend stored for it.
 * meterShowingAFare() opens the meter and waits until a fare is shown. errorDialog() and
 * errorShown() find the error dialog currently on screen. Each test presses finish, waits for the
 * next activity or message, and then compares the backend's stored order, the local tracks and the
 * local database.
 */
package com.CalreVik.driver;

import static com.CalreVik.driver.MeterTest.openMeter;
import static com.CalreVik.driver.MeterTest.text;
import static com.CalreVik.driver.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.CalreVik.driver.api2.Api;
import com.CalreVik.driver.database.OrdersDatabase;
import com.CalreVik.driver.entity.Order;
import com.CalreVik.driver.fare.FareController;
import com.CalreVik.driver.ui.meter.MeterActivity;
import com.CalreVik.driver.gpsodometer.Track;
import com.CalreVik.driver.ui.homescreen.HomescreenActivity;
import com.CalreVik.driver.ui.meter_old.DriverMeterActivity;
import com.CalreVik.driver.ui.trip_info.DriverTripInfoActivity;
import com.CalreVik.driver.ui.widgets.ErrorDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import roboguice.RoboGuice;

/** Jobs 27, 28 and 29: finishing a trip from the map meter, offline, and from the tiles meter. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FinishTest extends AppTestBase {

    private static JsonObject order() {
        return AppRunner.backend.addOrder("Sule Pagoda", 16.7745, 96.1588);
    }

    private static JsonObject finishOf(JsonObject order) {
        // _finish holds what the finish request sent, and is null until a finish is accepted, so
        // waiting for it to be non-null tracks the sync.
        return AppRunner.backend.order(order.get("id").getAsLong()).getAsJsonObject("_finish");
    }

    private static Activity meterShowingAFare(String phone, JsonObject order) throws Exception {
        Activity meter = openMeter(phone, "economy", order);
        // The fare text starts with "MMK " only once a fare has been computed, so finish is
        // pressed with a real value to send.
        waitFor("the fare", () -> text(meter, R.id.fare).startsWith("MMK "));
        return meter;
    }

    private static ErrorDialog errorDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The shown-dialogs list keeps dismissed dialogs from earlier steps, so only one still
            // showing counts.
            if (d instanceof ErrorDialog && d.isShowing()) return (ErrorDialog) d;
        }
        return null;
    }

    private static String errorShown() {
        ErrorDialog d = errorDialog();
        // This returns null while no error dialog is up, which keeps the waitFor calls polling.
        return d == null ? null : ((TextView) d.findViewById(R.id.error)).getText().toString();
    }

    @Test
    public void finishSendsTheEncryptedFareAndShowsWhatToCollect() throws Exception {
        // a booking for later, accepted before this trip began
        JsonObject later = OrderListsTest.order(OrderListsTest.driver("0927000001"), "accepted", "Airport");
        // The later booking's pickup is five hours away; finishing the current trip must leave it
        // accepted.
        later.addProperty("requested_pickup_time", System.currentTimeMillis() / 1000 + 5 * 3600);
        JsonObject order = order();
        Activity meter = meterShowingAFare("0927000001", order);
        // substring(4) strips the currency prefix, so "MMK 2500" becomes "2500", which is compared
        // numerically with the sent total and as text on the trip info screen.
        String fare = text(meter, R.id.fare).substring(4);
        meter.findViewById(R.id.finish).performClick();
        Activity info = AppRunner.next(10000);
        assertEquals(DriverTripInfoActivity.class, info.getClass());
        assertEquals("finished", AppRunner.backend.order(order.get("id").getAsLong()).get("status").getAsString());
        assertEquals(Double.parseDouble(fare), finishOf(order).get("act_total_fare").getAsDouble(), 0);
        assertEquals(fare, text(info, R.id.value_tv));
        assertEquals("accepted", later.get("status").getAsString());
        // The finished order's track, named "track" plus the id, must be gone.
        assertFalse(Track.isTrackExist(IncarApp.getInstance(), "track" + order.get("id").getAsLong()));
        AppRunner.screenshot(info, "job11_trip_info");
    }

    @Test
    public void finishRefusedByTheServerShowsWhy() throws Exception {
        JsonObject order = order();
        Activity meter = meterShowingAFare("0927000002", order);
        // a server fault: the fixed message, and the trip stays
        AppRunner.backend.failNext("PUT", "orders/" + order.get("id").getAsLong() + "/finish", 500);
        meter.findViewById(R.id.finish).performClick();
        waitFor("the error", () -> "Internal server Error".equals(errorShown()));
        // After a server fault the local track is kept, so the driver can press finish again.
        assertTrue(!IncarApp.getInstance().getTracks().isEmpty());
        errorDialog().dismiss();
        // the dispatcher put the order back: WrongOrderStatus drops every local track
        order.addProperty("status", "accepted");
        meter.findViewById(R.id.finish).performClick();
        waitFor("the error", () -> "Order can not be finished in status accepted".equals(errorShown()));
        assertTrue(IncarApp.getInstance().getTracks().isEmpty());
        errorDialog().dismiss();
        // finished meanwhile: closing the message goes home
        order.addProperty("status", "finished");
        meter.findViewById(R.id.finish).performClick();
        waitFor("the error", () -> "Order is already finished".equals(errorShown()));
        // For an already finished order, closing the message leaves the meter for the home screen.
        errorDialog().findViewById(R.id.close).performClick();
        Activity next = AppRunner.next(5000);
        assertEquals(HomescreenActivity.class, next.getClass());
    }

    /**
     * A network outage can't be had for the loopback backend in this JVM, so the meter is told
     * that its finish failed for want of network as its presenter tells it (MeterView.showOffline
     * with the fare controller's finish data); the sync that follows runs as the app runs it.
     */
    @Test
    public void finishWithoutNetworkIsSavedAndSentOnceTheNetworkIsBack() throws Exception {
        JsonObject order = order();
        long id = order.get("id").getAsLong();
        MeterActivity meter = (MeterActivity) meterShowingAFare("0928000001", order);
        Order accepted = IncarApp.getInstance().getFixedFare();
        // This builds the finish data as the presenter would, using fare info fetched
        // synchronously from the orders API.
        FareController fares = new FareController(meter, accepted);
        fares.setFareInformation(RoboGuice.getInjector(AppRunner.app()).getInstance(Api.class)
                .getOrdersApi().getFareInfo(id).toBlocking().first());
        meter.showOffline(fares.getFinishData(null));
        Activity info = AppRunner.next(10000);
        assertEquals(DriverTripInfoActivity.class, info.getClass());
        // The trip info screen opens in offline mode, and the finish row for this order is stored
        // locally until it is sent.
        assertEquals(Intents.OFFLINE, info.getIntent().getStringExtra("type"));
        OrdersDatabase db = OrdersDatabase.getInstance(AppRunner.app());
        assertEquals(id, db.getOrderFinishData().getOrderId());
        assertEquals(View.GONE, info.findViewById(R.id.collect_surgeprice_form).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.layout_rating).getVisibility());
        AppRunner.screenshot(info, "job11_offline_trip_info");

        // back online, but the backend refuses the first send: a retry each minute is set
        order.addProperty("status", "accepted");
        AppRunner.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the minute retry", () -> !shadowOf(AppRunner.app())
                .getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).isEmpty());
        assertEquals(id, db.getOrderFinishData().getOrderId());
        // With the status back at started, the next minute tick's send succeeds.
        order.addProperty("status", "started");
        AppRunner.app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        waitFor("the finish on the server", () -> finishOf(order) != null);
        // An order id of 0 means the saved row has been removed.
        waitFor("the saved row dropped", () -> db.getOrderFinishData().getOrderId() == 0);
        assertEquals("finished", AppRunner.backend.order(id).get("status").getAsString());
        // The server must receive the same total that the offline finish data computed.
        assertEquals(fares.getFinishData(null).getTotalFare(), finishOf(order).get("act_total_fare").getAsDouble(), 0);
        // nothing is left to send at the next minute
        AppRunner.backend.clearLog();
        AppRunner.app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        AppRunner.settle();
        // A leftover empty row would be sent as order 0, so no PUT to that path shows nothing was
        // sent again.
        assertNull(AppRunner.backend.lastRequest("PUT", "orders/0/finish"));
    }

    @Test
    public void tilesMeterChargesExtrasAndFinishes() throws Exception {
        // The cab type's tiles layout makes openMeter land on the tiles meter activity.
        AppRunner.backend.addCabType("tiles29", "Tiles").addProperty("meter_layout", "tiles");
        JsonObject order = order(); // no destination
        Activity meter = openMeter("0929000001", "tiles29", order);
        assertEquals(DriverMeterActivity.class, meter.getClass());
        waitFor("the fare", () -> text(meter, R.id.tv_fare_value).startsWith("MMK"));
        IncarApp app = IncarApp.getInstance();
        String track = "track" + order.get("id").getAsLong();
        // The wait button starts wait tracking; the total button then pauses all tracking, and a
        // second press resumes it.
        meter.findViewById(R.id.btn_play_pause_wait).performClick();
        assertTrue(Track.getIsWaitTracking(app, track));
        meter.findViewById(R.id.btn_play_pause_total).performClick();
        assertFalse(Track.isAnyTracking(app));
        meter.findViewById(R.id.btn_play_pause_total).performClick();
        assertTrue(Track.isAnyTracking(app));
        AppRunner.screenshot(meter, "job11_tiles_meter");

        meter.findViewById(R.id.btn_start_end_journey).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog summary = ShadowDialog.getLatestDialog();
        // Trip extras opens a second dialog over the summary; saving it must carry tolls and
        // parking into the charge.
        summary.findViewById(R.id.trip_extras).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog extras = ShadowDialog.getLatestDialog();
        ((EditText) extras.findViewById(R.id.tolls)).setText("1000");
        ((EditText) extras.findViewById(R.id.parking)).setText("500");
        extras.findViewById(R.id.extras_save).performClick();
        summary.findViewById(R.id.charge).performClick();

        Activity info = AppRunner.next(10000);
        assertNotNull(info);
        assertEquals(DriverTripInfoActivity.class, info.getClass());
        JsonObject sent = finishOf(order);
        assertEquals(1000, sent.get("act_toll_fare").getAsDouble(), 0);
        assertEquals(500, sent.get("act_parking_fare").getAsDouble(), 0);
        // The amount to collect is 1000 in tolls plus 500 in parking.
        assertEquals("1500", text(info, R.id.collect_extras_value));
        // the trip is kept for the history, and the history lists it
        String id = order.get("id").getAsString();
        // The trip is written to the local database asynchronously, so the test polls until a row
        // with this order id appears.
        waitFor("the trip kept", () -> OrdersDatabase.getInstance(info).readAll().stream().anyMatch(r -> id.equals(r.getOrderId())));
        info.findViewById(R.id.hours).performClick();
        ListView history = HistoryTest.openHistory(AppRunner.next(10000)).findViewById(android.R.id.list);
        // The history screen opened from trip info must list exactly this one trip.
        waitFor("the history list", () -> history.getAdapter() != null && history.getAdapter().getCount() == 1);
    }

    @Test
    public void tilesFinishGoesOnWhenTheFinishedTripsCannotBeFetched() throws Exception {
        AppRunner.backend.addCabType("tiles29b", "Tiles").addProperty("meter_layout", "tiles");
        Activity meter = openMeter("0929000002", "tiles29b", order());
        waitFor("the fare", () -> text(meter, R.id.tv_fare_value).startsWith("MMK"));
        // Only the request for finished trips fails; the charge must still reach the trip info
        // screen.
        AppRunner.backend.failNext("GET", "cabs/orders/finished", 500);
        meter.findViewById(R.id.btn_start_end_journey).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.charge).performClick();

        Activity info = AppRunner.next(10000);
        assertEquals(DriverTripInfoActivity.class, info.getClass());
        waitFor("the finished trips asked for", () -> AppRunner.backend.lastRequest("GET", "cabs/orders/finished") != null);
        // Settling lets the failed request's callbacks run, so any error they raise surfaces
        // inside this test.
        AppRunner.settle();
    }
}
