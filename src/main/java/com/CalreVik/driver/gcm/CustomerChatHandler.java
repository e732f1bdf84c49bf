/*
 * Handles a chat push. It reads the message texts and order id, then fetches and parses that
 * order. It posts notification 8, whose tap opens ChatActivityOld with the order, the customer's
 * phone and name, the driver's id and the surcharges allowed for the driver's cab type. The order
 * lookup runs before any notification is built, so a failed lookup or parse throws out of
 * handleMessage and nothing is shown.
 */
package com.CalreVik.driver.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.R;
import com.CalreVik.driver.api.ApiConnector;
import com.CalreVik.driver.entity.Order;
import com.CalreVik.driver.entity.json.OrderJsonParser;
import com.CalreVik.driver.fare.JourneyInfoFromOrderExtractor;
import com.CalreVik.driver.notifications.NotificationCreator;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.CalreVik.driver.ui.chat.ChatActivityOld;
import com.google.inject.Inject;

import java.io.Serializable;

public class CustomerChatHandler extends GcmMessageHandler {

	@Inject
	private NotificationCreator notificationCreator;
	@Inject
	private NotificationManager notificationManager;
	@Inject
	private LoginPreferences loginPreferences;
	@Inject
	Context context;
	@Inject
	private OrderJsonParser orderJsonParser;
	@Inject
	private ApiConnector apiConnector;

	@Override
	public void handleMessage(Intent intent) throws Exception {
		// Defaults to importance 2 and passes no app, which this handler does not use.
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
		String longMessage;
		String shortMessage;
		String fileUrl ;
		long orderId;
		// Keys come from the "remote_message" bundle when present, else from plain extras.
		if(intent.hasExtra("remote_message")){
			longMessage=  intent.getBundleExtra("remote_message").getString("long_message");
			shortMessage = intent.getBundleExtra("remote_message").getString("short_message");
			fileUrl = intent.getBundleExtra("remote_message").getString("url");
			// Long.valueOf throws NumberFormatException when order_id is missing or not numeric.
			orderId = Long.valueOf(intent.getBundleExtra("remote_message").getString("order_id"));
		}else{
			longMessage=  intent.getStringExtra("long_message");
			shortMessage = intent.getStringExtra("short_message");
			fileUrl = intent.getStringExtra("url");
			orderId = Long.valueOf(intent.getStringExtra("order_id"));
		}

		// Creates these helpers directly when injection left them null; loginPreferences has no
		// such fallback.
		if (apiConnector == null) {
			apiConnector = new ApiConnector();
		}
		if (orderJsonParser == null) {
			orderJsonParser = new OrderJsonParser();
		}
		Order order= orderJsonParser.parse(apiConnector.getOrderDetails(orderId, loginPreferences.getSsoToken()));

		Log.d("CustomerChat","order ID "+ orderId);
		Log.d("CustomerChat","order "+ order);
		Log.d("CustomerChat","userID "+ loginPreferences.getId());

		Intent notificationEnabled = new Intent(context, ChatActivityOld.class);

		notificationEnabled.putExtra("count_down", true);
		notificationEnabled.putExtra("open_chat", true);
		notificationEnabled.putExtra("order_id", order.getOrderId());
		notificationEnabled.putExtra("extra_message", "");
		notificationEnabled.putExtra("user_id", String.valueOf(loginPreferences.getId()));
		notificationEnabled.putExtra("user_phone",order.getPhone() );
		notificationEnabled.putExtra("user_name", order.getName());
		notificationEnabled.putExtra("extra_order",order);
		// The cast makes the list travel as a Serializable extra.
		notificationEnabled.putExtra("surcharges",(Serializable)JourneyInfoFromOrderExtractor.getAllowedSurchargesType(order,loginPreferences.getCabType()));

		Log.d("CustomerChat","order2 "+ order);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationEnabled,
				Intent.FLAG_ACTIVITY_NEW_TASK);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears an earlier untagged notification 8, so a newer chat message replaces the previous
		// one instead of stacking.
		manager.cancel(8);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager = notificationCreator.createChannels(importance);
		}
		manager.notify(8, notificationCreator.showNotification(8, R.mipmap.ic_launcher,
				shortMessage, longMessage, pendingIntent, importance));
	}


}
