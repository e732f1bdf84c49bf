/*
 * Forwards every received push intent to GCMIntentService by pointing the intent explicitly at
 * that service class in this package and queueing it with enqueueWork.
 */
package com.CalreVik.driver.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.CalreVik.driver.GCMIntentService;

public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Class<?> intentService = GCMIntentService.class;
		GCMIntentService.enqueueWork(context, intent
				.setComponent(new ComponentName(context.getPackageName(),
						intentService.getName())));
	}
}
