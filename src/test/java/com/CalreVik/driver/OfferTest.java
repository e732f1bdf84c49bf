/*
 * Drives the order-offer flow against the stub backend. The backend records an offer push, the
 * test hands that push's data to a newly created MyFcmServices, and the ConfirmationActivity it
 * opens is then accepted, declined or left to time out. The helpers poll with wall-clock deadlines
 * while idling the Robolectric main looper, so work the app posts there can run between checks.
 * OrderEventsTest and OrderListsTest call these static helpers, so changing one changes them too.
 * Each test logs in with its own phone number.
 */
package com.CalreVik.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.CalreVik.driver.database.LogsDatabase;
import com.CalreVik.driver.entity.MyLog;
import com.CalreVik.driver.entity.Order;
import com.CalreVik.driver.ui.StartingActivity;
import com.CalreVik.driver.ui.confirmation.ConfirmationActivity;
import com.CalreVik.driver.ui.dialogs.CommonNotificationActivity;
import com.CalreVik.driver.ui.journey.JourneyDetailsActivity;
import com.CalreVik.driver.ui.widgets.ErrorDialog;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import stubs.servers.BackendServer;

/** Jobs 14-16: the new-order push, the offer screen, accept, decline and the offer's timeout. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfferTest extends AppTestBase {

    /** A pending order that asks for the drivers' cab type (as the dispatcher's orders do). */
    static JsonObject order(String pickup, double lat, double lng) {
        // The pickup time is in epoch seconds, two hours (7200 s) ahead. That is inside the
        // 24-hour accept limit that the warning test goes past.
        JsonObject order = AppRunner.backend.addOrder(pickup, lat, lng);
        order.getAsJsonArray("requested_cab_types").add("economy");
        order.addProperty("requested_pickup_time", System.currentTimeMillis() / 1000 + 2 * 3600);
        return order;
    }

    /** The push the backend sent last (to deliver it outside the backend's lock). */
    static BackendServer.Push lastPush() {
        // Takes the last recorded push; with none recorded, get(-1) throws
        // IndexOutOfBoundsException.
        List<BackendServer.Push> pushes = AppRunner.backend.pushes();
        return pushes.get(pushes.size() - 1);
    }

    static void fcm(Map<String, String> data) {
        // A new service object is built and created on every call, and the data map becomes the
        // message payload.
        MyFcmServices service = Robolectric.buildService(MyFcmServices.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("x").setData(data).build());
    }

    static long login(String phone) throws Exception {
        AppRunner.loginThroughScreens(phone);
        return AppRunner.backend.driverByPhone(phone).get("id").getAsLong();
    }

    /** The next activity of the given type the app starts (others in between are skipped). */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T nextOf(Class<T> type, long timeoutMs) throws Exception {
        // Each pass waits for whatever activity starts within the remaining time and keeps it only
        // if it has the wanted type. Activities of other types are consumed and lost, and null is
        // returned once the deadline passes.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            Activity a = AppRunner.next(end - System.currentTimeMillis());
            if (a != null && type.isInstance(a)) return (T) a;
        }
        return null;
    }

    static boolean requested(String method, String path) {
        return AppRunner.backend.lastRequest(method, path) != null;
    }

    /**
     * Polls every 20 ms for up to 10 s, idling the main looper each time so queued callbacks can
     * send the request. The final assertion fails with the method and path as its message.
     */
    static void waitFor(String method, String path) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!requested(method, path) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(method + " " + path, requested(method, path));
    }

    /**
     * The login comes first because the backend needs the driver id to address the offer. The push
     * is then delivered, and the confirmation screen is awaited for up to 10 s, or null is
     * returned.
     */
    static ConfirmationActivity offer(String phone, JsonObject order) throws Exception {
        long driverId = login(phone);
        AppRunner.backend.offerOrder(order.get("id").getAsLong(), driverId);
        fcm(lastPush().data);
        return nextOf(ConfirmationActivity.class, 10000);
    }

    @Test
    public void newOrderPushOpensTheOfferAndAcceptLeadsToTheJourney() throws Exception {
        JsonObject order = order("Sule Pagoda", 16.7745, 96.1588);
        long id = order.get("id").getAsLong();
        ConfirmationActivity offer = offer("0909140001", order);

        assertNotNull(offer);
        assertEquals(id, ((Order) offer.getIntent().getParcelableExtra("extra_order")).getOrderId());
        assertEquals("GCM", offer.getIntent().getStringExtra("source"));
        assertTrue(requested("GET", "orders/" + id + "/assigned"));
        NotificationManager nm = (NotificationManager) AppRunner.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The new-order notification is posted with tag NEW_ORDER and id 8.
        assertNotNull(shadowOf(nm).getNotification("NEW_ORDER", 8));
        boolean logged = false;
        // The log database must hold exactly "new order " plus the id; the |= keeps the flag true
        // once any entry matches.
        for (MyLog log : LogsDatabase.getInstance(AppRunner.app(), null).getMessages(false))
            logged |= log.getMessage().equals("new order " + id);
        assertTrue(logged);
        assertTrue(text(offer).contains("Sule Pagoda"));
        AppRunner.screenshot(offer, "job9_offer");

        offer.findViewById(R.id.accept).performClick();
        JourneyDetailsActivity journey = nextOf(JourneyDetailsActivity.class, 10000);
        assertNotNull(journey);
        assertEquals("accepted", AppRunner.backend.order(id).get("status").getAsString());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) AppRunner.app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm reminder = alarms.getNextScheduledAlarm();
        assertNotNull(reminder);
        // The reminder is due 20 minutes before pickup, in milliseconds. For a pickup at now+7200
        // s that is (now+7200)·1000 − 1 200 000, which is 100 minutes from now.
        assertEquals(order.get("requested_pickup_time").getAsLong() * 1000 - 20 * 60 * 1000, reminder.triggerAtTime);
        assertEquals("OrderReminder", shadowOf(reminder.operation).getSavedIntent().getAction());
    }

    @Test
    public void acceptBeyondTheWindowWarnsAndSendsNothing() throws Exception {
        JsonObject order = order("Airport", 16.9, 96.13);
        // The cab type lets a driver with no balance accept up to min_hrs_to_accept (24 h) ahead.
        order.addProperty("requested_pickup_time", System.currentTimeMillis() / 1000 + 30 * 3600);
        ConfirmationActivity offer = offer("0909150002", order);

        offer.findViewById(R.id.accept).performClick();
        CommonNotificationActivity warning = nextOf(CommonNotificationActivity.class, 5000);
        assertNotNull(warning);
        assertTrue(warning.getIntent().getStringExtra("message").contains("24 "));
        // Since no accept PUT reached the backend, the refusal happened inside the app.
        assertNull(AppRunner.backend.lastRequest("PUT", "orders/" + order.get("id").getAsString() + "/accept"));
        warning.findViewById(R.id.ok_english).performClick();
        assertTrue(warning.isFinishing());
    }

    @Test
    public void offerAfterTheAppRestartedWhileLoggedInIsShownAndAccepted() throws Exception {
        JsonObject order = order("Kandawgyi Lake", 16.79, 96.16);
        long id = order.get("id").getAsLong();
        long driverId = login("0909150006");
        IncarApp.getInstance().setCabType(null); // a new process: only a login loads the cab type
        AppRunner.backend.offerOrder(id, driverId);
        fcm(lastPush().data);
        ConfirmationActivity offer = nextOf(ConfirmationActivity.class, 10000);

        offer.findViewById(R.id.accept).performClick();
        assertNotNull(nextOf(JourneyDetailsActivity.class, 10000));
        assertEquals("accepted", AppRunner.backend.order(id).get("status").getAsString());
    }

    @Test
    public void acceptOfAnOrderTakenMeanwhileShowsTheServerError() throws Exception {
        JsonObject order = order("Bogyoke Market", 16.78, 96.155);
        ConfirmationActivity offer = offer("0909150003", order);
        // The backend serves this same JsonObject, so marking it accepted by another driver id
        // makes the next accept PUT fail on the server.
        order.addProperty("status", "accepted"); // by another driver meanwhile
        order.addProperty("_driver_id", 999999);

        offer.findViewById(R.id.accept).performClick();
        waitFor("PUT", "orders/" + order.get("id").getAsString() + "/accept");
        long end = System.currentTimeMillis() + 5000;
        // The error dialog appears some time after the response, so the latest dialog is polled
        // for up to 5 s. The assertion message includes the dialog and its text, to show what
        // appeared instead.
        while (!(ShadowDialog.getLatestDialog() instanceof ErrorDialog) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        String shown = text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(ShadowDialog.getLatestDialog() + shown, shown.contains("Order is no longer available"));
        AppRunner.screenshot(offer, "job9_accept_error");
    }

    @Test
    public void declineRejectsTheOfferAndGoesBackToTheStart() throws Exception {
        JsonObject order = order("Inya Lake", 16.83, 96.15);
        String id = order.get("id").getAsString();
        ConfirmationActivity offer = offer("0909160004", order);
        // Decline is pressed only after the screen has sent its popped GET for this order.
        waitFor("GET", "orders/" + id + "/popped");

        offer.findViewById(R.id.decline).performClick();
        assertNotNull(nextOf(StartingActivity.class, 10000));
        assertTrue(requested("PUT", "orders/" + id + "/reject"));
        // The backend records exactly one rejection in the order's _rejected array.
        assertTrue(order.getAsJsonArray("_rejected").size() == 1);
        OrderEventsTest.assertFreeAfterReply("0909160004");
        AppRunner.backend.cancelOrderByDispatcher(order.get("id").getAsLong()); // not left open to other tests' drivers
    }

    @Test
    public void offerTimesOutAndGoesBackToTheStartWithoutARequest() throws Exception {
        JsonObject order = order("Chinatown", 16.77, 96.15);
        String id = order.get("id").getAsString();
        ConfirmationActivity offer = offer("0909160005", order);
        assertEquals(android.view.View.VISIBLE, offer.findViewById(R.id.timer).getVisibility());

        // Advancing the main looper's clock by 21 s lets the offer timer fire without a real wait.
        // The timeout must not send a reject PUT.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertNotNull(nextOf(StartingActivity.class, 5000));
        assertNull(AppRunner.backend.lastRequest("PUT", "orders/" + id + "/reject"));
        assertTrue(offer.isFinishing());
        OrderEventsTest.assertFreeAfterReply("0909160005");
    }

    static String text(Activity a) {
        return text(a.getWindow().getDecorView());
    }

    /**
     * A depth-first walk that collects every TextView's text, each followed by a newline. A view
     * that is both a TextView and a ViewGroup adds its own text and then its children's.
     */
    static String text(android.view.View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                sb.append(text(((android.view.ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}
