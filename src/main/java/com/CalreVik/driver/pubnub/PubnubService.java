/*
 * Runs as a foreground service that holds a partial wake lock, subscribes a Pubnub client to the
 * driver's channel from LoginPreferences, and turns each incoming JSON message into an Intent.
 * handleMessage routes that Intent by the suffix of its action field, either to broadcasts or to a
 * GcmMessageHandler chosen by GcmMessageHandlerProvider. A connectivity receiver resubscribes on
 * every network change and, when the device is online, sends any finished order stored in
 * OrdersDatabase to the orders API in encrypted form. The Pubnub callbacks write the isConnected
 * flag, and that receiver reads it.
 */
package com.CalreVik.driver.pubnub;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.CalreVik.driver.AppUtils;
import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.api2.Api;
import com.CalreVik.driver.api2.ApiConstants;
import com.CalreVik.driver.async.NetworkSubscriber;
import com.CalreVik.driver.database.LogsDatabase;
import com.CalreVik.driver.database.OrdersDatabase;
import com.CalreVik.driver.entity.OrderFinish;
import com.CalreVik.driver.entity.OrderFinishEncode;
import com.CalreVik.driver.gcm.GcmMessageHandler;
import com.CalreVik.driver.gcm.GcmMessageHandlerProvider;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.CalreVik.driver.receivers.OfflineTimeReceiver;
import com.CalreVik.driver.utils.EncryptorUtils;
import com.CalreVik.driver.utils.ObservableUtils;
import com.google.gson.Gson;
import com.google.inject.Inject;
import com.pubnub.api.PubnubException;
import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubError;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.receiver.RoboBroadcastReceiver;
import roboguice.service.RoboService;

import rx.functions.Action0;

public class PubnubService extends RoboService {

    private final static String TAG = PubnubService.class.getSimpleName();
    private Pubnub pubnub;
    private final String AUTH_KEY = "YOUR_PUBNUB_AUTH_KEY";
    private GcmMessageHandlerProvider gcmMessageHandlerProvider;
    private NetworkChangeReceiver networkChangeReceiver;
    private OfflineTimeReceiver offlineTimeReceiver;
    /**
     * Set by the Pubnub callbacks; when it is false, a network change also forces
     * disconnectAndResubscribe.
     */
    private boolean isConnected;
    @Inject
    private Api api;
    @Inject
    private LoginPreferences loginPreferences;
    /**
     * Acquired in onCreate and released in onDestroy, keeping the CPU awake for as long as the
     * service lives.
     */
    private PowerManager.WakeLock wakeLock;
    private Thread readthread;
    /**
     * Created together with the service object, which Android builds on the main thread, so work
     * posted to it runs on that thread.
     */
    private Handler mHandler = new Handler();


    private static final int SUBSCRIBE_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(20);
    private static final int INTERVAL_BETWEEN_ATTEMPTS = (int) TimeUnit.SECONDS.toMillis(5);


    /**
     * Copies each top-level key into a String extra through getString, so numeric or nested values
     * arrive as text and receivers must parse them.
     */
    private Intent convertJSONtoIntent(JSONObject msg) throws JSONException {
        Intent intent = new Intent();
        Iterator<String> keys = msg.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            intent.putExtra(key, msg.getString(key));
        }

        return intent;
    }

    private Callback getPubnubCallback() {
        // A fresh callback is built on each call, and subscribeToService passes a new one every
        // time it runs; each event is also written to LogsDatabase.
        return new Callback() {
            @Override
            public void connectCallback(String channel, Object message) {
                Log.d(TAG, "connected on ch:" + channel);
                isConnected = true;

                LogsDatabase.getInstance(getBaseContext().getApplicationContext(), loginPreferences).
                        putMessage("PubnubService", "connected on ch. " + channel, "");


            }

            @Override
            public void disconnectCallback(String channel, Object message) {
                Log.e(TAG, "DISCONNECT on ch:" + channel + " : " + message.getClass() + " : " + message.toString());
                isConnected = false;

                LogsDatabase.getInstance(getBaseContext().getApplicationContext(), loginPreferences).
                        putMessage("PubnubService", "disconnected on ch. " + channel, "");
            }

            @Override
            public void errorCallback(String channel, PubnubError error) {
                Log.e(TAG, "ERROR on ch. " + channel + " : " + error.toString());
                LogsDatabase.getInstance(getBaseContext().getApplicationContext(), loginPreferences).
                        putMessage("PubnubService", "error on ch. " + channel + " - " + error.toString(), "");
                isConnected = false;
                // Codes 100 and 106 trigger a full disconnect and resubscribe; any other error is
                // only logged, and isConnected stays false until a later connect or reconnect
                // callback.
                switch (error.errorCode) {
                    case 100:
                    case 106:
                        pubnub.disconnectAndResubscribe();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void reconnectCallback(String channel, Object message) {
                Log.i(TAG, "RECONNECT on ch:" + channel + " : "
                        + message.getClass() + " : " + message.toString());

                isConnected = true;

                LogsDatabase.getInstance(getBaseContext().getApplicationContext(), loginPreferences).
                        putMessage("PubnubService", "reconnected on ch. " + channel, "");
            }

            @Override
            public void successCallback(String channel, Object message) {
                Log.d(TAG, "msg on ch: " + channel + " : " + message.getClass() + " : " + message.toString());
                LogsDatabase.getInstance(getBaseContext().getApplicationContext(), loginPreferences).
                        putMessage("PubnubService", "pubnub msg on ch. " + channel, message.toString());
                // The message text must parse as a JSON object; text that does not is logged and
                // dropped.
                try {
                    handleMessage(new JSONObject(message.toString()));
                } catch (JSONException e) {
                    Log.d(TAG, "handleMessage exception " + e.getMessage());
                }
            }
        };
    }

    /**
     * Routes on how the action string ends, testing suffixes in a fixed order so that the first
     * match wins. Example: "com.CalreVik.driver.NEW_ORDER" fails the ACCEPTED, REASSIGN_ORDER and
     * ELAPSE tests and lands in the NEW_ORDER branch.
     */
    private void handleMessage(JSONObject message) throws JSONException {
        Intent intent = convertJSONtoIntent(message);
        String action = intent.getStringExtra("action");
        Log.e(TAG, "Message Handler: " + action);

        // An accepted order needs no handler; a plain broadcast tells listeners that the order was
        // taken elsewhere.
        if (action.endsWith("ACCEPTED")){
            sendBroadcast(new Intent("order_accepted_by_someone_else"));
        }else {


            // Reassignment is passed to runa, which posts the work to the main thread; any
            // exception from runa is logged and the message is then dropped.
            if (action.endsWith("REASSIGN_ORDER")) {
                try {

                    Log.d(TAG, "runa");
                    runa(action);

                } catch (Exception e) {
                    Log.d(TAG, "runa exception " + e.getMessage());

                }
            } else {
                if (action.endsWith("ELAPSE")) {
                    Intent mIntent = new Intent("com.CalreVik.driver.ELAPSE");
                    sendBroadcast(mIntent);

                } else {
                    if (action.endsWith("NEW_ORDER")) {

                        // The provider picks a handler from the Intent; in this branch a null
                        // handler is logged as an unknown type, while the later branches drop it
                        // without logging.
                        GcmMessageHandler gcmMessageHandler = gcmMessageHandlerProvider.getHandlerForIntent(intent);
                        if (gcmMessageHandler != null) {
                            try {
                                // Only new orders use the alarm type saved in the default
                                // preferences, which falls back to 2; the other handler calls
                                // below pass 2 directly.
                                int alarmType = PreferenceManager.getDefaultSharedPreferences(getBaseContext().getApplicationContext())
                                        .getInt("alarm_indicator", 2);
                                gcmMessageHandler.handleMessage(intent, alarmType, (IncarApp) getApplication());

                                Log.d("newjob_notification", "newjob_notification");

                            } catch (Exception e) {
                                // Handler exceptions are caught for each message, so one failure
                                // never reaches the Pubnub callback.
                                Log.e("reali_pbnbs", "Error during handling message", e);
                            }
                        } else {
                            Log.e(TAG, "Unknown message type just came: " + intent.getStringExtra("action"));
                        }
                    } else {
                        if (action.endsWith("CANCELED")) {
                            GcmMessageHandler gcmMessageHandler = gcmMessageHandlerProvider.getHandlerForIntent(intent);

                            if (gcmMessageHandler != null) {
                                try {
                                    gcmMessageHandler.handleMessage(intent, 2, (IncarApp) getApplication());
                                } catch (Exception e) {
                                    Log.e(TAG, "Error during handling message", e);
                                }
                            }
                        } else {
                            if (action.endsWith("com.CalreVik.driver.AVAILABILITY")) {
                                GcmMessageHandler gcmMessageHandler = gcmMessageHandlerProvider.getHandlerForIntent(intent);

                                if (gcmMessageHandler != null) {
                                    try {
                                        gcmMessageHandler.handleMessage(intent, 2, (IncarApp) getApplication());
                                    } catch (Exception e) {
                                        Log.e(TAG, "Error during handling message", e);
                                    }
                                }
                            } else {
                                if (action.endsWith("com.CalreVik.driver.DESTINATION_UPDATE")) {
                                    GcmMessageHandler gcmMessageHandler = gcmMessageHandlerProvider.getHandlerForIntent(intent);

                                    if (gcmMessageHandler != null) {
                                        try {
                                            gcmMessageHandler.handleMessage(intent, 2, (IncarApp) getApplication());
                                        } catch (Exception e) {
                                            Log.e(TAG, "Error during handling message", e);
                                        }
                                    }
                                } else {
                                    if (action.endsWith("com.CalreVik.driver.LOGOUT")) {
                                        GcmMessageHandler gcmMessageHandler = gcmMessageHandlerProvider.getHandlerForIntent(intent);

                                        if (gcmMessageHandler != null) {
                                            try {
                                                gcmMessageHandler.handleMessage(intent, 2, (IncarApp) getApplication());
                                            } catch (Exception e) {
                                                Log.e(TAG, "Error during handling message", e);
                                            }
                                        }
                                    } else {
                                        if (action.endsWith("GENERIC_MESSAGE")) {
                                            GcmMessageHandler gcmMessageHandler = gcmMessageHandlerProvider.getHandlerForIntent(intent);

                                            if (gcmMessageHandler != null) {
                                                try {
                                                    // These message kinds use the single-argument
                                                    // handleMessage, which takes no alarm type and no
                                                    // application.
                                                    gcmMessageHandler.handleMessage(intent);
                                                } catch (Exception e) {
                                                    Log.e(TAG, "Error during handling message", e);
                                                }
                                            }
                                        } else {
                                            if (action.endsWith("PUSH_ACTIVITIES")) {
                                                GcmMessageHandler gcmMessageHandler = gcmMessageHandlerProvider.getHandlerForIntent(intent);

                                                if (gcmMessageHandler != null) {
                                                    try {
                                                        gcmMessageHandler.handleMessage(intent);
                                                    } catch (Exception e) {
                                                        Log.e(TAG, "Error during handling message", e);
                                                    }
                                                }
                                            } else {
                                                if (action.endsWith("DELETE_ACTIVITIES")) {
                                                    GcmMessageHandler gcmMessageHandler = gcmMessageHandlerProvider.getHandlerForIntent(intent);
                                                    if (gcmMessageHandler != null) {
                                                        try {
                                                            gcmMessageHandler.handleMessage(intent);
                                                        } catch (Exception e) {
                                                            Log.e(TAG, "Error during handling message", e);
                                                        }
                                                    }
                                                } else {
                                                    if (action.endsWith("com.CalreVik.driver.DESTINATION_UPDATE")) {
                                                        GcmMessageHandler gcmMessageHandler = gcmMessageHandlerProvider.getHandlerForIntent(intent);
                                                        if (gcmMessageHandler != null) {
                                                            try {
                                                                gcmMessageHandler.handleMessage(intent);
                                                            } catch (Throwable throwable) {
                                                                Log.e(TAG, "Error during handling message", throwable);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }


                }
            }
        }

    }

    /**
     * Registered for connectivity changes in onCreate; each broadcast subscribes again and, if the
     * callbacks last reported a disconnect, also forces a disconnect and resubscribe.
     */
    private class NetworkChangeReceiver extends RoboBroadcastReceiver {

        @Override
        protected void handleReceive(Context context, Intent intent) {
            Log.i(TAG, "network change");
            subscribeToService();
            if (!isConnected) {
                pubnub.disconnectAndResubscribe();
            }

            // When online, a finished order saved locally is sent again; an order id of 0 is
            // treated as no pending order.
            if (isOnline(context)){
                OrdersDatabase dbClass = OrdersDatabase.getInstance(context);
                OrderFinish order = dbClass.getOrderFinishData();
                if (order != null){
                    if (order.getOrderId() != 0) {
                        pushData(order, context);
                    }
                }
            }
        }
    }

    /**
     * Serialises the order to JSON, encrypts it with a key built from the SSO token and the order
     * id, and posts it to the orders finish endpoint. On success the local copy is deleted; on
     * failure an OfflineTimeReceiver is registered for minute ticks.
     */
    private void pushData(OrderFinish data, Context context){
        Gson jsonEncoder = new Gson();

        String encoded = jsonEncoder.toJson(data);
        String sso = loginPreferences.getSsoToken();
        String orderId = String.valueOf(data.getOrderId());
        // Key material is derived from the SSO token and the order id
        String key = EncryptorUtils.md5(sso+orderId);

        String enc = "";
        try {
            // The arguments are the md5 of the order id, the derived key, the JSON text and the
            // md5 of the SSO token; if encryption throws, enc stays empty and that empty string is
            // what gets sent.
            enc = EncryptorUtils.encrypt(EncryptorUtils.md5(orderId), key, encoded, EncryptorUtils.md5(sso));
        } catch (Exception e) {
            e.printStackTrace();
        }

        OrderFinishEncode orderFinishEncode = new OrderFinishEncode();
        orderFinishEncode.setEncBooking(enc);
        api.getOrdersApi()
                .finish(data.getOrderId(), orderFinishEncode)
                .compose(ObservableUtils.<OrderFinish.Response>applyComputeSchedulers())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                    }
                }).doAfterTerminate(new Action0() {
            @Override
            public void call() {
            }
        }).subscribe(new NetworkSubscriber<OrderFinish.Response>(context) {
            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                Log.e("OFFLINE API", throwable.getMessage(), throwable);

                // ACTION_TIME_TICK is sent once a minute, and only to receivers registered in
                // code, so the receiver is registered here rather than in the manifest.
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_TIME_TICK);
                // Unregistering first keeps at most one OfflineTimeReceiver registered across
                // repeated failures.
                unregisterOfflineTimeReceiver();
                offlineTimeReceiver = new OfflineTimeReceiver();
                PubnubService.this.registerReceiver(offlineTimeReceiver ,intentFilter);

            }

            @Override
            public void onNext(OrderFinish.Response response) {

                // A successful response means the server has the order, so the stored copy is
                // dropped and the next network change finds nothing to send.
                OrdersDatabase dbClass = OrdersDatabase.getInstance(context);
                        dbClass.dropOrderFinishDB(context);

            }
        });
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // From Android O the notification built by AppUtils is shown with id 2; older versions get
        // id 1 with an empty Notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(2, AppUtils.startMyOwnForeground(this));
        } else
            startForeground(1, new Notification());

        Log.e(TAG, "pbnb onCreate");
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen may turn off.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        if (wakeLock != null) {
            wakeLock.acquire();
        }
        // The boolean argument is true only when no custom origin is configured.
        pubnub = new Pubnub("YOUR_PUBNUB_PUBLISH_KEY", "YOUR_PUBNUB_SUBSCRIBE_KEY", ApiConstants.PUBNUB_ORIGIN == null);
        if (ApiConstants.PUBNUB_ORIGIN != null) {
            pubnub.setCacheBusting(false);
            // A custom origin is split at its last dot; for example, "x.y.z" gives origin "x.y"
            // and domain "z".
            pubnub.setOrigin(ApiConstants.PUBNUB_ORIGIN.substring(0, ApiConstants.PUBNUB_ORIGIN.lastIndexOf('.')));
            pubnub.setDomain(ApiConstants.PUBNUB_ORIGIN.substring(ApiConstants.PUBNUB_ORIGIN.lastIndexOf('.') + 1));
        }
        pubnub.setAuthKey(AUTH_KEY);
        // Registered after the client is built, because the receiver calls into pubnub.
        registerNetworkChangeReceiver();

    }

    private void registerNetworkChangeReceiver() {
        networkChangeReceiver = new NetworkChangeReceiver();
        registerReceiver(networkChangeReceiver, new IntentFilter(
                "android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pubnub.shutdown();
        // The lock is released only while it is still held, and the field is nulled afterwards.
        if(wakeLock!=null && wakeLock.isHeld())
        {
            wakeLock.release();
            wakeLock = null;
        }
        unregisterNetworkChangeReceiver();
        unregisterOfflineTimeReceiver();
        Log.e(TAG,"pbnb ondestroy");
    }

    /**
     * Does nothing when no receiver is registered and nulls the field afterwards, so it can be
     * called repeatedly, both from onError and from onDestroy.
     */
    private void unregisterOfflineTimeReceiver() {
        if (offlineTimeReceiver != null) {
            try {
                unregisterReceiver(offlineTimeReceiver);
            } catch (Exception e) {
                Log.e(TAG, "unregister offline time receiver failed", e);
            }
            offlineTimeReceiver = null;
        }
    }

    private void unregisterNetworkChangeReceiver() {
        try {
            // unregisterReceiver throws if the receiver is not registered; the exception is logged
            // so that onDestroy can carry on.
            unregisterReceiver(networkChangeReceiver);
        } catch (Exception e) {
            Log.e(TAG, "unregister network change receiver failed", e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand");
        // Every start command subscribes again; START_STICKY asks the system to recreate the
        // service after it has been killed.
        subscribeToService();
        return START_STICKY;
    }

    private void subscribeToService() {
        try {
            // The channel is read from LoginPreferences on each call, so a channel saved by
            // setAccount is used at the next subscribe; an empty string is used when none is
            // stored.
            pubnub.subscribe(loginPreferences.getPubnubChannel(), getPubnubCallback());
        } catch (PubnubException e) {
            e.printStackTrace();
        }
    }

    @Inject
    public void setGcmMessageHandlerProvider(GcmMessageHandlerProvider gcmMessageHandlerProvider) {
        this.gcmMessageHandlerProvider = gcmMessageHandlerProvider;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    public void runa(final String action) throws Exception {

        // Posts the work to mHandler so that show runs on the thread that created the handler,
        // which is the main thread.
        mHandler.post(new Runnable() {
        @Override public void run() {
            Log.d(TAG, "show dialog");
            show(action);
        }
    });
}


    protected boolean isOnline(Context pContext) {
        ConnectivityManager cm =
                (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Online means an active network exists and reports that it is connected; with no active
        // network the result is false.
        return netInfo != null && netInfo.isConnected();
    }

    private void show(final String action){

        Intent intent = new Intent();
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers in stopped apps, and
        // the original action travels in the intent_action extra.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setAction("com.CalreVik.driver");
        intent.putExtra("intent_action", action);

        sendBroadcast(intent);


    }


}
