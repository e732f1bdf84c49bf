/*
 * Turns a pushed availability message into a driver status change. It reads the status from the
 * intent, maps "1" and "0" to "Free" and "Busy", and plays a sound through NotificationCreator. It
 * then either posts a notification or consumes a pending new-order flag kept in default shared
 * preferences. After that it stores the status through MenuListeners, broadcasts it with the
 * AVAILABILITY action and cancels id 8. The three handleMessage overloads all funnel into the last
 * one, and on Android O and later createChannels runs before any notification is built on the
 * channel.
 */
package com.CalreVik.driver.gcm;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.R;
import com.CalreVik.driver.api.MenuListeners;
import com.CalreVik.driver.notifications.NotificationCreator;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.google.inject.Inject;

public class UpdateStatusHandler extends GcmMessageHandler {

    @Inject
    Context context;
    @Inject
    private NotificationManager notificationManager;
    @Inject
    private LoginPreferences loginPreferences;

    @Inject
    private NotificationCreator notificationCreator;

    /**
     * Notifications built in handleMessage on Android O and later refer to this id, so it must
     * match the channel created in createChannels.
     */
    String CHANNEL_ID = "oway.driver";
    String CHANNEL_NAME="Oway DRIVER";

    public UpdateStatusHandler() {

    }

    /**
     * On O and later, sound, vibration, lights and importance belong to the channel, which is why
     * the O branch of handleMessage builds a notification with only an icon. Creating a channel
     * whose id already exists does not change its existing sound, vibration or importance.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void createChannels(){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            // create android channel
            NotificationChannel androidChannel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);

            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            androidChannel.setDescription("Oway Driver");
            androidChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            // Sets whether notifications posted to this channel should display notification lights
            androidChannel.enableLights(true);
            // Sets whether notification posted to this channel should vibrate.
            androidChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            androidChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI,attributes);

            // create if the channel doesn't exist
                notificationManager.createNotificationChannel(androidChannel);

        }

    }


    /**
     * Defaults the sequence number to 2. The next overload passes a null application, which the
     * final handler never reads.
     */
    @Override
    public void handleMessage(Intent intent) throws Exception {
        handleMessage(intent, 2);
    }

    @Override
    public void handleMessage(Intent intent, int sequenceNumber) throws Exception {
        handleMessage(intent, sequenceNumber, null);
    }

    @Override
    public void handleMessage(Intent intent, int sequenceNumber, IncarApp application) throws Exception {
        // Injection may not have filled the field, so the handler's own context is used; every
        // later step needs one.
        if (context == null)
            context = getContext();

        String availabilityStatus;
        // The status may arrive nested in a "remote_message" bundle or directly as an extra.
        // String.valueOf turns a missing value into the text "null" rather than null, so the
        // equals checks below cannot throw; that text is then saved and broadcast unchanged.
        if (intent.hasExtra("remote_message")) {
            Bundle wrapper = intent.getBundleExtra("remote_message");
            availabilityStatus = String.valueOf(wrapper.getString("availability_status"));
        } else {
            availabilityStatus = String.valueOf(intent.getStringExtra("availability_status"));
        }

        // Only the exact strings "1" and "0" are mapped; any other value, such as "2", is kept as
        // it is.
        if (availabilityStatus.equals("1")) {
            availabilityStatus = "Free";
        }
        if (availabilityStatus.equals("0")) {
            availabilityStatus = "Busy";
        }

        if (notificationCreator == null) {
            notificationCreator = new NotificationCreator();
        }
        notificationCreator.showNotificationOnlySound();
        NotificationManager n = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // When "new_order" holds "NEW_ORDER", this update shows no notification and the else
        // branch rewrites the value to "UPDATED", so the next update notifies again.
        SharedPreferences prefsGlobal = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String ride = prefsGlobal.getString("new_order", "");
        if (!ride.equals("NEW_ORDER")) {

            // Pattern for the pre-O builder: wait 0 ms, vibrate 100, pause 200, vibrate 300.
            long[] pattern = {0, 100, 200, 300};
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
                createChannels();
                Notification notification = new Notification.Builder(context,CHANNEL_ID).
                        setSmallIcon(R.mipmap.ic_launcher).build();
                // The tag "AVAILABILITY UPDATE" together with id 8 identifies this notification;
                // posting again with the same pair replaces it.
                n.notify("AVAILABILITY UPDATE", 8, notification);
            }
            else{
                androidx.core.app.NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

                builder.setSmallIcon(R.mipmap.ic_launcher);
                builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
                builder.setVibrate(pattern);
                n.notify("AVAILABILITY UPDATE", 8, builder.build());
            }

        } else {
            SharedPreferences.Editor editor = prefsGlobal.edit();
            editor.putString("new_order", "UPDATED");
            editor.apply();
        }

        // Runs whether or not a notification was shown, so the stored status and the broadcast
        // follow every message.
        MenuListeners.saveAvailability(context.getApplicationContext(), availabilityStatus);
        Intent mintent = new Intent("com.CalreVik.driver.AVAILABILITY");
        mintent.putExtra("availability_status", availabilityStatus);
        context.sendBroadcast(mintent);
        n.cancel(8);

    }


}
