/*
 * Drives the logged-in app through the server's request for its activity log rows. Each test logs
 * a driver in through the screens and writes rows straight into the app's LogsDatabase. It then
 * has the backend replacement queue a push, hands that push to MyFcmServices, and polls the store
 * and the backend until the upload or the deletion shows. The store singleton is cleared before
 * each test so that getInstance builds one for the new app.
 */
package com.CalreVik.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.CalreVik.driver.database.LogsDatabase;
import com.CalreVik.driver.entity.MyLog;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import roboguice.RoboGuice;
import stubs.servers.BackendServer;

/** Job 44: the server asks for the app's diagnostic log rows by push, or has them dropped. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLogsTest extends AppTestBase {

    /**
     * Set by loginAs with the logged-in driver's preferences, so neither field holds anything
     * before loginAs runs.
     */
    private LogsDatabase logs;
    private long driverId;

    @Before
    public void freshProcess() {
        // the store is one per process; each test's app is a new process
        LogsDatabase.instance = null;
    }

    /**
     * Login must come first, because the backend record behind driverId exists only once
     * loginThroughScreens has added the driver.
     */
    private void loginAs(String phone) throws Exception {
        AppRunner.loginThroughScreens(phone);
        driverId = AppRunner.backend.driverByPhone(phone).get("id").getAsLong();
        logs = LogsDatabase.getInstance(AppRunner.app(),
                RoboGuice.getInjector(AppRunner.app()).getInstance(LoginPreferences.class));
    }

    /** Delivers the backend's push to the app's FCM service. */
    private void push(boolean delete) {
        AppRunner.backend.requestActivityLogs(driverId, delete);
        List<BackendServer.Push> pushes = AppRunner.backend.pushes();
        // Only the newest push is delivered, which is the one requested just above.
        RemoteMessage message = new RemoteMessage.Builder("x").setData(pushes.get(pushes.size() - 1).data).build();
        Robolectric.buildService(MyFcmServices.class).create().get().onMessageReceived(message);
    }

    /**
     * Polls for up to 10 s and idles the main looper between tries so the app's posted work runs.
     * It then checks the condition once more, so a timeout fails the test.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /**
     * With true it lists only the rows not yet marked sent; with false it lists every row.
     */
    private List<String> messages(boolean justUnsent) {
        List<String> out = new ArrayList<>();
        for (MyLog l : logs.getMessages(justUnsent)) out.add(l.getMessage());
        return out;
    }

    private JsonObject received(String message) {
        for (JsonObject a : AppRunner.backend.activities()) {
            if (a.get("message").getAsString().equals(message)) return a;
        }
        return null;
    }

    @Test
    public void pushActivitiesSendsTheUnsentRowsMarksThemSentAndBacksThemUp() throws Exception {
        loginAs("0913000011");
        logs.putMessage("NewOrderHandler", "new order 0913000011", "");
        logs.putMessage("PubnubService", "pubnub msg 0913000011", "{\"a\":1}");
        push(false);
        // An empty unsent list means both rows were uploaded and marked sent.
        await(() -> messages(true).isEmpty());

        JsonObject first = received("new order 0913000011");
        assertNotNull(first);
        // The uploaded row carries the driver id twice: as a number in _driver_id and as a string
        // in cab_id.
        assertEquals(driverId, first.get("_driver_id").getAsLong());
        assertEquals(String.valueOf(driverId), first.get("cab_id").getAsString());
        assertEquals("NewOrderHandler", first.get("activity").getAsString());
        assertEquals("{\"a\":1}", received("pubnub msg 0913000011").get("data").getAsString());
        assertEquals(2, messages(false).size());
        File backup = new File(Environment.getExternalStorageDirectory(), "taxipixi_log/activity_log_backup.txt");
        await(backup::exists);
        assertTrue(new String(Files.readAllBytes(backup.toPath()), StandardCharsets.UTF_8).contains("pubnub msg 0913000011"));
    }

    @Test
    public void deleteActivitiesDropsOnlyTheUnsentRows() throws Exception {
        loginAs("0913000012");
        logs.putMessage("ConfirmationActivity", "sent 0913000012", "");
        push(false);
        // The first row is uploaded and marked sent before the second is written, so the delete
        // push finds exactly one unsent row.
        await(() -> messages(true).isEmpty());
        logs.putMessage("ConfirmationActivity", "unsent 0913000012", "");
        push(true);
        await(() -> messages(true).isEmpty());
        // The sent row survives the delete push, and the unsent row is dropped without ever
        // reaching the backend.
        assertEquals(List.of("sent 0913000012"), messages(false));
        assertNull(received("unsent 0913000012"));
    }
}
