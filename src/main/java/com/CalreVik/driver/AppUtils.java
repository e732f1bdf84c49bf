package com.CalreVik.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.CalreVik.driver.api.AvailabilityManager;
import com.CalreVik.driver.api.MenuListeners;
import com.CalreVik.driver.entity.Availability;
import com.CalreVik.driver.navigation.MapNavigationController;
import com.google.android.gms.maps.model.BitmapDescriptor;

/**
 * Small actions shared by the screens and services: e-mail and dialer intents, putting the
 * driver online, the trip-changed dialog, vector markers and the foreground-service notification.
 */
public class AppUtils {

    private static final String FOREGROUND_CHANNEL_ID = "com.CalreVik.driver.foreground";

    public static void composeEmail(Context context, String address) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void goToPhone(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * RECEIVER_NOT_EXPORTED exists from API 33 (TIRAMISU). It stops other apps from sending these
     * actions to the receivers. Earlier versions have no such flag, so the plain overload is used
     * there; it is also the only one before API 26.
     */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /** Tells the server that the driver is Free again (setAvailability takes the state left, Busy). */
    public static void gotoOnline(final Context context) {
        MenuListeners.setAvailability(context, AvailabilityManager.BUSY_TXT, new Availability.AvailabilityListener() {
            @Override
            public void onChangedAvailability(String availability) {
                MenuListeners.saveAvailability(context, availability);
            }
        });
    }

    /** Tells the driver that the trip's fare changed, or that the trip ended, which closes the screen. */
    public static void showChangeTripDialog(final Context context, String message, final boolean tripEnded) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (tripEnded) {
                            Intents.openHomescreenActivity(context);
                            if (context instanceof Activity) {
                                ((Activity) context).finish();
                            }
                        }
                    }
                })
                .show();
    }

    public static BitmapDescriptor bitmapDescriptorFromVector(Context context, int drawableRes) {
        return MapNavigationController.bitmapDescriptorFromVector(context, drawableRes);
    }

    /** The notification that keeps a service in the foreground, with its channel (API 26+). */
    public static Notification startMyOwnForeground(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(FOREGROUND_CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(context, FOREGROUND_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
    }
}
