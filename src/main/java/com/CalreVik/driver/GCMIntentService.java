/*
 * Receives push messages as background work, records each message's extras in the logs database,
 * and routes the message by its "action" extra either to a broadcast or to a handler chosen by
 * GcmMessageHandlerProvider. Callers hand an Intent to enqueueWork, and JobIntentService then
 * calls onHandleWork on a worker thread, which forwards it to onHandleIntent. onCreate puts the
 * service in the foreground and then runs RoboGuice injection, which fills the injected fields and
 * sets the handler provider through its setter. Lifecycle callbacks fire the matching RoboGuice
 * events through the shared eventManager, and onDestroy tears the injector down. When injection
 * left them null, onHandleIntent falls back to a plain provider and uses the service itself as its
 * context.
 */
package com.CalreVik.driver;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.CalreVik.driver.api.ApiConnector;
import com.CalreVik.driver.database.LogsDatabase;
import com.CalreVik.driver.entity.json.OrderJsonParser;
import com.CalreVik.driver.gcm.GcmMessageHandler;
import com.CalreVik.driver.gcm.GcmMessageHandlerProvider;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.RoboGuice;
import roboguice.event.EventManager;
import roboguice.context.event.OnConfigurationChangedEvent;
import roboguice.context.event.OnCreateEvent;
import roboguice.context.event.OnDestroyEvent;
import roboguice.context.event.OnStartEvent;
import roboguice.util.RoboContext;

/**
 * GCM fires this service in background when message just came
 */
public class GCMIntentService extends JobIntentService implements RoboContext {
    /**
     * Injected context used for the log database and for broadcasts; onHandleIntent replaces a
     * null value with the service itself.
     */
    @Inject
    Context context;

    /**
     * JobIntentService expects one fixed job ID per service class, so every enqueueWork call for
     * this service passes this value.
     */
    static final int SERVICE_JOB_ID = 52;
    @Inject
    private OrderJsonParser orderJsonParser;
    @Inject
    private LoginPreferences loginPreferences;
    @Inject
    private ApiConnector apiConnector;
    /**
     * Set in onCreate from the injector; it stays null if onCreate never reached that assignment,
     * which is why onDestroy checks it before firing.
     */
    private EventManager eventManager;
    private String TAG = "GCMIntentService GCM";

    //GCMMessageHandlerProvider field
    private GcmMessageHandlerProvider gcmMessageHandlerProvider;

    /**
     * Backing store for RoboContext scoped objects; getScopedObjectMap hands out this same map,
     * not a copy.
     */
    private Map<Key<?>, Object> scopedObjectMap = new HashMap<>();

    /**
     * Throws IllegalStateException unless the app declares "<package>.permission.C2D_MESSAGE",
     * e.g. "com.CalreVik.driver.permission.C2D_MESSAGE" for package "com.CalreVik.driver".
     */
    public static void checkManifest(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        String permissionName = packageName + ".permission.C2D_MESSAGE";

        try {
            // The returned info is discarded; the call is made only for the NameNotFoundException
            // it throws when the permission is not declared.
            pm.getPermissionInfo(permissionName, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permissionName);
        }
    }

    public Map<Key<?>, Object> getScopedObjectMap() {
        return this.scopedObjectMap;
    }

    /**
     * All work goes through JobIntentService's enqueueWork under SERVICE_JOB_ID and ends up in onHandleWork.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, GCMIntentService.class, SERVICE_JOB_ID, work);
    }

    /**
     * The current configuration is read before super runs, so the fired event carries both the old
     * and the new configuration.
     */
    public void onConfigurationChanged(Configuration newConfig) { Configuration originalConfig = this.getResources().getConfiguration();
        super.onConfigurationChanged(newConfig);
        this.eventManager.fire(new OnConfigurationChangedEvent<>(this, originalConfig, newConfig));
    }

    public void onCreate() {
        super.onCreate();

        // Before O a blank Notification with id 1 is used; from O on, the notification built by
        // AppUtils.startMyOwnForeground is used with id 2, and startForeground is called before
        // any injection work.
        int id = 1;
        Notification notification = new Notification();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = AppUtils.startMyOwnForeground(this);
            id = 2;
        }
        startForeground(id, notification);

        // The event manager is taken from the injector first, then injectMembers fills the @Inject
        // fields and calls setGcmMessageHandlerProvider; OnCreateEvent is fired last, so listeners
        // see a fully injected service.
        Injector injector = RoboGuice.getInjector(this);
        this.eventManager = injector.getInstance(EventManager.class);
        injector.injectMembers(this);
        this.eventManager.fire(new OnCreateEvent<>(this, null));
    }

    public void onDestroy() {
        // The nested finally blocks ensure the injector is destroyed even if a destroy listener
        // throws, and super.onDestroy runs even if destroying the injector throws.
        try {
            if(this.eventManager != null) {
                this.eventManager.fire(new OnDestroyEvent<>(this));
            }
        } finally {
            try {
                RoboGuice.destroyInjector(this);
            } finally {
                super.onDestroy();
            }

        }

    }

    /**
     * Runs once for each enqueued Intent via onHandleWork; an Intent without an "action" extra is
     * only logged and then ignored.
     */
    public void onHandleIntent(Intent intent) {
        //fall back to a plain provider if injection has not set one
        if (gcmMessageHandlerProvider == null) {
            gcmMessageHandlerProvider = new GcmMessageHandlerProvider();
        }
        //initialising context
        if (context == null)  {
            context = this;
        }

        //Log data from gcm into db
        if (intent.getExtras() != null) {
            JSONObject jo = new JSONObject();
            for (String key: intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                try {
                    jo.put(key, value.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, String.format("%s %s (%s)", key,value.toString(), value.getClass().getName()));
            }
            LogsDatabase.getInstance(context, loginPreferences).putMessage("GCMIntentService", "GCM msg", jo.toString());
        }

        // Dispatch on the action field of the message
        String action = intent.getStringExtra("action");
        // Branches are tried in order and the first matching suffix wins. Every branch also
        // requires the action to contain "com.CalreVik.driver".
        if (action != null) {
            // ACCEPTED and ELAPSE only send a broadcast with a fixed action; no handler is looked
            // up for them.
            if (action.endsWith("ACCEPTED")&& action.contains("com.CalreVik.driver")) {
                Intent intent1 = new Intent("order_accepted_by_someone_else");
                context.sendBroadcast(intent1);
            }
            //elapse
            else if (action.endsWith("ELAPSE")&& action.contains("com.CalreVik.driver")) {
                Intent intent1 = new Intent("com.CalreVik.driver.ELAPSE");
                context.sendBroadcast(intent1);
            }

            else if (action.endsWith("NEW_ORDER")&& action.contains("com.CalreVik.driver")) {
                // NEW_ORDER passes the "alarm_indicator" value from default shared preferences, 2
                // when unset, as the second argument, while the later two-argument branches always
                // pass 2; only this branch logs when no handler is found, and the others skip
                // silently.
                GcmMessageHandler gcmMessageHandler = gcmMessageHandlerProvider.getHandlerForIntent(intent);
                //if message handler not null->
                if (gcmMessageHandler != null) {
                    try {
                        //We call handle message method with intent
                        gcmMessageHandler.handleMessage(intent, PreferenceManager.getDefaultSharedPreferences(getBaseContext().getApplicationContext()).getInt("alarm_indicator", 2), (IncarApp) getApplication());
                    } catch (Exception e) {
                        Log.e(GCMIntentService.class.getName(), "Error during handling message", e);
                    }
                } else {
                    Log.e(GCMIntentService.class.getName(), "Unknown message type just came: " + intent.getStringExtra("action"));
                }
            }
            else if (action.endsWith("CANCELED")&& action.contains("com.CalreVik.driver")) {
                GcmMessageHandler gcmMessageHandler = gcmMessageHandlerProvider.getHandlerForIntent(intent);
                //if message handler not null->
                if (gcmMessageHandler != null) {
                    // Handler exceptions are caught and logged here and in every other handler
                    // branch, so one failing message ends only its own handling and does not
                    // propagate out of onHandleIntent.
                    try {
                        //We call handle message method with intent
                        gcmMessageHandler.handleMessage(intent, 2, (IncarApp) getApplication());
                    } catch (Exception e) {
                        Log.e(GCMIntentService.class.getName(), "Error during handling message", e);
                    }
                }
            }
            else if (action.endsWith("com.CalreVik.driver.AVAILABILITY")&& action.contains("com.CalreVik.driver")) {
                GcmMessageHandler gcmMessageHandler = gcmMessageHandlerProvider.getHandlerForIntent(intent);
                //if message handler not null->
                if (gcmMessageHandler != null) {
                    try {
                        //We call handle message method with intent
                        gcmMessageHandler.handleMessage(intent, 2, (IncarApp) getApplication());
                    } catch (Exception e) {
                        Log.e(GCMIntentService.class.getName(), "Error during handling message", e);
                    }
                }
            }
            else if (action.endsWith("com.CalreVik.driver.DESTINATION_UPDATE")&& action.contains("com.CalreVik.driver")) {
                GcmMessageHandler gcmMessageHandler = gcmMessageHandlerProvider.getHandlerForIntent(intent);
                //if message handler not null->
                if (gcmMessageHandler != null) {
                    try {
                        //We call handle message method with intent
                        gcmMessageHandler.handleMessage(intent, 2, (IncarApp) getApplication());
                    } catch (Exception e) {
                        Log.e(GCMIntentService.class.getName(), "Error during handling message", e);
                    }
                }
            }
            else if (action.endsWith("com.CalreVik.driver.LOGOUT") && action.contains("com.CalreVik.driver")) {
                GcmMessageHandler gcmMessageHandler = gcmMessageHandlerProvider.getHandlerForIntent(intent);
                //if message handler not null->
                if (gcmMessageHandler != null) {
                    try {
                        //We call handle message method with intent
                        gcmMessageHandler.handleMessage(intent, 2, (IncarApp) getApplication());
                    } catch (Exception e) {
                        Log.e(GCMIntentService.class.getName(), "Error during handling message", e);
                    }
                }
            }
            else if (action.endsWith("GENERIC_MESSAGE")&& action.contains("com.CalreVik.driver")) {
                // GENERIC_MESSAGE, PUSH_ACTIVITIES, DELETE_ACTIVITIES and CHAT use the
                // one-argument handleMessage, with no alarm indicator and no application object.
                GcmMessageHandler gcmMessageHandler = gcmMessageHandlerProvider.getHandlerForIntent(intent);
                //if message handler not null->
                if (gcmMessageHandler != null) {
                    try {
                        //We call handle message method with intent
                        gcmMessageHandler.handleMessage(intent);
                    } catch (Exception e) {
                        Log.e(GCMIntentService.class.getName(), "Error during handling message", e);
                    }
                }
            }
            else if (action.endsWith("PUSH_ACTIVITIES")&& action.contains("com.CalreVik.driver")) {
                GcmMessageHandler gcmMessageHandler = gcmMessageHandlerProvider.getHandlerForIntent(intent);
                //if message handler not null->
                if (gcmMessageHandler != null) {
                    try {
                        //We call handle message method with intent
                        gcmMessageHandler.handleMessage(intent);
                    } catch (Exception e) {
                        Log.e(GCMIntentService.class.getName(), "Error during handling message", e);
                    }
                }
            }
            else if (action.endsWith("DELETE_ACTIVITIES")&& action.contains("com.CalreVik.driver")) {
                GcmMessageHandler gcmMessageHandler = gcmMessageHandlerProvider.getHandlerForIntent(intent);
                //if message handler not null->
                if (gcmMessageHandler != null) {
                    try {
                        //We call handle message method with intent
                        gcmMessageHandler.handleMessage(intent);
                    } catch (Exception e) {
                        Log.e(GCMIntentService.class.getName(), "Error during handling message", e);
                    }
                }
            }
            else if (action.endsWith("CHAT")&& action.contains("com.CalreVik.driver")) {
                // CHAT is tested last, so an action ending in CHAT reaches this branch only if no
                // earlier suffix matched; an action matching no branch is only logged by the
                // extras step above.
                GcmMessageHandler gcmMessageHandler = gcmMessageHandlerProvider.getHandlerForIntent(intent);
                //if message handler not null->
                if (gcmMessageHandler != null) {
                    try {
                        //We call handle message method with intent
                        gcmMessageHandler.handleMessage(intent);
                    } catch (Exception e) {
                        Log.e(GCMIntentService.class.getName(), "Error during handling message", e);
                    }
                }
            }
        }
    }

    /**
     * JobIntentService's entry point; it delegates so that all message handling lives in
     * onHandleIntent.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        onHandleIntent(intent);
    }

    /**
     * Fires OnStartEvent after the framework's onStart and depends on eventManager having been set
     * in onCreate.
     */
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        this.eventManager.fire(new OnStartEvent<>(this));
    }

    /**
     * Called by injectMembers in onCreate; onHandleIntent creates a plain provider only if this
     * setter never ran.
     */
    @Inject
    public void setGcmMessageHandlerProvider(GcmMessageHandlerProvider gcmMessageHandlerProvider) {
        this.gcmMessageHandlerProvider = gcmMessageHandlerProvider;
    }
}
