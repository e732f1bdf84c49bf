package com.CalreVik.driver.gcm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.entity.GcmRegistration;
import com.google.inject.Inject;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.util.Random;

import roboguice.context.event.OnDestroyEvent;
import roboguice.event.Observes;
import roboguice.inject.ContextSingleton;
import roboguice.util.RoboAsyncTask;

/**
 * Manager registration with server and check on device
 */
@ContextSingleton
public class PushRegistrar {

    private static final String TAG = "GCM";
    private static final boolean ALWAYS_REGISTER_ON_SERVER = true;
    private static final int MAX_ATTEMPTS = 5;
    /**
     * Base retry delay. The code adds up to 999 ms of jitter to it and doubles it after each
     * failed attempt.
     */
    private static final int BACKOFF_MILLI_SECONDS = 2000;

    @Inject
    private Random random;

    @Inject
    private Context context;

    @Inject
    private ServerRegistrar server;

    /**
     * Runs registerOnServer in a background task. If it fails, GCMRegistrar.unregister is called with the context.
     */
    private void registerWithServer(final String regId) {
        new RoboAsyncTask<Void>(context) {
            // Cancels the task when the owning activity is destroyed.
            protected void onActivityDestroy(@Observes OnDestroyEvent event) {
                Log.v(TAG, "Killing background thread %s");
                cancel(true);
            }

            public Void call() {
                if (!registerOnServer(context, regId)) {
                    //destroy GCM registration
                    GCMRegistrar.unregister(context);
                }
                return null;
            }
        }.execute();
    }


    /**
     * Registers the given id with the server; when it is empty, a token is fetched first.
     */
    public void register(String regId) {
        GCMRegistrar.checkDevice(context);

        Log.d("GCM", "register id===" + regId);

        // With no id, a token is fetched. It is stored in IncarApp.FCM_TOKEN only when non-empty,
        // and an empty token skips server registration.
        if ((regId == null || TextUtils.isEmpty(regId))) {

            GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
            String refreshedToken = GCMRegistrar.getRegistrationId(context);

            if (!TextUtils.isEmpty(refreshedToken) && refreshedToken != null) {
                IncarApp.FCM_TOKEN = refreshedToken;
                Log.d("GCM Firebase 4", "refreshedToken " + refreshedToken + "\n");
                Log.d("GCM Firebase 4", "IncarApp.FCM_TOKEN " + IncarApp.FCM_TOKEN + "\n");
            }

            if (!TextUtils.isEmpty(refreshedToken)) {
                Log.d("GCM  1 ",refreshedToken);
                registerWithServer(refreshedToken);
            } else {
                Log.d("GCM  3 "," not ");
            }
        } else {

        registerWithServer(regId);

        }
    }

    /**
     * Register this device to the server.
     * This function shall be called on a worker thread
     *
     * @param context
     * @param regId   The registration ID obtained from the GCM service.
     * @return whether the registration succeeded or not.
     */
    protected boolean registerOnServer(Context context, String regId) {
        Log.i(TAG, "registering device (registrationId = " + regId + ")");
        boolean registered = false;

        // Example: with 500 ms of jitter, the waits between the five attempts are 2500, 5000,
        // 10000 and 20000 ms.
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);


        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            Log.d(TAG, "Attempt #" + i + " to register");
            try {

                Log.e("ApiConnector", "registrationId GCM " + regId);
                Log.e("ApiConnector", "FCM token " + IncarApp.FCM_TOKEN);

                // The server always receives IncarApp.FCM_TOKEN, not regId. regId is only logged.
                server.register(new GcmRegistration(IncarApp.FCM_TOKEN));

                registered = true;
                GCMRegistrar.setRegisteredOnServer( context, true);
                break;
            } catch (IOException e) {
                Log.e(TAG, "Failed to register on attempt " + i, e);
                // No sleep follows the final attempt.
                if (i == MAX_ATTEMPTS) {
                    break;
                }
                try {
                    Log.d(TAG, "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    // interrupted - exit.
                    Log.d(TAG, "Thread interrupted: abort remaining retries!");
                    // Restores the interrupt flag for the caller and gives up with false.
                    Thread.currentThread().interrupt();
                    return false;
                }
                // increase backoff exponentially
                backoff *= 2;
            }
        }

        return registered;
    }

    /**
     * Unregister this device.
     */
    public void unregister() {
        GCMRegistrar.unregister(context);
    }

    /**
     * Logs the unregistration of the device.
     *
     * @param context application's context.
     * @param regId   registration ID
     */
    protected void unregisterOnServer(Context context, String regId) {
        Log.i(TAG, "unregistering device (regId = " + regId + ")");
    }

    /**
     * registerOnServer counts only an IOException from register as a failed attempt.
     */
    public interface ServerRegistrar {
        boolean register(GcmRegistration registration) throws IOException;

        boolean unregister(GcmRegistration registration) throws IOException;
    }

}
