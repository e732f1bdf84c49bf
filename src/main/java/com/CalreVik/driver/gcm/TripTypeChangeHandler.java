/*
 * Warns the driver about a trip-type change. It broadcasts UPDATE_ORDER_METERED with the order id.
 * It replaces the shared new-order notification with one that opens CommonNotificationActivity,
 * then starts that activity directly with the text from R.string.changetrip_fare. On Android O and
 * later the notification uses its own high-importance channel with the default ringtone; below O,
 * NotificationCompat sets the ringtone on the builder. Both shorter overloads reach the full form
 * with IMPORTANCE_LOW and no IncarApp, and the level goes unused.
 */
package com.CalreVik.driver.gcm;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.R;
import com.CalreVik.driver.api.ApiConnector;
import com.CalreVik.driver.api2.Api;
import com.CalreVik.driver.entity.json.OrderJsonParser;
import com.CalreVik.driver.notifications.NotificationCreator;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.CalreVik.driver.ui.dialogs.CommonNotificationActivity;
import com.google.inject.Inject;

public class TripTypeChangeHandler extends GcmMessageHandler {

    @Inject
    private NotificationCreator notificationCreator;

    @Inject
    private NotificationManager notificationManager;

    @Inject
    private Api api;

    @Inject
    private ApiConnector apiConnector;

    @Inject
    private OrderJsonParser orderJsonParser;

    @Inject
    private LoginPreferences preferences;

    @Inject
    Context context;

    /**
     * Must match the id given to Notification.Builder below; it differs from NewOrderHandler's
     * channel, so the two channels keep separate sound settings.
     */
    String CHANNEL_ID = "oway.driver.noti"; // The id of the channel.
    String CHANNEL_NAME = "Oway Driver Noti";

    @TargetApi(Build.VERSION_CODES.O)
    public void createChannels() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level

            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);

            AudioAttributes audioAttributes1 = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            notificationChannel.setDescription("Oway Driver");
            notificationChannel.setImportance(importance);

            notificationChannel.enableLights(true);

            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            // Uses the device's default ringtone rather than a bundled sound; like any channel
            // setting, it applies only when the channel is first created.
            notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE),
                    audioAttributes1);

            notificationManager.createNotificationChannel(notificationChannel);
        }

    }

    @Override
    public void handleMessage(Intent intent) throws Exception {
        handleMessage(intent, NotificationManager.IMPORTANCE_LOW);
    }

    @Override
    public void handleMessage(Intent intent, int ImpNotifyLvl) throws Exception {
        handleMessage(intent, NotificationManager.IMPORTANCE_LOW, null);
    }

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public void handleMessage(Intent intent, int ImpNotifyLvl, IncarApp incarApp) throws Exception {

        if (context == null) context = getContext();

        String message = context.getString(R.string.changetrip_fare);

        Intent mIntent = new Intent(context, CommonNotificationActivity.class);
        mIntent.putExtra("title", "Warning!!");
        mIntent.putExtra("message", message);
        // These extras are set before the PendingIntent is made, so both a notification tap and
        // the direct start carry them.
        mIntent.putExtra("cancel_source", true);
        mIntent.putExtra("redirect_to_homescreen", false);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The PendingIntent captures mIntent as it is now, without the 'source' extra and
        // CLEAR_TOP flag added at the end.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mIntent,
                Intent.FLAG_ACTIVITY_NEW_TASK);

        long orderId;
        if (intent.hasExtra("remote_message")) {
            Bundle extras = intent.getBundleExtra("remote_message");
            orderId = Long.valueOf(extras.getString("order_id"));
        } else {
            // The order id is parsed before any broadcast or notification, so a bad order_id
            // throws with nothing sent.
            orderId = Long.valueOf(intent.getStringExtra("order_id"));
        }

        Intent updateIntent = new Intent("com.CalreVik.driver.UPDATE_ORDER_METERED");
        updateIntent.putExtra("order_id", orderId);
        context.sendBroadcast(updateIntent);

        NotificationManager pendingnotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Clears only an untagged id-8 notification; the tagged 'NEW_ORDER' one is replaced by the
        // notify below, which reuses NewOrderHandler's tag and id.
        pendingnotificationManager.cancel(8);

        createChannels();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // No content text is set; the warning text reaches the driver only through the
            // activity extras.
            Notification.Builder mNotification = new Notification.Builder(context,
                    CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("Oway Driver")
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

            Notification notification1 = mNotification.build();
            pendingnotificationManager.notify("NEW_ORDER",
                    8, notification1);

        } else {

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.mipmap.ic_launcher); // set icon
            builder.setContentTitle("Oway Driver");
            builder.setAutoCancel(true);
            // Below Android O there is no channel, so the sound comes from the builder itself.
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            builder.setDefaults(22);
            builder.setContentIntent(pendingIntent);
            pendingnotificationManager.notify("NEW_ORDER",
                    8, builder.build());

        }

        mIntent.putExtra("source", "GCM");
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Starts the activity at once as well as posting the notification, so the warning appears
        // even if the notification is never tapped.
        context.startActivity(mIntent);

    }

}
