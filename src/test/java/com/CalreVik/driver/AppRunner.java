package com.CalreVik.driver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.CalreVik.driver.api2.ApiConstants;
import com.CalreVik.driver.loginAccountKit.OtpConfirmActivity;
import com.CalreVik.driver.R;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stubs.servers.BackendServer;
import stubs.servers.GoogleWebServer;
import stubs.servers.PubnubServer;
import stubs.servers.S3Server;

/**
 * Runs the app as its host does: the device's grants, the launcher intent from the manifest,
 * and each activity that the app starts, launched in turn.
 */
public final class AppRunner {

    public static BackendServer backend;
    public static GoogleWebServer google;
    public static PubnubServer pubnub;
    public static S3Server s3;

    private AppRunner() {
    }

    /**
     * Starts the replacements of the outside servers once and points the app's settings at them.
     * Call it from @BeforeClass: the app reads the backend address when its injector is made.
     */
    public static synchronized void useLocalServers() throws IOException {
        if (backend == null) {
            backend = new BackendServer().start();
            backend.addCabType("economy", "Economy");
            google = GoogleWebServer.start();
            pubnub = PubnubServer.start();
            s3 = S3Server.start();
        }
        ApiConstants.API_URL = backend.url();
        ApiConstants.LOCATION_API_URL = backend.url();
        ApiConstants.GOOGLE_API_URL = google.getBaseUrl() + "/";
        ApiConstants.PUBNUB_ORIGIN = pubnub.getOrigin() + "." + pubnub.getDomain();
        ApiConstants.S3_ENDPOINT = s3.getEndpoint();
    }

    /**
     * Logs a driver in as a driver does: from the launcher to the login screen, the phone number,
     * the PIN from the backend's SMS outbox, and on to the screen that follows (the home screen).
     * The driver is added to the backend first when it is not there.
     */
    public static Activity loginThroughScreens(String phone) throws Exception {
        if (backend.driverByPhone(phone) == null) {
            backend.addDriver(phone, "Driver " + phone, "economy");
        }
        prepareDevice();
        launch();
        Activity login = next(10000);
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        login.findViewById(R.id.login_send_otp).performClick();
        Activity otp = next(10000);
        ((EditText) otp.findViewById(R.id.pin_view)).setText(backend.lastSms().pin);
        otp.findViewById(R.id.btn_confirm).performClick();
        return next(15000);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Location permission granted and GPS on, as on a driver's phone. */
    public static void prepareDevice() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app().getSystemService(Application.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Launches the activity that the manifest names for MAIN/LAUNCHER. */
    public static Activity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(app(), info.activityInfo.name);
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until the app starts another activity and launches it; null if none comes in time. */
    public static Activity next(long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                return start(intent);
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Runs the main looper until the condition holds (15 s at most). */
    public static void waitFor(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The next activity intent the app starts, without launching it (10 s at most). */
    public static Intent nextIntent() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no activity started");
    }

    /**
     * Lets the work that a test set going (replies on background threads, pending frames) reach
     * the main looper while its app is still there, so none of it runs into the next test's start.
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(30);
        }
    }

    /** Draws the activity's window into target/NAME.png (real pixels under GraphicsMode NATIVE). */
    public static File screenshot(Activity activity, String name) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
