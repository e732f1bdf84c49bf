/*
 * Starts the driver's background work when a broadcast arrives and a driver is logged in. That
 * work is location updates, the PubNub and heartbeat services and location sending, plus location
 * tracking when any track is active. When no driver is logged in, nothing is started.
 */
package com.CalreVik.driver.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.Intents;
import com.CalreVik.driver.api.Loginer;
import com.CalreVik.driver.gcm.HeartBeatGcmService;
import com.CalreVik.driver.gpsodometer.Track;
import com.CalreVik.driver.pubnub.PubnubService;
import com.google.inject.Inject;

public class StartupBroadcastReceiver extends BroadcastReceiver {

    @Inject
	private Loginer loginer;
    private static final String TAG = StartupBroadcastReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent arg1) {
		Log.d(TAG, "Inside onReceive");
		// If nothing has injected the field, a Loginer is built directly so the login check can
		// still run.
		if (loginer == null) {
			loginer = new Loginer();
			Log.d(TAG, "Loginer not initialized");
		}
		if (loginer.isLoggedIn(context)) {
			Log.d(TAG, "Starting LittleFluffy location receiver");
			loginer.startLocationUpdates(context);

			// From Android O, background apps may not start services the normal way. Both services
			// therefore go through startForegroundService, which requires each service to call
			// startForeground soon after it starts.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				Intent pubnubServiceIntent = new Intent(context, PubnubService.class);
				ContextCompat.startForegroundService(context, pubnubServiceIntent);

				Intent hbServiceIntent = new Intent(context, HeartBeatGcmService.class);
				ContextCompat.startForegroundService(context, hbServiceIntent);
			} else {
				// Pre-O behavior.
				final Intent pushIntent = new Intent(context, PubnubService.class);
		        context.startService(pushIntent);

				final Intent heartbeatIntent = new Intent(context, HeartBeatGcmService.class);
				context.startService(heartbeatIntent);
			}

			Intents.startLocationSendService(context);
			// The tracking service starts only while Track reports that some tracking is in
			// progress.
			if (Track.isAnyTracking(IncarApp.getInstance())) {
				Intents.startLocationTrackingService(context);
			}
		} else {
			Log.d(TAG, " LittleFluffy location receiver will not be started");
		}
	}

}
