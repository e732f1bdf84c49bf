/*
 * Handles a destination-change push. It fetches the order from the server and builds a
 * DESTINATION_UPDATE broadcast with the order id and the order's end location. It then plays a
 * sound-only notification and sends the broadcast. OrderUpdateHandler sends the same action with
 * only the id; this one adds the destination.
 */
package com.CalreVik.driver.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.api.ApiConnector;
import com.CalreVik.driver.entity.Order;
import com.CalreVik.driver.entity.json.OrderJsonParser;
import com.CalreVik.driver.notifications.NotificationCreator;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.google.inject.Inject;

public class UpdateDestinationHandler extends GcmMessageHandler {

    @Inject
    private NotificationCreator notificationCreator;

    @Inject
    private NotificationManager notificationManager;

    @Inject
    private ApiConnector apiConnector;

    @Inject
    private OrderJsonParser orderJsonParser;

    @Inject
    private LoginPreferences preferences;

    @Inject
    Context context;

    String CHANNEL_ID = "oway.driver"; // The id of the channel.
    String CHANNEL_NAME = "Oway DRIVER";

    @Override
    public void handleMessage(Intent intent) throws Exception {
        handleMessage(intent, NotificationManager.IMPORTANCE_LOW);
    }

    @Override
    public void handleMessage(Intent intent, int ImpNotifyLvl) throws Exception {
        handleMessage(intent, ImpNotifyLvl, null);
    }

    @Override
    public void handleMessage(Intent intent, int ImpNotifyLvl, IncarApp IncarApp) throws Exception {

        if (context == null) context = getContext();

        long orderId;
        if (intent.hasExtra("remote_message")){
            Bundle extras = intent.getBundleExtra("remote_message");
            orderId = Long.valueOf(extras.getString("order_id"));
        }else {
            orderId = Long.valueOf(intent.getStringExtra("order_id"));
        }

        // Blocking network call; the id placed in the broadcast comes from the parsed order, not
        // from the push.
        Order order = orderJsonParser.parse(apiConnector.getOrderDetails(orderId, preferences.getSsoToken()));

        Intent updateIntent = new Intent("com.CalreVik.driver.DESTINATION_UPDATE");
        updateIntent.putExtra("order_id", order.getOrderId());
        updateIntent.putExtra("destination", order.getEndLocation());

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = notificationCreator.showNotificationOnlySound();
        // The same notification is posted twice with id 8, first untagged and then under the tag
        // 'ORDER UPDATE'.
        nm.notify(8, notification);

        nm.notify("ORDER UPDATE", 8, notification);

        context.sendBroadcast(updateIntent);

        // cancel(8) removes only the untagged copy; the copy tagged 'ORDER UPDATE' stays until it
        // is replaced or cleared.
        nm.cancel(8);

    }

}
