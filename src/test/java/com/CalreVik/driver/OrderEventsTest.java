/*
 * Checks how the app reacts to server events about orders and availability. The events arrive
 * either as FCM data handed to MyFcmServices or as messages published on the driver's PubNub
 * channel in the stub. Helpers from OfferTest, PushTest and HomeTest set up logins, offers and a
 * running PubnubService. Backend logs are cleared before a step whose requests are checked, so a
 * request from earlier setup cannot satisfy the wait. OfferTest also calls assertFreeAfterReply
 * after its decline and timeout tests.
 */
package com.CalreVik.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.CalreVik.driver.pubnub.PubnubService;
import com.CalreVik.driver.ui.StartingActivity;
import com.CalreVik.driver.ui.confirmation.ConfirmationActivity;
import com.CalreVik.driver.ui.dialogs.CommonNotificationActivity;
import com.CalreVik.driver.ui.journey.JourneyDetailsActivity;
import com.CalreVik.driver.ui.orders.new_orders.NewOrdersListPagerActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** Jobs 32-34 and unknown actions: CANCELED, AVAILABILITY, ACCEPTED elsewhere, REASSIGN_ORDER. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderEventsTest extends AppTestBase {

    /**
     * Reads the app's default shared preferences; the result is null when no availability has been
     * stored.
     */
    static String availability() {
        return PreferenceManager.getDefaultSharedPreferences(AppRunner.app()).getString("availability", null);
    }

    /** Once the app has the backend's answer to its last cabs/available, the driver is Free on both sides. */
    static void assertFreeAfterReply(String phone) throws Exception {
        // Waits for the POST, lets the app handle the reply, and then requires availability 1 on
        // the backend and "Free" locally. Call clearLog first when an earlier POST could satisfy
        // the wait.
        OfferTest.waitFor("POST", "cabs/available");
        AppRunner.settle();
        assertEquals(1, AppRunner.backend.driverByPhone(phone).get("availability").getAsInt());
        assertEquals("Free", availability());
    }

    static NotificationManager notifications() {
        return (NotificationManager) AppRunner.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void canceledPushShowsTheNoticeAndOkSetsTheDriverFree() throws Exception {
        JsonObject order = OfferTest.order("Sule Pagoda", 16.7745, 96.1588);
        long id = order.get("id").getAsLong();
        ConfirmationActivity offer = OfferTest.offer("0909320001", order);
        offer.findViewById(R.id.accept).performClick();
        assertNotNull(OfferTest.nextOf(JourneyDetailsActivity.class, 10000));
        AlarmManager alarms = (AlarmManager) AppRunner.app().getSystemService(Context.ALARM_SERVICE);
        // Accepting scheduled the pickup reminder, so its removal can be checked after the cancel.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        AppRunner.backend.cancelOrderByDispatcher(id);
        // The cancel only records a push in the stub backend; delivering that push's data to the
        // FCM service is what makes the app react.
        OfferTest.fcm(OfferTest.lastPush().data);
        // The expected effects are a CANCEL_ORDER notification with id 8, a CANCELED broadcast,
        // the reminder alarm removed, and a notice screen.
        assertNotNull(shadowOf(notifications()).getNotification("CANCEL_ORDER", 8));
        boolean broadcast = false;
        for (Intent i : shadowOf(AppRunner.app()).getBroadcastIntents())
            broadcast |= "com.CalreVik.driver.CANCELED".equals(i.getAction());
        assertTrue(broadcast);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        CommonNotificationActivity notice = OfferTest.nextOf(CommonNotificationActivity.class, 5000);
        assertNotNull(notice);
        AppRunner.screenshot(notice, "job9_canceled");

        AppRunner.backend.clearLog();
        notice.findViewById(R.id.ok_english).performClick();
        assertEquals("Free", availability());
        assertNotNull(OfferTest.nextOf(StartingActivity.class, 5000));
        assertFreeAfterReply("0909320001");
    }

    @Test
    public void availabilityPushUpdatesThePreferenceAndTheHeader() throws Exception {
        Activity home = HomeTest.homeOfFreeDriver("0909330001");
        long driverId = AppRunner.backend.driverByPhone("0909330001").get("id").getAsLong();
        assertEquals("Free", availability());

        // The server marks the driver busy and records a push. Delivering the push and idling the
        // looper updates both the stored availability and the header colours.
        AppRunner.backend.setAvailabilityByServer(driverId, false);
        OfferTest.fcm(OfferTest.lastPush().data);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Busy", availability());
        assertNotNull(shadowOf(notifications()).getNotification("AVAILABILITY UPDATE", 8));
        // The active state is drawn in black and the inactive one in grey #9E9E9E; here Busy is
        // active.
        assertEquals(Color.BLACK, ((TextView) home.findViewById(R.id.busy_button)).getCurrentTextColor());
        assertEquals(Color.parseColor("#9E9E9E"), ((TextView) home.findViewById(R.id.free_button)).getCurrentTextColor());
        AppRunner.screenshot(home, "job9_availability");

        AppRunner.backend.clearLog();
        home.findViewById(R.id.free_button).performClick();
        assertFreeAfterReply("0909330001");
        // The POST body sends availability as the string "1".
        assertEquals("{\"availability\":\"1\"}", AppRunner.backend.lastBody("POST", "cabs/available"));
    }

    @Test
    public void acceptedElsewhereReloadsTheCountersAndReassignShowsThePopup() throws Exception {
        String channel = "driver-0909340001";
        AppRunner.backend.addDriver("0909340001", "Driver", "economy").addProperty("pubnub_channel", channel);
        Activity home = AppRunner.loginThroughScreens("0909340001");
        // Published messages reach the app only after the service has subscribed to the driver's
        // channel, so the test polls the stub for a subscribe.
        PubnubService service = PushTest.runStartedService(PubnubService.class);
        PushTest.poll("subscribed", () -> PushTest.subscribes(channel) > 0, 10000);

        AppRunner.backend.clearLog();
        // An ACCEPTED action on the channel makes the app reload the pending-order count.
        AppRunner.pubnub.publish("YOUR_PUBNUB_SUBSCRIBE_KEY", channel, "{\"action\":\"com.CalreVik.driver.ACCEPTED\",\"order_id\":\"1\"}");
        OfferTest.waitFor("GET", "orders/pending/count");

        AppRunner.pubnub.publish("YOUR_PUBNUB_SUBSCRIBE_KEY", channel, "{\"action\":\"com.CalreVik.driver.REASSIGN_ORDER\"}");
        // REASSIGN_ORDER shows a dialog holding newjob_check, and clicking it opens the new-orders
        // pager.
        PushTest.poll("popup", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.newjob_check) != null, 10000);
        assertNotNull(shadowOf(notifications()).getNotification(8));
        ShadowDialog.getLatestDialog().findViewById(R.id.newjob_check).performClick();
        assertNotNull(OfferTest.nextOf(NewOrdersListPagerActivity.class, 5000));
        service.onDestroy();
    }

    @Test
    public void unknownActionsFailInTheProviderOrAreDropped() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("action", "com.CalreVik.driver.RIDE_CANCELED");
        data.put("order_id", "1");
        // RIDE_CANCELED makes the FCM handler throw a RuntimeException whose message starts with
        // the initialisation error. PING is taken in but starts no activity and posts no
        // notification.
        RuntimeException e = assertThrows(RuntimeException.class, () -> OfferTest.fcm(data));
        assertTrue(e.getMessage().startsWith("Error during initializing GcmMessageHandler"));

        data.put("action", "com.CalreVik.driver.PING");
        int shown = shadowOf(notifications()).size();
        OfferTest.fcm(data);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(AppRunner.app()).getNextStartedActivity());
        assertEquals(shown, shadowOf(notifications()).size());
    }
}
