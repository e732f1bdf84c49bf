/*
 * Chooses a GcmMessageHandler for a push intent. The intent's action string is looked up in a
 * static map of handler classes, and a fresh instance is created through the class's no-argument
 * constructor. RoboGuice then injects its fields when the injected context is a RoboContext. A new
 * handler is created on every call, so no handler instance is reused between messages.
 */
package com.CalreVik.driver.gcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.HashMap;
import java.util.Map;

import roboguice.RoboGuice;
import roboguice.inject.RoboInjector;
import roboguice.util.RoboContext;

public class GcmMessageHandlerProvider {
    /**
     * A later put for an existing key replaces the earlier class, so "DESTINATION_UPDATE" resolves
     * to OrderUpdateHandler and "GENERIC_MESSAGE" holds a single entry.
     */
    private static Map<String, Class<? extends GcmMessageHandler>> handlers = new HashMap<String, Class<? extends GcmMessageHandler>>();
    static {
        handlers.put("com.CalreVik.driver.NEW_ORDER", NewOrderHandler.class);
        handlers.put("com.CalreVik.driver.CANCELED", CancelOrderHandler.class);
        handlers.put("com.CalreVik.driver.DESTINATION_UPDATE", UpdateDestinationHandler.class);
        handlers.put("com.CalreVik.driver.AVAILABILITY", UpdateStatusHandler.class);
        handlers.put("com.CalreVik.driver.LOGOUT", ForceLogOutHandler.class);
        handlers.put("com.CalreVik.driver.GENERIC_MESSAGE", NewMessageHandler.class);
        handlers.put("com.CalreVik.driver.GENERIC_MESSAGE", NewMessageHandler.class);
        handlers.put("com.CalreVik.driver.GENERIC_MESSAGE", NewMessageHandler.class);
        handlers.put("com.CalreVik.driver.PUSH_ACTIVITIES", PushLogsHandler.class);
        handlers.put("com.CalreVik.driver.DELETE_ACTIVITIES", DeleteLogsHandler.class);
        handlers.put("com.CalreVik.driver.DESTINATION_UPDATE", OrderUpdateHandler.class);
        handlers.put("com.CalreVik.driver.CHAT", CustomerChatHandler.class);
        handlers.put("com.CalreVik.driver.UPDATE_ORDER_METERED", TripTypeChangeHandler.class);

    }
    @Inject
    private Context context;
    private RoboInjector roboInjector;

    public void setInjectionProvider(Provider<RoboInjector> roboInjector) {

    }

    public GcmMessageHandler getHandlerForIntent(Intent intent) {
        String action;
        Class<? extends GcmMessageHandler> clazz;
        // The action is read from the "remote_message" bundle when present, else from a plain
        // "action" extra.
        if(intent.hasExtra("remote_message")){
            clazz = handlers.get(intent.getBundleExtra("remote_message").getString("action"));
            action = intent.getBundleExtra("remote_message").getString("action");
        }else{
            clazz = handlers.get(intent.getStringExtra("action"));
            action = intent.getStringExtra("action");
        }

        Log.d("GcmMessageHandlerPro","action : "+action);
        Log.d("GcmMessageHandlerPro","clazz : "+clazz);

        try {
            // An unmapped or missing action leaves clazz null; the resulting exception is wrapped
            // in a RuntimeException that names the action.
            GcmMessageHandler gcmMessageHandler = clazz.newInstance();
            // Otherwise the handler's @Inject fields are left null.
            if (context instanceof RoboContext) {
                RoboGuice.injectMembers(context, gcmMessageHandler);
            }
            return gcmMessageHandler;
        } catch (Exception e) {
            throw new RuntimeException("Error during initializing GcmMessageHandler for: " + action, e);
        }
    }

}
