/*
 * Relays an order-update push as a local DESTINATION_UPDATE broadcast that carries the order id as
 * a long; it posts no notification and fetches no order. The id comes from a nested
 * 'remote_message' bundle when present, else from the intent extras.
 */
package com.CalreVik.driver.gcm;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.CalreVik.driver.IncarApp;
import com.google.inject.Inject;

public class OrderUpdateHandler extends GcmMessageHandler {

    @Inject
    Context context;

    @Override
    public void handleMessage(Intent intent) throws Exception {
        handleMessage(intent, NotificationManager.IMPORTANCE_LOW, null);
    }

    @Override
    public void handleMessage(Intent intent, int ImpNotifyLvl) throws Exception {
        handleMessage(intent, ImpNotifyLvl, null);
    }

    @Override
    public void handleMessage(Intent intent, int ImpNotifyLvl, IncarApp incarApp) throws Exception {

        if (context == null) context = getContext();

        long orderId;
        if (intent.hasExtra("remote_message"))
        {
            Bundle extras = intent.getBundleExtra("remote_message");
            orderId = Long.valueOf(extras.getString("order_id"));
        }else {
            // A missing or non-numeric order_id makes Long.valueOf throw, so nothing is broadcast.
            orderId = Long.valueOf(intent.getStringExtra("order_id"));
        }

        Intent updateIntent = new Intent("com.CalreVik.driver.DESTINATION_UPDATE");
        updateIntent.putExtra("order_id", orderId);
        context.sendBroadcast(updateIntent);

    }
}
