/*
 * Receives Firebase Cloud Messaging tokens and push messages and acts as a RoboGuice context, so
 * injected message handlers can serve the pushes. onCreate requests the current token, moves the
 * service to the foreground, builds the injector, injects this service's members and fires the
 * create event. Tokens from getFCMToken and from onNewToken both go through checkFirstRun, which
 * writes IncarApp.FCM_TOKEN and shared preferences. onMessageReceived copies the data payload into
 * an Intent, reads its "action", and either passes the Intent to a GcmMessageHandler from the
 * provider or sends a broadcast. eventManager and gcmMessageHandlerProvider are only set in
 * onCreate, so every later callback depends on it having finished.
 */
package com.CalreVik.driver;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.CalreVik.driver.gcm.GcmMessageHandler;
import com.CalreVik.driver.gcm.GcmMessageHandlerProvider;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;

import java.util.HashMap;
import java.util.Map;

import roboguice.RoboGuice;
import roboguice.event.EventManager;
import roboguice.context.event.OnConfigurationChangedEvent;
import roboguice.context.event.OnCreateEvent;
import roboguice.context.event.OnDestroyEvent;
import roboguice.context.event.OnStartEvent;
import roboguice.util.RoboContext;

public class MyFcmServices extends FirebaseMessagingService implements RoboContext {

    private static final String TAG = "MyFirebaseMsgService";
    private GcmMessageHandlerProvider gcmMessageHandlerProvider;
    /**
     * Assigned in onCreate from the injector; onDestroy checks it for null, but
     * onConfigurationChanged and onStart use it directly.
     */
    private EventManager eventManager;
    /**
     * Per-context object store that RoboGuice reads through getScopedObjectMap; it starts empty
     * and is only handed out, never filled here.
     */
    private Map<Key<?>, Object> scopedObjectMap = new HashMap<Key<?>, Object>();

    /**
     * Saves the token into the "com.CalreVik.driver" preferences and, on a first run only, into
     * IncarApp.FCM_TOKEN. Example: with no "version_code" saved and a non-empty token, FCM_TOKEN
     * takes the token and both keys are written; on any later call the saved code is 55, the
     * branch is skipped, and "firebase_token" gets whatever FCM_TOKEN already holds.
     */
    private void checkFirstRun(String refreshedToken) {

        Log.d("Firebase","running checkFirstRun");
        Log.d("MyFirebaseMsgService","gcm refreshedToken=="+refreshedToken);
        final String PREFS_NAME = "com.CalreVik.driver";
        final String PREF_VERSION_CODE_KEY = "version_code";
        final int DOESNT_EXIST = -1;


        // Fixed value rather than read from the package, so once 55 is stored the first-run branch
        // cannot pass again while the preference exists.
        int currentVersionCode = 55;


        // Get saved version code
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // DOESNT_EXIST (-1) is returned when "version_code" has never been written, which is what
        // marks a first run.
        int savedVersionCode = prefs.getInt(PREF_VERSION_CODE_KEY, DOESNT_EXIST);

            // Since 55 never equals -1, this reduces to: nothing saved yet and the token non-empty
            // (TextUtils.isEmpty is true for null as well as for "").
            if (currentVersionCode != savedVersionCode && savedVersionCode==DOESNT_EXIST &&
                    !TextUtils.isEmpty(refreshedToken) && refreshedToken!=null) {
                IncarApp.FCM_TOKEN = refreshedToken;

                Log.d("GCM Firebase 1","refreshedToken "+refreshedToken+"\n");
                Log.d("GCM Firebase 1","IncarApp.FCM_TOKEN "+IncarApp.FCM_TOKEN+"\n");
            }

            // Runs whether or not the branch matched, and stores IncarApp.FCM_TOKEN rather than
            // the argument; the two edits are separate commits, each applied asynchronously.
            prefs.edit().putString("firebase_token", IncarApp.FCM_TOKEN).apply();
            prefs.edit().putInt(PREF_VERSION_CODE_KEY, currentVersionCode).apply();
    }

    /**
     * Asks Firebase for the instance ID without blocking; the listener runs after onCreate has
     * returned, and only a successful result reaches checkFirstRun.
     */
    public void getFCMToken(){
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // On failure the exception is only logged and nothing is stored, so the
                        // token waits for a later onNewToken call.
                        if (!task.isSuccessful()) {
                            Log.d("Login", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();


                        checkFirstRun(token);

                        Log.d("Login", "getInstanceId " + token);

                    }
                });
    }

    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return scopedObjectMap;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // Read before super.onConfigurationChanged so the fired event carries the old
        // configuration next to newConfig.
        final Configuration originalConfig = getResources().getConfiguration();
        super.onConfigurationChanged(newConfig);
        eventManager.fire(new OnConfigurationChangedEvent<>(this, originalConfig,newConfig));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The token request starts before the injector exists; its callback touches only the
        // preferences and IncarApp, not injected members.
        getFCMToken();
        // Android O and later use a notification built by AppUtils under id 2; older versions pass
        // an empty Notification under id 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(2, AppUtils.startMyOwnForeground(this));
        }else {
            startForeground(1, new Notification());
        }
        final Injector injector = RoboGuice.getInjector( this );
        // The EventManager must come from this service's injector before any event can be fired.
        eventManager = injector.getInstance(EventManager.class);

        // Calls the @Inject setter, which is what sets gcmMessageHandlerProvider for
        // onMessageReceived.
        injector.injectMembers(this);
        // A service has no saved state, so the create event carries a null Bundle.
        eventManager.fire(new OnCreateEvent<>(this, null));

    }

    @Override
    public void onDestroy() {
        // The nested finally blocks make sure the injector is destroyed and super.onDestroy runs
        // even if a destroy listener throws; the null check covers an onCreate that failed before
        // eventManager was assigned.
        try {
            if( eventManager != null )
                eventManager.fire(new OnDestroyEvent<>(this));
        } finally {
            try {
                RoboGuice.destroyInjector(this);
            } finally {
                super.onDestroy();
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }


        // Each data entry becomes a String extra in a Bundle, and that Bundle is stored under
        // "remote_message"; the handlers read the payload from this key.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        intent.putExtra("remote_message", bundle);

        // Read back from the Intent so "action" comes from the same bundle the handlers will see.
        Bundle bundle2 = intent.getBundleExtra("remote_message");
        String action = bundle2.getString("action");
        if(action == null){
            return;
        }

        Log.d(TAG, "action: " + action);

        if(action.endsWith("NEW_ORDER") && action.contains("com.CalreVik.driver")){
            // The provider chooses the handler from the Intent; for a new order the alarm setting
            // "alarm_indicator" from the default preferences is passed, falling back to 2 when it
            // is unset.
            GcmMessageHandler handler = gcmMessageHandlerProvider.getHandlerForIntent(intent);
            if(handler!=null){
                try {
                    handler.handleMessage(intent, PreferenceManager.getDefaultSharedPreferences(getBaseContext().getApplicationContext()).getInt(
                            "alarm_indicator", 2), (IncarApp) getApplication());
                } catch (Exception e) {
                    // Handler exceptions are logged under GCMIntentService's class name and not
                    // rethrown, so one bad message does not stop the service.
                    Log.e(GCMIntentService.class.getName(), "Error during handling message", e);
                }
            }else{
                // Only this branch logs a missing handler; the other handler branches skip it
                // silently.
                Log.e(GCMIntentService.class.getName(), "Unknown message type just came: " + action);
            }
        }else if(action.endsWith("GENERIC_MESSAGE") && action.contains("com.CalreVik.driver")){
            GcmMessageHandler handler = gcmMessageHandlerProvider.getHandlerForIntent(intent);
            if(handler!=null){
                try {
                    handler.handleMessage(intent);
                } catch (Exception e) {
                    Log.e(GCMIntentService.class.getName(), "Error during handling message", e);
                }
            }
        }else if(action.endsWith("CHAT") && action.contains("com.CalreVik.driver")){
            GcmMessageHandler handler = gcmMessageHandlerProvider.getHandlerForIntent(intent);
            if(handler!=null){
                try {
                    handler.handleMessage(intent);
                } catch (Exception e) {
                    Log.e(GCMIntentService.class.getName(), "Error during handling message", e);
                }
            }
        }else if(action.endsWith("ACCEPTED") && action.contains("com.CalreVik.driver")){
            // Sent with no extras; receivers only learn that the order was taken.
            sendBroadcast(new Intent("order_accepted_by_someone_else"));
        }else if(action.endsWith("ELAPSE") && action.contains("com.CalreVik.driver")){
            sendBroadcast(new Intent("com.CalreVik.driver.ELAPSE"));
        }else if(action.endsWith("UPDATE_ORDER_METERED") && action.contains("com.CalreVik.driver")){

            Log.d("MyFirebaseMsgService","change trip type == fixed to meter");
            // "order_id" arrives as a String and is parsed to a long; a missing or non-numeric
            // value makes Long.valueOf throw NumberFormatException, which is not caught in this
            // branch.
            long orderId;
            if(intent.hasExtra("remote_message")){
                Bundle extra = intent.getBundleExtra("remote_message");
                orderId = Long.valueOf(extra.getString("order_id"));
            }else{
                orderId = Long.valueOf(intent.getStringExtra("order_id"));
            }

            // Re-broadcast under the same action name, with order_id now a long extra.
            Intent cancelOrderIntent = new Intent("com.CalreVik.driver.UPDATE_ORDER_METERED");
            cancelOrderIntent.putExtra("order_id", orderId);
            sendBroadcast(cancelOrderIntent);
        }else if(action.endsWith("CANCELED") && action.contains("com.CalreVik.driver")){
            GcmMessageHandler handler = gcmMessageHandlerProvider.getHandlerForIntent(intent);
            if(handler!=null){
                try {
                    // Cancel, availability, destination-update and logout messages pass a fixed
                    // alarm value of 2 instead of reading "alarm_indicator".
                    handler.handleMessage(intent, 2, (IncarApp) getApplication());
                } catch (Exception e) {
                    Log.e(GCMIntentService.class.getName(), "Error during handling message", e);
                }
            }
        }else if(action.endsWith("com.CalreVik.driver.AVAILABILITY") && action.contains("com.CalreVik.driver")){
            GcmMessageHandler handler = gcmMessageHandlerProvider.getHandlerForIntent(intent);
            if(handler!=null){
                try {
                    handler.handleMessage(intent, 2, (IncarApp) getApplication());
                } catch (Exception e) {
                    Log.e(GCMIntentService.class.getName(), "Error during handling message", e);
                }
            }
        }else if(action.endsWith("com.CalreVik.driver.DESTINATION_UPDATE") && action.contains("com.CalreVik.driver")){
            GcmMessageHandler handler = gcmMessageHandlerProvider.getHandlerForIntent(intent);
            if(handler!=null){
                try {
                    handler.handleMessage(intent, 2, (IncarApp) getApplication());
                } catch (Exception e) {
                    Log.e(GCMIntentService.class.getName(), "Error during handling message", e);
                }
            }
        }else if(action.endsWith("com.CalreVik.driver.LOGOUT") && action.contains("com.CalreVik.driver")){
            GcmMessageHandler handler = gcmMessageHandlerProvider.getHandlerForIntent(intent);
            if(handler!=null){
                try {
                    handler.handleMessage(intent, 2, (IncarApp) getApplication());
                } catch (Exception e) {
                    Log.e(GCMIntentService.class.getName(), "Error during handling message", e);
                }
            }
        }else if(action.endsWith("PUSH_ACTIVITIES") && action.contains("com.CalreVik.driver")){
            GcmMessageHandler handler = gcmMessageHandlerProvider.getHandlerForIntent(intent);
            if(handler!=null){
                try {
                    handler.handleMessage(intent);
                } catch (Exception e) {
                    Log.e(GCMIntentService.class.getName(), "Error during handling message", e);
                }
            }
        }else if(action.endsWith("DELETE_ACTIVITIES") && action.contains("com.CalreVik.driver")){
            GcmMessageHandler handler = gcmMessageHandlerProvider.getHandlerForIntent(intent);
            if(handler!=null){
                try {
                    handler.handleMessage(intent);
                } catch (Exception e) {
                    Log.e(GCMIntentService.class.getName(), "Error during handling message", e);
                }
            }
        }else if(action.endsWith("com.CalreVik.driver.ORDER_UPDATE") && action.contains("com.CalreVik.driver")){


            // Parsed the same way as in the metered branch, so the same NumberFormatException
            // applies.
            long orderId;
            if(intent.hasExtra("remote_message")){
                Bundle extra = intent.getBundleExtra("remote_message");
                orderId = Long.valueOf(extra.getString("order_id"));
            }else{
                orderId = Long.valueOf(intent.getStringExtra("order_id"));
            }

            // Rebroadcast under the same action, carrying order_id as a long.
            Intent cancelOrderIntent = new Intent("com.CalreVik.driver.ORDER_UPDATE");
            cancelOrderIntent.putExtra("order_id", orderId);
            sendBroadcast(cancelOrderIntent);
        }
    }


    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // A refreshed token always replaces IncarApp.FCM_TOKEN, and checkFirstRun then saves it.
        IncarApp.FCM_TOKEN = s;
        checkFirstRun(s);
    }

    @Override
    public void onStart( final Intent intent, final int startId ) {
        super.onStart(intent, startId);
        // Relies on eventManager having been set in onCreate.
        eventManager.fire(new OnStartEvent<>(this));
    }

    /**
     * Called by injector.injectMembers(this) in onCreate, not by the app's own code.
     */
    @Inject
    public void setGcmMessageHandlerProvider(GcmMessageHandlerProvider gcmMessageHandlerProvider) {
        this.gcmMessageHandlerProvider = gcmMessageHandlerProvider;
    }

}
