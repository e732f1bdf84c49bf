/*
 * Reports GCM registration changes to the app server through the injected PushRegistrar. A new
 * registration id is always sent. An unregistration is sent only when the device is recorded as
 * registered on the server.
 */
package com.CalreVik.driver.gcm;

import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;

import com.google.android.gcm.GCMRegistrar;

public abstract class GCMSimpleIntentService extends RoboGCMBaseIntentService {

	@Inject
	private PushRegistrar registrar;

	public GCMSimpleIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		Log.i("GCMBaseIntentService", "Device registered: regId = " + regId);

		registrar.registerOnServer(context, regId);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {

		Log.i("GCMBaseIntentService", "Device unregistered");

		// The server is told about unregistration only when GCMRegistrar.isRegisteredOnServer(context) is true. Otherwise the
		// callback is just logged.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			registrar.unregisterOnServer(context, regId);
		} else {
			Log.i("GCMBaseIntentService", "Ignoring unregister callback");
		}
	}
}
