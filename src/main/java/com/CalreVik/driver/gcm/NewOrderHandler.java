/*
 * Handles a new-order push only while the static IncarApp.isNewOrderNeedToBeShown flag is set;
 * otherwise the message is dropped without effect. The full overload does the following in order:
 * it reads the order id and reports the assignment to the server in the background. It then
 * fetches and parses the order synchronously and posts a notification on its own high-importance
 * channel. Last, it broadcasts a NEW_ORDER action and starts ConfirmationActivity with the order
 * under a screen wake lock. Both shorter overloads reach it with IMPORTANCE_LOW and no IncarApp.
 */
package com.CalreVik.driver.gcm;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.R;
import com.CalreVik.driver.api.ApiConnector;
import com.CalreVik.driver.api.DriverAssignedResponse;
import com.CalreVik.driver.api2.Api;
import com.CalreVik.driver.async.NetworkSubscriber;
import com.CalreVik.driver.database.LogsDatabase;
import com.CalreVik.driver.entity.Order;
import com.CalreVik.driver.entity.json.OrderJsonParser;
import com.CalreVik.driver.gpsodometer.Track;
import com.CalreVik.driver.notifications.NotificationCreator;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.CalreVik.driver.ui.confirmation.ConfirmationActivity;
import com.CalreVik.driver.utils.ObservableUtils;
import com.google.gson.Gson;
import com.google.inject.Inject;

public class NewOrderHandler extends GcmMessageHandler {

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
     * Passed both to the channel made in createChannels and to the notification builder; on
     * Android O and later, a notification whose channel id matches no created channel is not
     * shown.
     */
    String CHANNEL_ID = "oway.driver.new"; // The id of the channel.
    String CHANNEL_NAME = "Oway DRIVER Order";

    /**
     * The result is only logged; the request runs on the IO schedulers from ObservableUtils, so a
     * failure or delay does not hold up handleMessage.
     */
    private void driverAssigment(long orderId) {

        api.getDriverAssigmentApi()
        .driverAssigned(orderId)
        .compose(ObservableUtils.<DriverAssignedResponse>applyIoSchedulers())
        .subscribe( new NetworkSubscriber<DriverAssignedResponse>(context){
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Log.e("123", "error DRIVER ASSIGMENT ERROR",e);
            }

            @Override
            public void onNext(DriverAssignedResponse response) {
                Log.d("123", "DRIVER IS ASSIGMENT");
            }
        });

    }

    @TargetApi(Build.VERSION_CODES.O)
    public void createChannels() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level

            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);

                                   AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            notificationChannel.setDescription("Oway Driver");
            notificationChannel.setImportance(importance);
            notificationChannel.enableLights(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.newalert), audioAttributes);

            // Creating a channel whose id already exists does not change its importance, sound or
            // vibration, so edits to these settings reach only devices where the channel is new.
            notificationManager.createNotificationChannel(notificationChannel);
        }

    }

    @Override
    public void handleMessage(Intent intent) throws Exception {
        handleMessage(intent, NotificationManager.IMPORTANCE_LOW);
    }

    @Override
    public void handleMessage(Intent intent, int ImpNotifyLvl) throws Exception {
        // The given level is not forwarded: IMPORTANCE_LOW is passed on, and the full form only
        // logs the level.
        handleMessage(intent, NotificationManager.IMPORTANCE_LOW, null);
    }

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public void handleMessage(Intent intent, int ImpNotifyLvl, IncarApp incarApp) throws Exception {

        if (IncarApp.isNewOrderNeedToBeShown) {
            Log.d("DRIVERS", "handleMessage alarm - " + ImpNotifyLvl);
            long orderId;
            if (intent.hasExtra("remote_message")) {
                Bundle extras = intent.getBundleExtra("remote_message");
                // Long.valueOf throws NumberFormatException for a missing or non-numeric order_id,
                // which ends handleMessage before any request or notification.
                orderId = Long.valueOf(extras.getString("order_id"));
            } else {
                orderId = Long.valueOf(intent.getStringExtra("order_id"));
            }

            driverAssigment(orderId);

            if (context == null) context = getContext();

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Marks a pending new order in default shared preferences; apply() updates memory at
            // once and writes to disk asynchronously.
            editor.putString("new_order","NEW_ORDER");
            editor.apply();

            Intent mIntent = new Intent(context, ConfirmationActivity.class);
            // Blocking network call on the caller's thread; if it or parsing throws, no
            // notification or activity start follows, though the assignment request was already
            // sent.
            Order order = orderJsonParser.parse(apiConnector.getOrderDetails(orderId, preferences.getSsoToken()));

            Gson gson = new Gson();
            Log.d("order===", gson.toJson(order) );

            mIntent.putExtra("extra_order", order);

            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Clears only an untagged id-8 notification; the one posted below with tag 'NEW_ORDER'
            // replaces any earlier notification with that tag and id, including
            // TripTypeChangeHandler's.
            nm.cancel(8);

            createChannels();

            NotificationCompat.Builder notification =  new NotificationCompat.Builder(context, CHANNEL_ID);
            notification.setContentTitle("Oway Driver");
            notification.setContentText("Oway New Order"); // message for notification
            notification.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.newalert), 5);
            notification.setContentIntent(contentIntent);
            notification.setSmallIcon(R.mipmap.ic_launcher); // mipmap icon

            nm.notify("NEW_ORDER", 8, notification.build());

            Intent newOrderIntent = new Intent("com.CalreVik.driver.NEW_ORDER");
            context.sendBroadcast(newOrderIntent);

            LogsDatabase.getInstance(context, preferences).putMessage("NewOrderHandler", "new order " + order.getOrderId(), "");
            // Tracks are stopped and removed only when an IncarApp is supplied and
            // Track.isAnyTrackThere returns false; both shorter overloads pass null, so they never
            // reach this.
            if (incarApp != null && !Track.isAnyTrackThere(incarApp)) {
                Track.stopTrackingAll(incarApp);
                Track.removeAllTracks(incarApp);
            }

            // The PendingIntent made above has already captured mIntent, so this extra and these
            // flags reach only the direct start below; NEW_TASK lets startActivity work from a
            // context that is not an Activity.
            mIntent.putExtra("source", "GCM");
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);


            // wake up the screen
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "ConfirmationActivity");
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired; the lock is
            // released as soon as startActivity returns.
            wl.acquire();


            context.startActivity(mIntent);
            wl.release();

        }
    }
}
