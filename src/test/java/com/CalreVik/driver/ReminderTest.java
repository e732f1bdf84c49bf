/*
 * Drives the app end to end under Robolectric against the stub backend. A driver logs in, an order
 * with pickup two hours ahead is offered by push and accepted, and the alarm the app then
 * schedules is inspected. One test fires that alarm and follows the notification's tap to the
 * trips screen. The other has the dispatcher cancel the order and checks that the alarm is gone.
 * acceptOrderAs fills the orderId and pickup fields that both tests read afterwards, so it must
 * run first in each test.
 */
package com.CalreVik.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.CalreVik.driver.receivers.ReminderReceiver;
import com.CalreVik.driver.ui.confirmation.ConfirmationActivity;
import com.CalreVik.driver.ui.orders.new_orders.NewOrdersListPagerActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import stubs.servers.BackendServer;

/** Job 19: accepting an order sets a reminder 20 minutes before pickup. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReminderTest extends AppTestBase {

    /**
     * Set by acceptOrderAs to the backend's id of the accepted order, which the cancel test needs.
     */
    private long orderId;
    /**
     * Requested pickup time in epoch seconds, as put on the order; the expected alarm time is
     * derived from it in milliseconds.
     */
    private long pickup;

    /** Delivers the backend's last push to the app's FCM service. */
    private static void deliverLastPush() {
        // Only the newest push is delivered, so callers must trigger the push they want just
        // before this call; an empty list makes get throw.
        List<BackendServer.Push> pushes = AppRunner.backend.pushes();
        RemoteMessage message = new RemoteMessage.Builder("x").setData(pushes.get(pushes.size() - 1).data).build();
        // A fresh service is built and created for each delivery, and onMessageReceived is called
        // on it directly instead of going through FCM.
        Robolectric.buildService(MyFcmServices.class).create().get().onMessageReceived(message);
    }

    /**
     * Robolectric's shadow of the application's AlarmManager, which lists the alarms the app
     * scheduled and can fire them.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) AppRunner.app().getSystemService(Context.ALARM_SERVICE));
    }

    /** Logs in, gets an order for pickup in two hours offered by push and accepts it. */
    private void acceptOrderAs(String phone) throws Exception {
        AppRunner.loginThroughScreens(phone);
        long driverId = AppRunner.backend.driverByPhone(phone).get("id").getAsLong();
        JsonObject order = AppRunner.backend.addOrder("Sule Pagoda", 16.7748, 96.1588);
        orderId = order.get("id").getAsLong();
        // Two hours ahead in epoch seconds: the current time in seconds plus 2 * 60 * 60 = 7200.
        pickup = System.currentTimeMillis() / 1000 + 2 * 60 * 60;
        order.addProperty("requested_pickup_time", pickup);
        order.getAsJsonArray("requested_cab_types").add("economy");
        AppRunner.backend.offerOrder(orderId, driverId);
        deliverLastPush();
        // The offer push is expected to open ConfirmationActivity as the next screen.
        Activity offer = AppRunner.next(10000);
        assertEquals(ConfirmationActivity.class, offer.getClass());
        offer.findViewById(R.id.accept).performClick();
        assertNotNull(AppRunner.next(10000)); // the journey screen
    }

    @Test
    public void theReminderFiresTwentyMinutesBeforePickupAndItsTapOpensTheTrips() throws Exception {
        acceptOrderAs("0913000031");
        // Only the next scheduled alarm is examined; acceptance is expected to have set it.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // Expected trigger in milliseconds is pickup times 1000 minus 20 minutes (1,200,000 ms); a
        // pickup at 10,000 s gives 10,000,000 - 1,200,000 = 8,800,000.
        assertEquals(pickup * 1000 - 20 * 60 * 1000, alarm.triggerAtTime);

        alarms().fireAlarm(alarm);
        // Firing the alarm posts work to the main looper; idling it lets the receiver run and post
        // its notification before the lookup.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) AppRunner.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks the notification up by the id ReminderReceiver posts it under.
        Notification n = shadowOf(nm).getNotification(ReminderReceiver.REMINDER_NOTIFY_CONSTANT);
        assertNotNull(n);
        assertEquals(AppRunner.app().getString(R.string.order_reminder_title), shadowOf(n).getContentTitle().toString());
        // The message argument prints the actual sound URI when the suffix check fails.
        assertTrue(String.valueOf(n.sound), n.sound.toString().endsWith("/raw/reminder"));

        // Sending the content intent stands in for the driver tapping the notification.
        n.contentIntent.send();
        Activity trips = AppRunner.next(10000);
        assertEquals(NewOrdersListPagerActivity.class, trips.getClass());
        // The trips screen must carry the sourceReminder extra set to true.
        assertTrue(trips.getIntent().getBooleanExtra("sourceReminder", false));
        AppRunner.screenshot(trips, "job19-reminder-trips");
    }

    @Test
    public void cancellingTheOrderCancelsItsReminder() throws Exception {
        acceptOrderAs("0913000032");
        // Exactly one alarm exists after acceptance, so the later count of zero shows that the
        // cancel push removed this one.
        assertEquals(1, alarms().getScheduledAlarms().size());
        AppRunner.backend.cancelOrderByDispatcher(orderId);
        // The dispatcher's cancel makes the backend queue a push, delivered here the same way as
        // the offer.
        deliverLastPush();
        assertEquals(0, alarms().getScheduledAlarms().size());
    }
}
