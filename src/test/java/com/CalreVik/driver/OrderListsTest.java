package com.CalreVik.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderListsTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppRunner.useLocalServers();
    }

    @Test
    public void explore() throws Exception {
        AppRunner.backend.addOrder("Sule Pagoda", 16.7745, 96.1588);
        Activity home = AppRunner.loginThroughScreens("0910170001");
        home.findViewById(R.id.trips_button_layout).performClick();
        Activity list = AppRunner.next(10000);
        assertNotNull(list);
        for (int i = 0; i < 50; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        AppRunner.screenshot(list, "job10_explore");
    }
}
