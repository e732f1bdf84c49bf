/*
 * Tests the map meter and the way dispatcher changes reach an open meter or journey screen.
 * openMeter adds the driver if needed and marks the given stub order as started and metered for
 * that driver. It then logs in, fetches the accepted orders through the app's own API object, and
 * opens the meter from the first one. The push helper delivers a stub push to a fresh
 * MyFcmServices and idles the main looper, so each dispatcher change made on the stub is followed
 * by a push of lastPush. The tests check the fare, the timers, ETA polling and the destination,
 * and the dialogs for a switch to metered and for a trip ended by an admin.
 */
package com.CalreVik.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.CalreVik.driver.api2.Api;
import com.CalreVik.driver.entity.Order;
import com.CalreVik.driver.entity.Surcharges;
import com.CalreVik.driver.gpsodometer.Track;
import com.CalreVik.driver.locations.LocationProvider;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.CalreVik.driver.ui.homescreen.HomescreenActivity;
import com.CalreVik.driver.ui.meter.MeterActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;
import stubs.servers.BackendServer;
import stubs.servers.GoogleWebServer;

/** Jobs 26 and 31: the live map meter, and the dispatcher's mid-trip changes reaching it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeterTest extends AppTestBase {

    /**
     * Logs the driver in, gives it a started metered order and resumes the trip as the accepted
     * orders list does: the order as the app fetches it, then the meter intent the app builds.
     */
    static Activity openMeter(String phone, String cabCategory, JsonObject order) throws Exception {
        // Same as the full overload, with an empty surcharge list.
        return openMeter(phone, cabCategory, order, new ArrayList<>());
    }

    static Activity openMeter(String phone, String cabCategory, JsonObject order, List<Surcharges> surcharges) throws Exception {
        if (AppRunner.backend.driverByPhone(phone) == null) {
            AppRunner.backend.addDriver(phone, "Driver " + phone, cabCategory);
        }
        // The order is marked before the login, so the accepted-orders fetch that follows already
        // returns it.
        order.addProperty("_driver_id", AppRunner.backend.driverByPhone(phone).get("id").getAsLong());
        order.addProperty("status", "started");
        order.addProperty("sub_status", "metered");
        Activity home = AppRunner.loginThroughScreens(phone);
        Api api = RoboGuice.getInjector(AppRunner.app()).getInstance(Api.class);
        LoginPreferences prefs = RoboGuice.getInjector(AppRunner.app()).getInstance(LoginPreferences.class);
        // Takes the first accepted order; when there is none, get(0) throws and the test fails
        // here.
        Order accepted = api.getOrdersApi().getAcceptedOrders().toBlocking().first().get(0);
        // Sets the application's fixed fare from this order; the journey test later reads
        // getFixedFare().isFixedFare() after a switch to metered.
        IncarApp.getInstance().setFixedFare(accepted);
        // Without this, AppRunner.next could return a screen queued before the meter instead of
        // the meter itself.
        dropStartedScreens();
        Intents.openMeterActivity(home, accepted, prefs, surcharges);
        return AppRunner.next(10000);
    }

    /** Forgets the screens the home screen asked for meanwhile (it may open the trips list). */
    static void dropStartedScreens() {
        // Idles first so that pending starts are recorded, then drains the started-activity queue,
        // idling after each one in case handling it posts another start.
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(AppRunner.app()).getNextStartedActivity() != null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void push(BackendServer.Push p) {
        MyFcmServices fcm = Robolectric.buildService(MyFcmServices.class).create().get();
        // Only the data map of the stub push is passed on to the service.
        fcm.onMessageReceived(new RemoteMessage.Builder("x").setData(p.data).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BackendServer.Push lastPush() {
        // Returns the newest push the stub recorded; it throws if no push was sent.
        return AppRunner.backend.pushes().get(AppRunner.backend.pushes().size() - 1);
    }

    @Test
    public void mapMeterTicksPollsEtaAndSendsThePickedDestination() throws Exception {
        JsonObject cab = AppRunner.backend.addCabType("meter26", "Meter 26");
        JsonArray widgets = new JsonArray();
        widgets.add("time");
        widgets.add("fare");
        // With only the time and fare widgets, the distance info is hidden and the time info is
        // shown.
        cab.add("meter_layout_widgets", widgets);
        AppRunner.google.addPlace(new GoogleWebServer.Place("p2601", "Nyaung Pin Tea House",
                "Nyaung Pin St 26, Yangon", 16.7984, 96.1495));
        JsonObject order = AppRunner.backend.addOrder("Sule Pagoda", 16.7745, 96.1588);
        long id = order.get("id").getAsLong();
        Activity meter = openMeter("0926000001", "meter26", order);
        assertEquals(MeterActivity.class, meter.getClass());

        // The fare text appears once the meter has loaded; waitFor polls until it matches.
        AppRunner.waitFor("the fare", () -> text(meter, R.id.fare).equals("MMK 1500"));
        assertEquals(View.GONE, meter.findViewById(R.id.distance_info).getVisibility());
        assertEquals(View.VISIBLE, meter.findViewById(R.id.time_info).getVisibility());
        AppRunner.waitFor("the ETA poll", () -> AppRunner.backend.lastRequest("GET", "orders/" + id + "/eta") != null);
        // standing still runs the wait timer; fixes 100 m apart stop it
        IncarApp app = IncarApp.getInstance();
        // Before any movement, the wait timer of this order's track, named "track" plus the order
        // id, is running.
        assertTrue(Track.getIsWaitTracking(app, "track" + id));
        com.google.android.gms.location.LocationListener host = (com.google.android.gms.location.LocationListener)
                RoboGuice.getInjector(AppRunner.app()).getInstance(LocationProvider.class);
        // Feeds two GPS fixes, 0.0009 degrees of latitude apart at the same longitude, straight
        // into the injected location provider.
        for (double lat : new double[]{16.7745, 16.7754}) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(lat);
            fix.setLongitude(96.1588);
            host.onLocationChanged(fix);
        }
        AppRunner.waitFor("the wait timer stopped", () -> !Track.getIsWaitTracking(app, "track" + id));
        AppRunner.screenshot(meter, "job11_meter");

        AutoCompleteTextView destination = meter.findViewById(R.id.destination);
        destination.setText("Nyaung Pin");
        AppRunner.waitFor("suggestions", () -> destination.getAdapter() != null && destination.getAdapter().getCount() > 0);
        ListAdapter suggestions = destination.getAdapter();
        // Calls the item listener directly for the first suggestion; only the position and the
        // item id are given, and the parent and view are null.
        destination.getOnItemClickListener().onItemClick(null, null, 0, suggestions.getItemId(0));
        // The stored address is the place name and its address, joined by a comma without a space.
        AppRunner.waitFor("the new destination on the server", () -> "Nyaung Pin Tea House,Nyaung Pin St 26, Yangon".equals(
                AppRunner.backend.order(id).getAsJsonObject("end_location").get("address").getAsString()));
        assertEquals(16.7984, AppRunner.backend.order(id).getAsJsonObject("end_location").get("latitude").getAsDouble(), 1e-6);
    }

    @Test
    public void dispatcherChangesReachTheOpenMeter() throws Exception {
        JsonObject order = AppRunner.backend.addOrder("Sule Pagoda", 16.7745, 96.1588);
        order.addProperty("is_fixed_fare", true);
        order.addProperty("act_total_fare", 5000);
        long id = order.get("id").getAsLong();
        Activity meter = openMeter("0931000001", "economy", order);
        // A fixed fare shows as "MMK5000.0", while a metered one later starts with "MMK ".
        AppRunner.waitFor("the fixed fare", () -> text(meter, R.id.fare).equals("MMK5000.0"));

        AppRunner.backend.changeDestination(id, "Kandawgyi Lake", 16.79, 96.16);
        // Each stub change records a push, which is delivered by hand so the open meter receives
        // it.
        push(lastPush());
        AppRunner.waitFor("the new destination", () -> text(meter, R.id.destination).equals("Kandawgyi Lake"));

        AppRunner.backend.switchToMetered(id);
        push(lastPush());
        // Switching to metered shows an alert whose text is the changetrip_fare string.
        AlertDialog metered = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(meter.getString(R.string.changetrip_fare), shadowOf(metered).getMessage().toString());
        AppRunner.waitFor("the metered fare", () -> text(meter, R.id.fare).startsWith("MMK "));
        metered.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AppRunner.backend.endTripByAdmin(id);
        push(lastPush());
        AlertDialog ended = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(meter.getString(R.string.trip_ended), shadowOf(ended).getMessage().toString());
        // Confirming the trip-ended alert must bring back the home screen within 5 seconds.
        ended.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity home = AppRunner.next(5000);
        assertNotNull(home);
        assertEquals(HomescreenActivity.class, home.getClass());
    }

    @Test
    public void dispatcherChangesReachTheOpenJourney() throws Exception {
        JsonObject order = JourneyTest.acceptedOrder("0931000002", 31);
        order.addProperty("is_fixed_fare", true);
        order.addProperty("act_total_fare", 5000);
        long id = order.get("id").getAsLong();
        Activity journey = JourneyTest.journey("0931000002", order);

        // The request count taken before the change marks where to search for the in-progress
        // refetch, so earlier fetches do not count.
        int fetches = AppRunner.backend.requests().size();
        AppRunner.backend.changeDestination(id, "Kandawgyi Lake", 16.79, 96.16);
        push(lastPush());
        AppRunner.waitFor("the refetch", () -> AppRunner.backend.requests().subList(fetches, AppRunner.backend.requests().size())
                .stream().anyMatch(r -> r.path.equals("cabs/orders/in_progress")));

        AppRunner.backend.switchToMetered(id);
        push(lastPush());
        AlertDialog metered = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(journey.getString(R.string.changetrip_fare), shadowOf(metered).getMessage().toString());
        // The switch to metered must clear the fixed fare on the application object before the
        // alert is confirmed.
        assertFalse(IncarApp.getInstance().getFixedFare().isFixedFare());
        metered.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AppRunner.backend.endTripByAdmin(id);
        push(lastPush());
        AlertDialog ended = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(journey.getString(R.string.trip_ended), shadowOf(ended).getMessage().toString());
    }
}
