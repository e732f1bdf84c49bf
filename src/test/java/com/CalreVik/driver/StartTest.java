/*
 * Robolectric tests of the launcher's version check. Each test edits the backend's app_version
 * record, launches the app and expects the launcher to finish and open
 * LoginWithAccountKitActivity. The UPDATED_AVAILABLE extra is 0 for the same version, 1 for a
 * newer one, and 2 when the installed version is listed as deprecated. For 1 and 2 the tests also
 * check the alert prompt's message, whether it can be cancelled and what its buttons do.
 */
package com.CalreVik.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.CalreVik.driver.loginAccountKit.LoginWithAccountKitActivity;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: the launcher's version check against the backend's cabs/app_version. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {

    /**
     * Restores version 1, an empty deprecated list and an empty download link after each test,
     * since every later launch reads the same record.
     */
    @After
    public void sameVersionAgain() {
        AppRunner.backend.appVersion().addProperty("driver_app_version", "1");
        AppRunner.backend.appVersion().add("deprecated", new JsonArray());
        AppRunner.backend.appVersion().addProperty("android_app_direct_download_link", "");
    }

    /** Launches the app and returns the screen the version check opens. */
    private static Activity startApp() throws Exception {
        // The login screen is the target in every case; any update prompt shows over it.
        AppRunner.prepareDevice();
        Activity start = AppRunner.launch();
        Activity next = AppRunner.next(10000);
        assertTrue(start.isFinishing());
        assertEquals(LoginWithAccountKitActivity.class, next.getClass());
        assertTrue(AppRunner.backend.lastRequest("GET", "cabs/app_version") != null);
        return next;
    }

    @Test
    public void sameVersionOnTheServerLeadsStraightToTheLoginScreen() throws Exception {
        Activity login = startApp();
        // -1 is only the fallback when the extra is absent, so 0 proves the check ran and found
        // nothing to update.
        assertEquals(0, login.getIntent().getIntExtra("UPDATED_AVAILABLE", -1));
        // Progress dialogs may stay in the shown list; any other dialog must be closed, so no
        // update prompt is up.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue(dialog instanceof ProgressDialog || !dialog.isShowing());
        }
        AppRunner.screenshot(login, "h6-start-login");
    }

    @Test
    public void newerVersionOnTheServerOffersTheUpdate() throws Exception {
        // Server version 2 against the 1 that the first test treats as the same version.
        AppRunner.backend.appVersion().addProperty("driver_app_version", "2");
        AppRunner.backend.appVersion().addProperty("android_app_direct_download_link", "http://127.0.0.1/driver.apk");
        Activity login = startApp();
        assertEquals(1, login.getIntent().getIntExtra("UPDATED_AVAILABLE", -1));
        assertEquals("http://127.0.0.1/driver.apk", login.getIntent().getStringExtra("update_url"));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(login.getString(R.string.login_update_available), shadowOf(prompt).getMessage().toString());
        assertTrue(shadowOf(prompt).isCancelable());
        // The negative button only dismisses the optional prompt, and the login screen stays open.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void deprecatedInstalledVersionForcesTheUpdate() throws Exception {
        JsonArray deprecated = new JsonArray();
        // Listing 1, the version treated as installed, makes the update mandatory while the server
        // version stays 1.
        deprecated.add(1);
        AppRunner.backend.appVersion().add("deprecated", deprecated);
        AppRunner.backend.appVersion().addProperty("android_app_direct_download_link", "http://127.0.0.1/driver.apk");
        Activity login = startApp();
        assertEquals(2, login.getIntent().getIntExtra("UPDATED_AVAILABLE", -1));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.login_update_forced), shadowOf(prompt).getMessage().toString());
        assertFalse(shadowOf(prompt).isCancelable());
        // The forced prompt hides its negative button and cannot be cancelled, so the download is
        // the only way on.
        assertEquals(View.GONE, prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1/driver.apk", download.getDataString());
        // After ACTION_VIEW is started for the link, the login screen finishes.
        assertTrue(login.isFinishing());
    }
}
