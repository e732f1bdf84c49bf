package com.CalreVik.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.CalreVik.driver.api2.ApiConstants;
import com.CalreVik.driver.loginAccountKit.LoginWithAccountKitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherTakesADriverWhoIsNotLoggedInToTheLoginScreen() throws Exception {
        // Nothing listens here: the version check fails and takes its own error path.
        ApiConstants.API_URL = "http://127.0.0.1:1/";
        AppRunner.prepareDevice();
        Activity start = AppRunner.launch();
        Activity next = AppRunner.next(10000);
        assertTrue(start.isFinishing());
        assertEquals(LoginWithAccountKitActivity.class, next.getClass());
    }
}
