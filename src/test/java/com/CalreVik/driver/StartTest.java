package com.CalreVik.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.CalreVik.driver.loginAccountKit.LoginWithAccountKitActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppRunner.useLocalServers();
    }

    @Test
    public void launcherTakesADriverWhoIsNotLoggedInToTheLoginScreen() throws Exception {
        AppRunner.prepareDevice();
        Activity start = AppRunner.launch();
        Activity next = AppRunner.next(10000);
        assertTrue(start.isFinishing());
        assertEquals(LoginWithAccountKitActivity.class, next.getClass());
    }
}
