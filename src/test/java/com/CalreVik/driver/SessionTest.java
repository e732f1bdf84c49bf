/*
 * Covers the ways a driver's session ends (drawer logout, legacy menu logout, LOGOUT push, a 401
 * answer, a login time over a day old) and switching the screen language from the header and the
 * drawer. Each logout test logs a Free driver in through the screens, remembers the token,
 * triggers the logout and hands that token to assertLoggedOut. That helper follows the screens
 * from StartingActivity to the login screen and checks the backend session, stored preferences,
 * FCM token and background services. A BroadcastReceiver shadow is installed for the whole class
 * so receivers registered by a screen get that screen as their context. The default Locale is
 * saved before and restored after each test, so one test's language choice does not carry into the
 * next.
 */
package com.CalreVik.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.CalreVik.driver.database.OrdersDatabase;
import com.CalreVik.driver.gcm.HeartBeatGcmService;
import com.CalreVik.driver.loginAccountKit.LoginWithAccountKitActivity;
import com.CalreVik.driver.pubnub.PubnubService;
import com.CalreVik.driver.services.LocationSendService;
import com.CalreVik.driver.services.LocationTrackService;
import com.CalreVik.driver.ui.StartingActivity;
import com.CalreVik.driver.ui.drawer.DrawerFragment;
import com.CalreVik.driver.ui.homescreen.HomescreenActivity;
import com.CalreVik.driver.ui.menu.MenuActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.servers.BackendServer;

/** Job 5 (logout: drawer, legacy menu, LOGOUT push, 401, session timeout) and job 9 (language). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SessionTest.ReceiverContext.class)
public class SessionTest extends AppTestBase {

    /**
     * On a device a receiver that a screen registered gets that screen as onReceive's context;
     * Robolectric attaches every activity to the application's context and hands over the
     * sender's. The screen is taken from the receiver's enclosing fragment or activity
     * (HeaderFragment's LOGOUT receiver needs it).
     */
    @Implements(BroadcastReceiver.class)
    public static class ReceiverContext extends ShadowBroadcastReceiver {
        /**
         * The receiver being shadowed, injected by Robolectric.
         */
        @RealObject
        private BroadcastReceiver real;

        @Override
        public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
            try {
                // this$0 holds the enclosing instance of a non-static inner class;
                // getDeclaredField throws NoSuchFieldException when the receiver has no such
                // field, which lands in the catch.
                java.lang.reflect.Field outer = real.getClass().getDeclaredField("this$0");
                // The field is not public, so access must be opened before it can be read from
                // here.
                outer.setAccessible(true);
                Object owner = outer.get(real);
                // A fragment's activity is used only while the fragment is attached; a detached
                // fragment leaves the context unchanged.
                if (owner instanceof Fragment && ((Fragment) owner).getActivity() != null) {
                    context = ((Fragment) owner).getActivity();
                } else if (owner instanceof Activity) {
                    context = (Activity) owner;
                }
            } catch (ReflectiveOperationException notInner) {
                // a top-level or static receiver keeps the context Robolectric gives
            }
            // Always delegates, with the context replaced or as given.
            super.onReceive(context, intent, abort);
        }
    }

    /**
     * Default Locale at test start, put back after each test.
     */
    private Locale locale;

    @Before
    public void keepLocale() {
        locale = Locale.getDefault();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** A Free driver logged in through the screens (a Busy one is sent on to the trips screen). */
    private static Activity login(String phone) throws Exception {
        // The backend driver is created with availability 1 before logging in, which the assertion
        // below needs in order to land on the home screen.
        AppRunner.backend.addDriver(phone, "Driver " + phone, "economy").addProperty("availability", 1);
        Activity home = AppRunner.loginThroughScreens(phone);
        assertEquals(HomescreenActivity.class, home.getClass());
        return home;
    }

    private static String token() {
        // Reads the stored session token from the login preferences file in private mode (0), or
        // null when there is none.
        return AppRunner.app().getSharedPreferences("com.CalreVik.driver.login", 0).getString("token", null);
    }

    /** The session ends on both sides and the app goes back through the start to the login screen. */
    private static void assertLoggedOut(String token) throws Exception {
        // StartingActivity must be the first screen after logout.
        Activity start = AppRunner.next(10000);
        assertNotNull(start);
        assertEquals(StartingActivity.class, start.getClass());
        Activity next = AppRunner.next(10000);
        // calls still under way with the old token get 401 and log out once more
        while (next instanceof StartingActivity) {
            next = AppRunner.next(10000);
        }
        // Once the restarts stop, the login screen must follow.
        assertEquals(LoginWithAccountKitActivity.class, next.getClass());
        // Checks that a DELETE of sessions/cabs was sent and that the old token is gone from the
        // backend.
        assertNotNull(AppRunner.backend.lastRequest("DELETE", "sessions/cabs"));
        assertFalse(AppRunner.backend.sessions().containsKey(token));
        assertTrue(AppRunner.app().getSharedPreferences("com.CalreVik.driver.login", 0).getAll().isEmpty());
        // The default true makes a missing LOGGED_IN key fail, so logout must have written false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(AppRunner.app()).getBoolean("LOGGED_IN", true));
        assertEquals("", IncarApp.FCM_TOKEN);
        Set<String> stopped = new HashSet<>();
        // Drains Robolectric's record of stopService calls; each getNextStoppedService call takes
        // one off until null.
        for (Intent i; (i = shadowOf(AppRunner.app()).getNextStoppedService()) != null; ) {
            stopped.add(i.getComponent().getClassName());
        }
        assertTrue(stopped.contains(LocationSendService.class.getName()));
        // Other services are stopped by starting them with a stop extra set to true, so started
        // intents are scanned for that extra as well.
        for (Intent i : shadowOf(AppRunner.app()).getAllStartedServices()) {
            if (i.getBooleanExtra("stop", false)) {
                stopped.add(i.getComponent().getClassName());
            }
        }
        assertTrue(stopped.contains(LocationTrackService.class.getName()));
        assertTrue(stopped.contains(HeartBeatGcmService.class.getName()));
        assertTrue(stopped.contains(PubnubService.class.getName()));
    }

    @Test
    public void drawerLogoutEndsTheSessionAndClearsTheDevice() throws Exception {
        Activity home = login("0905000001");
        String token = token();
        // A finished-order row is written first, so the check at the end proves that logout
        // empties the history table.
        SQLiteDatabase history = OrdersDatabase.getInstance(AppRunner.app()).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("orderId", "1");
        history.insert("finishedOrdersTable", null, row);

        home.findViewById(R.id.slide_bar_button).performClick();
        // Idling after opening the drawer lets it finish before its logout item is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.nav_logout_layout).performClick();
        assertLoggedOut(token);
        assertEquals(0, history.query("finishedOrdersTable", null, null, null, null, null, null).getCount());
    }

    @Test
    public void legacyMenuLogoffEndsTheSession() throws Exception {
        Activity home = login("0905000002");
        String token = token();
        MenuActivity.start(home);
        Activity menu = AppRunner.next(10000);
        assertEquals(MenuActivity.class, menu.getClass());
        AppRunner.screenshot(menu, "h6-legacy-menu");
        menu.findViewById(R.id.btn_logout).performClick();
        assertLoggedOut(token);
    }

    @Test
    public void logoutPushForcesTheLogout() throws Exception {
        login("0905000003");
        String token = token();
        long id = AppRunner.backend.driverByPhone("0905000003").get("id").getAsLong();
        // forceLogout makes the backend queue a push; the newest one is checked to be LOGOUT and
        // then delivered straight to a freshly created FCM service.
        AppRunner.backend.forceLogout(id);
        BackendServer.Push push = AppRunner.backend.pushes().get(AppRunner.backend.pushes().size() - 1);
        assertEquals("LOGOUT", push.type());
        Robolectric.buildService(MyFcmServices.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("x").setData(push.data).build());
        assertLoggedOut(token);
    }

    @Test
    public void unauthorizedAnswerLogsTheDriverOut() throws Exception {
        Activity home = login("0905000004");
        String token = token();
        // the server ends the session on its side; the home screen's next call gets 401
        AppRunner.backend.forceLogout(AppRunner.backend.driverByPhone("0905000004").get("id").getAsLong());
        // Starting a new home screen makes it call the server with the token the backend no longer
        // knows.
        AppRunner.start(new Intent(home, HomescreenActivity.class));
        assertLoggedOut(token);
        // The 401 also shows the unauthorized message as a toast.
        assertEquals(home.getString(R.string.unauthorized), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sessionTimeoutLogsOutWhenTheMenuOpens() throws Exception {
        Activity home = login("0905000005");
        String token = token();
        // 25 hours ago: 25 * 60 * 60 * 1000 = 90,000,000 ms before now, more than a day old.
        long dayAndHourAgo = System.currentTimeMillis() - 25L * 60 * 60 * 1000;
        // commit writes synchronously, so the menu reads the back-dated time when it opens.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putLong("login_time", dayAndHourAgo).commit();
        MenuActivity.start(home);
        // The menu opens first, and only then does the logout follow.
        assertEquals(MenuActivity.class, AppRunner.next(10000).getClass());
        assertLoggedOut(token);
    }

    @Test
    public void headerAndDrawerSwitchTheLanguage() throws Exception {
        Activity home = login("0905000006");
        // On the English screen the Myanmar button is shown; clicking it stores my as the language
        // and finishes the screen, which comes back in the new locale.
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_language_mm).getVisibility());
        home.findViewById(R.id.btn_language_mm).performClick();
        assertEquals("my", home.getSharedPreferences("language", 0).getString("language", ""));
        assertTrue(home.isFinishing());
        Activity again = AppRunner.next(10000);
        assertEquals(HomescreenActivity.class, again.getClass());
        assertEquals("my", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(View.VISIBLE, again.findViewById(R.id.btn_language).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.btn_language_mm).getVisibility());
        // Compares the header and footer texts joined by | as one string.
        assertEquals("အားသည်|ပင်မ", texts(again));
        AppRunner.screenshot(again, "h6-home-my");

        // The one-element array lets the anonymous callback hand the created activity back; each
        // later onActivityCreated overwrites it, so it ends up holding the last screen created.
        final Activity[] recreated = new Activity[1];
        AppRunner.app().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { recreated[0] = a; }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        DrawerFragment drawer = (DrawerFragment) ((FragmentActivity) again).getSupportFragmentManager().findFragmentById(R.id.drawer_fragment);
        // The drawer's language handler is called directly, not through a click.
        drawer.onLanguageClick();
        // Idling lets the recreation run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("en", again.getSharedPreferences("language", 0).getString("language", ""));
        assertNotNull(recreated[0]);
        // The recreated screen must be a new instance.
        assertTrue(recreated[0] != again);
        assertEquals("en", recreated[0].getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(View.VISIBLE, recreated[0].findViewById(R.id.btn_language_mm).getVisibility());
        assertEquals("Free|Home", texts(recreated[0]));
        AppRunner.screenshot(recreated[0], "h6-home-en");
    }

    /** The header's Free button and the footer's Home, as the driver reads them. */
    private static String texts(Activity home) {
        // Joining with | lets a single assertion check both texts and show both on failure.
        return ((TextView) home.findViewById(R.id.free_button)).getText() + "|" + ((TextView) home.findViewById(R.id.home_text)).getText();
    }
}
