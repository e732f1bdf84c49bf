/*
 * Tests the driver app's push paths: the FCM token stored and sent to the backend at login, the
 * heartbeat broadcasts, a registration retried after a failed attempt, a GCM broadcast carried
 * through GCMIntentService to an offer screen, and PubNub subscription and resubscription. Started
 * services are run by hand with runStartedService, because Robolectric only records service
 * starts. Asynchronous results are awaited with poll, which alternates idling the main looper with
 * short sleeps. Two tests swap the static ApiConstants.API_URL and restore it in finally, so later
 * tests still reach the stub backend.
 */
package com.CalreVik.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.CalreVik.driver.api2.ApiConstants;
import com.CalreVik.driver.database.LogsDatabase;
import com.CalreVik.driver.entity.MyLog;
import com.CalreVik.driver.gcm.HeartBeatGcmService;
import com.CalreVik.driver.gcm.PushRegistrar;
import com.CalreVik.driver.pubnub.PubnubService;
import com.CalreVik.driver.ui.confirmation.ConfirmationActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import roboguice.RoboGuice;
import stubs.servers.BackendServer;

/** Job 3: the FCM token and its registration, the GCM and PubNub channels, the heartbeat. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest extends AppTestBase {

    /** Runs a service the app started, as the host would: created, then given its start command. */
    @SuppressWarnings("unchecked")
    static <T extends Service> T runStartedService(Class<T> type) {
        // Takes recorded service starts in order. Intents for other services are consumed and
        // dropped, and the method returns null when no start for the type is left.
        Intent intent;
        while ((intent = shadowOf(AppRunner.app()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                // Creates the service with the app's own intent, then calls onStartCommand with
                // flags 0 and start id 1, as the host would on a first start.
                ServiceController<T> c = Robolectric.buildService(type, intent).create().startCommand(0, 1);
                return c.get();
            }
        }
        return null;
    }

    static void poll(String what, java.util.function.BooleanSupplier done, long timeoutMs) throws Exception {
        // Checks the condition before each pass, so a condition that is already true costs no
        // sleep.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checks once more after the loop, so a condition that becomes true on the last pass still
        // passes; on timeout the message names what was awaited.
        assertTrue(what, done.getAsBoolean());
    }

    static String pushToken(String phone) {
        JsonObject d = AppRunner.backend.driverByPhone(phone);
        // The stub backend keeps the registered token under "_push_token". Null means no
        // registration has reached it yet.
        return d.has("_push_token") ? d.get("_push_token").getAsString() : null;
    }

    @Test
    public void fcmTokenIsRegisteredAtLoginAndTheHeartbeatIsBroadcast() throws Exception {
        // The service is built and created directly, and onNewToken is called as Firebase would
        // call it when a token is issued.
        MyFcmServices fcm = Robolectric.buildService(MyFcmServices.class).create().get();
        fcm.onNewToken("fcm-0909030001");
        assertEquals("fcm-0909030001", AppRunner.app().getSharedPreferences("com.CalreVik.driver", Context.MODE_PRIVATE)
                .getString("firebase_token", null));

        AppRunner.loginThroughScreens("0909030001");
        poll("token registered", () -> "fcm-0909030001".equals(pushToken("0909030001")), 10000);
        // Besides the stored token, the request body itself must carry the token sent to
        // notifications/cabs.
        assertTrue(AppRunner.backend.lastBody("POST", "notifications/cabs").contains("fcm-0909030001"));

        HeartBeatGcmService heartbeat = runStartedService(HeartBeatGcmService.class);
        assertNotNull(heartbeat);
        // Both heartbeat actions must appear among all broadcasts sent so far; either one alone
        // keeps the poll waiting.
        poll("heartbeats", () -> {
            List<String> actions = new ArrayList<>();
            for (Intent i : shadowOf(AppRunner.app()).getBroadcastIntents()) actions.add(i.getAction());
            return actions.contains("com.google.android.intent.action.GTALK_HEARTBEAT")
                    && actions.contains("com.google.android.intent.action.MCS_HEARTBEAT");
        }, 5000);
        heartbeat.onDestroy();
    }

    @Test
    public void registrationIsRetriedAfterAFailedAttempt() throws Exception {
        AppRunner.loginThroughScreens("0909030002");
        // the login's own registration sends IncarApp.FCM_TOKEN too: let it land first
        poll("registered at login", () -> pushToken("0909030002") != null, 10000);
        // This is the token the later successful retry is expected to register.
        IncarApp.FCM_TOKEN = "retry-0909030002";
        String backendUrl = ApiConstants.API_URL;
        try (ServerSocket down = new ServerSocket(0)) {
            // This socket stays open while inside try, so the app's request connects and is then
            // closed without a reply, which makes the attempt fail.
            ApiConstants.API_URL = "http://127.0.0.1:" + down.getLocalPort() + "/";
            RoboGuice.getInjector(AppRunner.app()).getInstance(PushRegistrar.class).register("retry-0909030002");
            // A 20 ms accept timeout lets the loop go back to idling the main looper until the
            // request arrives, for up to 10 s.
            down.setSoTimeout(20);
            Socket first = null;
            for (long end = System.currentTimeMillis() + 10000; first == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle(); // the task starts through the main thread
                try {
                    first = down.accept();
                } catch (java.net.SocketTimeoutException e) {
                    // not yet
                }
            }
            // Closing the accepted connection without answering ends the first attempt with an
            // error.
            first.close();
        } finally {
            // Restored before the retry, so the retry goes to the stub backend and succeeds there.
            ApiConstants.API_URL = backendUrl;
        }
        long failedAt = System.currentTimeMillis();
        poll("registered on retry", () -> "retry-0909030002".equals(pushToken("0909030002")), 10000);
        // The retried token must land no sooner than 1900 ms after the failed attempt was dropped.
        assertTrue(System.currentTimeMillis() - failedAt >= 1900);
    }

    @Test
    public void gcmBroadcastReachesTheIntentServiceAndItsHandler() throws Exception {
        AppRunner.loginThroughScreens("0909030003");
        long driverId = AppRunner.backend.driverByPhone("0909030003").get("id").getAsLong();
        JsonObject order = OfferTest.order("Kandawgyi", 16.79, 96.16);
        // Offering the order makes the stub backend produce a push, and its data is copied into a
        // C2DM RECEIVE intent for this app's package.
        AppRunner.backend.offerOrder(order.get("id").getAsLong(), driverId);
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(AppRunner.app().getPackageName());
        for (Map.Entry<String, String> e : OfferTest.lastPush().data.entrySet()) intent.putExtra(e.getKey(), e.getValue());
        // JobIntentService keeps its enqueuer (and the job scheduler it holds) in a static map for
        // the process; each test has a new application, so the one from an earlier test goes.
        java.lang.reflect.Field enqueuers = androidx.core.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        AppRunner.app().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();

        // The receiver queued job 52 for GCMIntentService; the host runs it with the queued work.
        JobScheduler jobs = (JobScheduler) AppRunner.app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The broadcast receiver leaves a pending job with id 52 naming GCMIntentService; the test
        // checks that before running the work itself.
        assertEquals(GCMIntentService.class.getName(), jobs.getPendingJob(52).getService().getClassName());
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
        // The same intent is handled directly, because Robolectric does not run scheduled jobs on
        // its own.
        service.onHandleIntent(intent);

        ConfirmationActivity offer = OfferTest.nextOf(ConfirmationActivity.class, 10000);
        assertNotNull(offer);
        boolean logged = false;
        for (MyLog log : LogsDatabase.getInstance(AppRunner.app(), null).getMessages(false))
            logged |= log.getMessage().equals("GCM msg") && log.getData().contains("NEW_ORDER");
        assertTrue(logged);
    }

    @Test
    public void pubnubSubscribesToTheLoginChannelAndResubscribesOnConnectivityChange() throws Exception {
        String channel = "driver-0909030004";
        // The backend hands this channel to the app at login, and PubNub should subscribe to it.
        AppRunner.backend.addDriver("0909030004", "Driver", "economy").addProperty("pubnub_channel", channel);
        AppRunner.loginThroughScreens("0909030004");
        long driverId = AppRunner.backend.driverByPhone("0909030004").get("id").getAsLong();
        PubnubService service = runStartedService(PubnubService.class);
        assertNotNull(service);
        poll("subscribed", () -> subscribes(channel) > 0, 10000);

        JsonObject order = OfferTest.order("Shwedagon", 16.798, 96.149);
        AppRunner.backend.offerOrder(order.get("id").getAsLong(), driverId);
        BackendServer.Push push = OfferTest.lastPush();
        // The push data is sent as JSON on the channel the backend chose, as a real PubNub publish
        // would deliver it.
        AppRunner.pubnub.publish("YOUR_PUBNUB_SUBSCRIBE_KEY", push.channel, new com.google.gson.Gson().toJson(push.data));
        ConfirmationActivity offer = OfferTest.nextOf(ConfirmationActivity.class, 15000);
        assertNotNull(offer);
        // The offer screen must carry the very order that was published, passed as the
        // "extra_order" parcelable.
        assertEquals(order.get("id").getAsLong(), ((com.CalreVik.driver.entity.Order) offer.getIntent().getParcelableExtra("extra_order")).getOrderId());

        // Counting before the broadcast shows that the connectivity change caused at least one new
        // subscribe request.
        int before = subscribes(channel);
        AppRunner.app().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        poll("resubscribed", () -> subscribes(channel) > before, 10000);
        service.onDestroy();
    }

    static int subscribes(String channel) {
        int n = 0;
        // A request counts only if its path has "subscribe/" and the channel between slashes, so
        // requests for other channels are ignored.
        for (String r : AppRunner.pubnub.getRequests()) if (r.contains("subscribe/") && r.contains("/" + channel + "/")) n++;
        return n;
    }
}
