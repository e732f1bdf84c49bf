/*
 * Central helpers that build the Intents for the app's screens and location services, using shared
 * extra keys and request codes. Activity openers attach orders and surcharge lists as extras and
 * choose task flags, while the service helpers choose between a foreground start and a plain start
 * based on the Android version.
 */
package com.CalreVik.driver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.CalreVik.driver.entity.Order;
import com.CalreVik.driver.entity.OrderFinish;
import com.CalreVik.driver.entity.Surcharges;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.CalreVik.driver.services.LocationSendService;
import com.CalreVik.driver.services.LocationTrackService;
import com.CalreVik.driver.ui.StartingActivity;
import com.CalreVik.driver.ui.history.OrdersHistoryActivity;
import com.CalreVik.driver.ui.homescreen.HomescreenActivity;
import com.CalreVik.driver.ui.meter.MeterActivity;
import com.CalreVik.driver.ui.meter_old.DriverMeterActivity;
import com.CalreVik.driver.ui.orders.new_orders.NewOrdersListPagerActivity;
import com.CalreVik.driver.ui.trip_info.DriverTripInfoActivity;

import java.io.Serializable;
import java.util.List;

public final class Intents {
    /**
     * Request codes used to tell runtime permission results apart.
     */
    public final static int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 725;
    public final static int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 726;
    public final static int PERMISSIONS_REQUEST_READ_CONTACTS = 801;

    /**
     * Boolean extra that openMeterActivity always sets to true.
     */
    public final static String EXTRA_FLAG_COUNTDOWN = "count_down";

    /**
     * Key also used by the trip info openers; openMeterActivity puts its order under "extra_order"
     * instead.
     */
    public static final String EXTRA_ORDER = "order";

    public static final String EXTRA_ORDER_ID = "order_id";

    public static final String EXTRA_TYPE = "type";

    /**
     * Values of the "type" extra, which tell the trip info screen whether "order" holds an
     * OrderFinish.Response (online) or an OrderFinish (offline).
     */
    public static final String ONLINE = "online";
    public static final String OFFLINE = "offline";

    private Intents() {
    }

    /**
     * The Tiles layout maps to DriverMeterActivity; every other layout value falls through to
     * MeterActivity, which is logged as map.
     */
    public static Intent getMeterIntent(Context ctx, LoginPreferences loginPreferences) {
        Intent intent;
        switch (loginPreferences.getMeterLayout()) {
            case Tiles:
                Log.d("Meter Activity", "tiles");
                intent = new Intent(ctx, DriverMeterActivity.class);
                break;
            default:
                Log.d("Meter Activity", "map");
                intent = new Intent(ctx, MeterActivity.class);
                break;
        }
        return intent;
    }

    public static void openDriverTripInfoActivity(Context ctx, OrderFinish.Response response, List<Surcharges> surchargesModels) {
        Intent intent = new Intent(ctx, DriverTripInfoActivity.class);
        intent.putExtra("type",ONLINE);
        intent.putExtra("order", response);
        // The list is cast to Serializable to select the putExtra overload; a List whose runtime
        // class is not Serializable throws ClassCastException here, while null passes through.
        intent.putExtra("surcharges", (Serializable) surchargesModels);
        ctx.startActivity(intent);
    }

    public static void openDriverTripInfoActivityOffline(Context ctx, OrderFinish orderFinish, List<Surcharges> surchargesModels) {
        Intent intent = new Intent(ctx, DriverTripInfoActivity.class);
        intent.putExtra("type",OFFLINE);
        intent.putExtra("order", orderFinish);
        intent.putExtra("surcharges", (Serializable) surchargesModels);
        ctx.startActivity(intent);
    }

    public static void openHomescreenActivity(Context ctx) {
        Intent intent = new Intent(ctx, HomescreenActivity.class);
        // CLEAR_TOP finishes the activities above an existing HomescreenActivity in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
    }

    public static void openMeterActivity(Context ctx, Order order, LoginPreferences loginPreferences, List<Surcharges> surchargesModels) {
        Intent intent = getMeterIntent(ctx, loginPreferences);
        intent.putExtra(EXTRA_FLAG_COUNTDOWN, true);
        intent.putExtra("extra_order", order);
        intent.putExtra("surcharges", (Serializable) surchargesModels);
        ctx.startActivity(intent);
    }

    public static void openOrderListActivity(Context ctx) {
        Intent intent = new Intent(ctx, OrdersHistoryActivity.class);
        // NEW_TASK allows this to start from a non-activity context such as a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    public static void openStartingActivity(Context ctx) {
        Intent intent = new Intent(ctx, StartingActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the current task, so StartingActivity becomes
        // its only activity; after setFlags, exactly these two flags are set.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    public static void openTripscreenActivity(Context ctx) {
        Intent intent = new Intent(ctx, NewOrdersListPagerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
    }

    /**
     * Uses the same flags as openStartingActivity but requires an Activity.
     */
    public static void restartApp(Activity a) {
        Intent intent = new Intent(a, StartingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        a.startActivity(intent);
    }

    public static void startLocationSendService(Context context) {
        // From O on, a service started this way must call startForeground soon after starting, or
        // the system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later the start goes through ContextCompat.startForegroundService rather than startService.
            ContextCompat.startForegroundService(context,new Intent(context, LocationSendService.class));
        } else {
            context.startService(new Intent(context, LocationSendService.class));
        }
    }
    public static void startLocationTrackingService(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(context,new Intent(context, LocationTrackService.class));
        } else {
            context.startService(new Intent(context, LocationTrackService.class));
        }
    }

    public static  void stopLocationSendService(Context context)
    {
        // Stops the send service directly, unlike stopLocationTrackingService.
        context.stopService(new Intent(context,LocationSendService.class));
    }

    public static void stopLocationTrackingService(Context context) {
        // Does not call stopService; it sends a start request with the extra "stop" set to true,
        // using the same version split as the start method, and leaves the actual stopping to
        // LocationTrackService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(context,new Intent(context, LocationTrackService.class).putExtra("stop",true));
        } else {
            context.startService(new Intent(context, LocationTrackService.class).putExtra("stop",true));
        }
    }
}
