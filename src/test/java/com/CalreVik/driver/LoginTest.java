package com.CalreVik.driver;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.CalreVik.driver.ui.homescreen.HomescreenActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppRunner.useLocalServers();
    }

    @Test
    public void driverLogsInWithPhoneAndPinAndReachesTheHomeScreen() throws Exception {
        Activity home = AppRunner.loginThroughScreens("0911000001");
        assertEquals(HomescreenActivity.class, home.getClass());
    }
}
