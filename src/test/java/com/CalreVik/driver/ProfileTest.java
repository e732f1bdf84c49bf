package com.CalreVik.driver;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.CalreVik.driver.ui.profile.ProfileActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppRunner.useLocalServers();
    }

    @Test
    public void driverOpensProfileFromDrawer() throws Exception {
        Activity home = AppRunner.loginThroughScreens("0970000001");
        ListView drawer = home.findViewById(R.id.nav_item_list);
        drawer.performItemClick(null, 3, 3);
        Activity profile = AppRunner.next(10000);
        assertEquals(ProfileActivity.class, profile.getClass());
        long end = System.currentTimeMillis() + 10000;
        TextView name = profile.findViewById(R.id.tv_driver_name_profile);
        while (System.currentTimeMillis() < end && name.getText().length() == 0) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        AppRunner.screenshot(profile, "job7-profile");
        assertEquals("Driver 0970000001", name.getText().toString());
    }
}
