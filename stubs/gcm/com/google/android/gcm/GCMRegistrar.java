// Stand-in for com.google.android.gcm.GCMRegistrar (the legacy GCM client library gcm.jar; not on
// Maven Central). Written from the app's callers: the registration id is made here and kept in
// SharedPreferences, and register/unregister answer with the REGISTRATION intent that the GCM
// service would send to the app.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import java.security.SecureRandom;

public final class GCMRegistrar {

    static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_SENDER = "sender";
    /** Carries the dropped id to GCMBaseIntentService.onUnregistered (this stand-in's own extra). */
    static final String EXTRA_OLD_REGISTRATION_ID = "old_registration_id";

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private static final SecureRandom RANDOM = new SecureRandom();

    private GCMRegistrar() {
    }

    /** GCM needs Android 2.2 (API 8) or later. */
    public static void checkDevice(Context context) {
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of "
                    + Build.VERSION.SDK_INT + ")");
        }
    }

    /** Makes a registration id for the senders, keeps it and hands it to the app. */
    public static void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        byte[] bytes = new byte[105];
        RANDOM.nextBytes(bytes);
        String regId = "APA91b" + Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        setRegistrationId(context, regId);
        Intent intent = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, regId);
        intent.putExtra(EXTRA_SENDER, android.text.TextUtils.join(",", senderIds));
        context.sendBroadcast(intent);
    }

    /** Drops the registration id and tells the app it is unregistered. */
    public static void unregister(Context context) {
        String old = getRegistrationId(context);
        setRegistrationId(context, "");
        setRegisteredOnServer(context, false);
        Intent intent = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_UNREGISTERED, context.getPackageName());
        intent.putExtra(EXTRA_OLD_REGISTRATION_ID, old);
        context.sendBroadcast(intent);
    }

    /** The kept registration id, or "" when there is none. */
    public static String getRegistrationId(Context context) {
        return preferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static boolean isRegistered(Context context) {
        return getRegistrationId(context).length() > 0;
    }

    public static boolean isRegisteredOnServer(Context context) {
        return preferences(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        preferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).apply();
    }

    static void setRegistrationId(Context context, String regId) {
        preferences(context).edit().putString(PROPERTY_REG_ID, regId).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
