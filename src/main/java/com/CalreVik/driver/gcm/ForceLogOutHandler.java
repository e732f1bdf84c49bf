/*
 * Handles a forced log-out push. It posts a "LOG OUT" notification with id 8 and no tap action,
 * then broadcasts "com.CalreVik.driver.LOGOUT" so receivers of that action can end the session,
 * and finally calls cancel(8).
 */
package com.CalreVik.driver.gcm;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.R;
import com.CalreVik.driver.notifications.NotificationCreator;
import com.google.inject.Inject;

public class ForceLogOutHandler extends GcmMessageHandler {
	@Inject
	private NotificationCreator notificationCreator;
	@Inject
	private NotificationManager notificationManager;
	@Inject
	Context context;
	
	@Override
	public void handleMessage(Intent intent) throws Exception {
		handleMessage(intent, 2);
	}

	@Override
	public void handleMessage(Intent intent, int importance) throws Exception {
		handleMessage(intent, importance,null);
	}
	@Override
	public void handleMessage(Intent intent, int importance, IncarApp app) throws Exception {
		if(context==null){
			context= getContext();
		}
		// The same log_out string serves as both title and body text.
		String longMessage = context.getString(R.string.log_out);
		String shortMessage = context.getString(R.string.log_out);
		
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(8);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager = notificationCreator.createChannels(importance);
		}
		// Importance 2 is passed here whatever the argument was; the argument only reaches channel
		// creation above.
		manager.notify("LOG OUT",8,notificationCreator.showNotification(8, R.mipmap.ic_launcher,
				shortMessage, longMessage, null, 2));
		Intent logoutIntent = new Intent("com.CalreVik.driver.LOGOUT");
		context.sendBroadcast(logoutIntent);
		manager.cancel(8);
	}
}
