/*
 * Builds a notification channel and Notification objects for the driver app, with a numeric tone
 * choice picking the sound. On Android 8.0 and later, createChannels should run before a
 * notification from showNotification is posted, because the builder targets CHANNEL_ID and that
 * channel decides sound, vibration and importance. showNotification also fills the older
 * per-notification fields (lights, vibration, sound) that earlier Android versions read. Both
 * methods map chooseTone the same way: 1, 4 and 5 pick fixed resources in this package, 2 the
 * default alarm ringtone, and 3 or any other value the default notification sound. Nothing here
 * posts the notifications it returns.
 */
package com.CalreVik.driver.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.CalreVik.driver.R;
import com.google.inject.Inject;

public class NotificationCreator {

    /**
     * Shared by createChannels and the builder in showNotification; if the two used different IDs,
     * notifications on Android 8.0+ would target a channel that was never created.
     */
    String CHANNEL_ID = "oway.driver.noti";
    String CHANNEL_NAME = "Oway Driver Noti";
    int importance = NotificationManager.IMPORTANCE_HIGH;

    @Inject
    private NotificationManager notificationManager;
    @Inject
    private Context context;

    /**
     * On Android 8.0+ this registers the channel and returns the injected manager. Below 8.0 it
     * only returns the manager, so callers can post with the result on any version. If a channel
     * with this ID already exists, Android keeps the sound and vibration it was first created
     * with.
     */
    public NotificationManager createChannels(int chooseTone) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the channel object with the unique ID CHANNEL_ID
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);

            // USAGE_ALARM plays the channel sound on the alarm stream, so it follows alarm volume
            // rather than notification volume.
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();

            // Pattern in milliseconds: wait 0, vibrate 100, pause 200, vibrate 300.
            long[] v = {0, 100, 200, 300};

            Uri alarmSound = null;

            if (chooseTone == 1) {
                alarmSound = Uri.parse("android.resource://com.CalreVik.driver/2131623944");
            } else if (chooseTone == 2) {
                alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            } else if (chooseTone == 3) {
                alarmSound = Settings.System.DEFAULT_NOTIFICATION_URI;
            } else if (chooseTone == 4) {
                alarmSound = Uri.parse("android.resource://com.CalreVik.driver/2131623972");
            } else if (chooseTone == 5) {
                alarmSound = Uri.parse("android.resource://com.CalreVik.driver/2131623957");

            } else {
                alarmSound = Settings.System.DEFAULT_NOTIFICATION_URI;
            }


            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(v);
            notificationChannel.setSound(alarmSound, attributes);
            notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);


            notificationManager.createNotificationChannel(notificationChannel);
        }
        return notificationManager;
    }


    /**
     * Fills in the launcher icon, plus the new-order title and tap-for-details text from string
     * resources, then delegates to showNotification.
     */
    public Notification showNewOrderNotification(PendingIntent pendingIntent, int chooseTone) {
        return showNotification(8,
                R.mipmap.ic_launcher,
                context.getString(R.string.new_order_label),
                context.getString(R.string.notification_click_details),
                pendingIntent, chooseTone);
    }

    //Returns notification in order to add more info
    public Notification showNotification(int id, int icon, String title, String message,
                                         PendingIntent pendingIntent, int chooseTone) {
        Notification notification;
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, CHANNEL_ID);

        // Both branches set the same icon, title, text and auto-cancel. Only the content intent
        // depends on pendingIntent being non-null.
        if (pendingIntent != null) {
            notificationBuilder.setSmallIcon(icon);
            notificationBuilder.setContentTitle((CharSequence) title);
            notificationBuilder.setContentText((CharSequence) message);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setContentIntent(pendingIntent);

            notification = notificationBuilder.build();
        } else {
            notificationBuilder.setSmallIcon(icon);
            notificationBuilder.setContentTitle((CharSequence) title);
            notificationBuilder.setContentText((CharSequence) message);
            notificationBuilder.setAutoCancel(true);

            notification = notificationBuilder.build();
        }

        // These legacy fields are read by Android versions before 8.0; from 8.0 on, the channel
        // settings apply instead. The LED blinks green, 300 ms on and 1000 ms off.
        notification.ledARGB = Color.GREEN;
        notification.ledOnMS = 300;
        notification.ledOffMS = 1000;
        // ORed in so the flags the builder already set, such as FLAG_AUTO_CANCEL from
        // setAutoCancel, are kept.
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.vibrate = new long[]{0, 100, 200, 300};

        if (chooseTone == 1) {
            notification.sound = Uri.parse("android.resource://com.CalreVik.driver/2131623944");
        } else if (chooseTone == 2) {
            notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        } else if (chooseTone == 3) {

            // Assigning defaults replaces any default bits the builder set. With DEFAULT_SOUND the
            // system notification sound plays and the sound field is not used.
            notification.defaults = Notification.DEFAULT_SOUND;
        } else if (chooseTone == 4) {
            notification.sound = Uri.parse("android.resource://com.CalreVik.driver/2131623972");

        } else if (chooseTone == 5) {
            notification.sound = Uri.parse("android.resource://com.CalreVik.driver/2131623957");

        } else {
            notification.defaults = Notification.DEFAULT_SOUND;

        }

        return notification;
    }

    /**
     * Bare Notification carrying vibration, the lights flag and the default notification sound,
     * but no icon, text or channel.
     */
    public Notification showNotificationOnlySound() {
        Notification notification;
        notification = new Notification();
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.vibrate = new long[]{0, 100, 200, 300};
        notification.sound = Settings.System.DEFAULT_NOTIFICATION_URI;
        return notification;
    }

    /**
     * Same as showNotificationOnlySound but without a sound.
     */
    public Notification showNotificationOnlyVibro() {
        Notification notification;
        notification = new Notification();
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.vibrate = new long[]{0, 100, 200, 300};
        return notification;
    }
}
