/*
 * Shows an order reminder notification when a broadcast carries a true "orderReminder" extra.
 * onReceive holds a partial wake lock around the work so the CPU stays on while
 * reminderNotification builds and posts the notification. The notification plays the app's raw
 * reminder sound and opens the new-orders list when tapped.
 */
package com.CalreVik.driver.receivers;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.CalreVik.driver.R;
import com.CalreVik.driver.ui.orders.new_orders.NewOrdersListPagerActivity;

public class ReminderReceiver extends BroadcastReceiver {

    public static final String TAG = "ReminderReceiver";

    /**
     * The notification id is fixed, so each reminder replaces the previous one instead of
     * stacking.
     */
    public static final int REMINDER_NOTIFY_CONSTANT = 77;
    
    public static final String ONE_TIME = "onetime";

    private void reminderNotification(Context context) {

        Intent notificationIntent = new Intent(context, NewOrdersListPagerActivity.class);
        notificationIntent.putExtra("sourceReminder", true);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        String title = context.getString(R.string.order_reminder_title);
        String content = context.getString(R.string.order_reminder_content);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setTicker(context.getText(R.string.order_reminder_title));
        // The sound URI points at a raw resource named reminder inside this app's package.
        Uri sonud = Uri.parse("android.resource://"+context.getPackageName().toString()+"/raw/reminder");
        builder.setSound(sonud);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(contentIntent);
        // Auto-cancel removes the notification once it is tapped.
        builder.setAutoCancel(true);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        Notification notification = builder.build();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(REMINDER_NOTIFY_CONSTANT, notification);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
                        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "YOUR TAG");
        // The lock is released at the end of onReceive whatever the extra says. Broadcasts without
        // the flag only take the lock and drop it.
        wl.acquire();

        if(intent.getBooleanExtra("orderReminder", false)) {
            reminderNotification(context);
        }

        wl.release();
    }
}
