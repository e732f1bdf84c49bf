package com.CalreVik.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.CalreVik.driver.api2.Api;
import com.CalreVik.driver.entity.Order;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.CalreVik.driver.ui.meter.MeterActivity;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeterTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppRunner.useLocalServers();
    }

    @Test
    public void meterFinishes() throws Exception {
        AppRunner.loginThroughScreens("0911260001");
        long driverId = AppRunner.backend.driverByPhone("0911260001").get("id").getAsLong();
        JsonObject o = AppRunner.backend.addOrder("Sule Pagoda", 16.7745, 96.1588);
        o.addProperty("_driver_id", driverId);
        o.addProperty("status", "started");
        o.addProperty("sub_status", "metered");
        Api api = RoboGuice.getInjector(AppRunner.app()).getInstance(Api.class);
        LoginPreferences prefs = RoboGuice.getInjector(AppRunner.app()).getInstance(LoginPreferences.class);
        Order order = api.getOrdersApi().getAcceptedOrders().toBlocking().first().get(0);
        IncarApp.getInstance().setFixedFare(order);
        Intents.openMeterActivity(AppRunner.app(), order, prefs, new ArrayList<>());
        Activity meter = AppRunner.next(10000);
        assertEquals(MeterActivity.class, meter.getClass());
        for (int i = 0; i < 100; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        AppRunner.screenshot(meter, "job11_meter");
        meter.findViewById(R.id.finish).performClick();
        Activity info = AppRunner.next(10000);
        assertNotNull(info);
        AppRunner.screenshot(info, "job11_tripinfo");
        System.out.println("FINISH " + AppRunner.backend.order(o.get("id").getAsLong()));
    }
}
