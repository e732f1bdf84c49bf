/*
 * Reacts to an order-cancellation push. It posts a "CANCEL_ORDER" notification with id 8 that
 * opens CommonNotificationActivity, broadcasts the cancellation, removes the order's GPS track and
 * opens the same activity directly. It then cancels the order's reminder alarm. The order id comes
 * from the "remote_message" bundle when present, else from a plain "order_id" extra.
 */
package com.CalreVik.driver.gcm;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.R;
import com.CalreVik.driver.gpsodometer.Track;
import com.CalreVik.driver.notifications.NotificationCreator;
import com.CalreVik.driver.ui.dialogs.CommonNotificationActivity;
import com.google.inject.Inject;

public class CancelOrderHandler extends GcmMessageHandler {
	@Inject
	private NotificationCreator notificationCreator;
	@Inject
	private NotificationManager notificationManager;
	@Inject
	Context context;

	@Override
	public void handleMessage(Intent intent) throws Exception {
		// Defaults to importance 2 and no app, so the shorter overloads never delete a track.
		handleMessage(intent, 2);
	}

	@Override
	public void handleMessage(Intent intent, int importance) throws Exception {
		handleMessage(intent, importance, null);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void handleMessage(Intent intent, int importance, IncarApp app) throws Exception {
		// Falls back to the context held by the base class when this field was not injected.
		if(context==null){
			context= getContext();
		}
		Intent notificationEnabled = new Intent(context, CommonNotificationActivity.class);

		String message = context.getString(R.string.order_canceled);
		notificationEnabled.putExtra("title", context.getString(R.string.notification));
		notificationEnabled.putExtra("message", message);
		notificationEnabled.putExtra("cancel_source", true);
		notificationEnabled.putExtra("redirect_to_homescreen",true);
		notificationEnabled.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 8, notificationEnabled,
				Intent.FLAG_ACTIVITY_NEW_TASK);
		String shortMessage = getContext().getString(R.string.order_canceled_short);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes an untagged notification with id 8 before posting; the tagged notification
		// posted below is a separate entry.
		manager.cancel(8);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager = notificationCreator.createChannels(importance);
		}
		manager.notify("CANCEL_ORDER",8,notificationCreator.showNotification(8, R.mipmap.ic_launcher,
				shortMessage, message, pendingIntent, importance));

		Intent canceledIntent = new Intent("com.CalreVik.driver.CANCELED");
		context.sendBroadcast(canceledIntent);
		String trackName;
		// With order_id "123" the track name is "track123".
		if(intent.hasExtra("remote_message")){
			trackName="track"+intent.getBundleExtra("remote_message").getString("order_id");
		}else{
			trackName="track"+intent.getStringExtra("order_id");
		}

		if(app!=null) {
			boolean isTrackExist = Track.isTrackExist(app, trackName);
			if (isTrackExist) {
				Track.destroy(app, trackName);
			}
		}
		// setFlags replaces the flags added earlier, so the direct launch also clears activities
		// above an existing instance.
		notificationEnabled.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);

		context.startActivity(notificationEnabled);

		// An order id that is missing or not numeric throws inside this block and is only logged,
		// so the rest of the cancellation still takes effect.
		try {
			Intent orderReminderIntent = new Intent("OrderReminder");
			orderReminderIntent.putExtra("orderReminder",true);
			long orderIdAlarm;
			if(intent.hasExtra("remote_message")){

				orderIdAlarm = Long.valueOf(intent.getBundleExtra("remote_message").getString("order_id"));
			}else{

				orderIdAlarm = Long.valueOf(intent.getStringExtra("order_id"));
			}
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// The alarm is matched by the "OrderReminder" action and a request code equal to the
			// order id cast to int; extras play no part in PendingIntent matching.
			PendingIntent alarmPendingIntent=PendingIntent.getBroadcast(context.getApplicationContext(),(int)orderIdAlarm,orderReminderIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.cancel(alarmPendingIntent);
		}catch (Exception e){
			Log.d("CancelOrderHandler","Error removing reminder alarm");
		}
	}
}
