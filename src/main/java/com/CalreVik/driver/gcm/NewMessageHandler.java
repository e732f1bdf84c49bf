/*
 * Turns an incoming push into a message notification that opens MessageActivity when tapped. The
 * text comes from a nested 'remote_message' bundle when present, else straight from the intent
 * extras, and NotificationCreator builds the notification. Both shorter overloads end in the
 * three-argument form, which does all the work.
 */
package com.CalreVik.driver.gcm;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.R;
import com.CalreVik.driver.notifications.NotificationCreator;
import com.CalreVik.driver.ui.messages.MessageActivity;
import com.google.inject.Inject;

public class NewMessageHandler extends GcmMessageHandler {

    @Inject
    private NotificationCreator notificationCreator;

    @Inject
    private NotificationManager notificationManager;

    @Inject
    Context context;

    @Override
    public void handleMessage(Intent intent) throws Exception {
        handleMessage(intent, NotificationManager.IMPORTANCE_LOW);
    }

    @Override
    public void handleMessage(Intent intent, int ImpNotifyLvl) throws Exception {
        // Both shorter overloads pass a null IncarApp. The level given to this form is passed on;
        // the one-argument form uses IMPORTANCE_LOW.
        handleMessage(intent, ImpNotifyLvl, null);
    }

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public void handleMessage(Intent intent, int ImpNotifyLvl, IncarApp incarApp) throws Exception {

        // Falls back to the base class getContext() when injection left the field null; every
        // later step needs a context.
        if (context == null) context = getContext();

        String longMessage;
        String shortMessage;
        String url;
        // The 'remote_message' bundle takes precedence; a field missing from whichever source is
        // used comes back as null.
        if (intent.hasExtra("remote_message"))
        {
            Bundle extras = intent.getBundleExtra("remote_message");
            longMessage = extras.getString("long_message");
            shortMessage = extras.getString("short_message");
            url = extras.getString("url");
        }else {
            longMessage = intent.getStringExtra("long_message");
            shortMessage = intent.getStringExtra("short_message");
            url = intent.getStringExtra("url");
        }

        Intent mIntent = new Intent(context, MessageActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancel(8) clears only an untagged notification with id 8; the tagged one posted below is
        // replaced by the next notify with the same tag and id.
        nm.cancel(8);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later, the manager returned by createChannels for the given
            // importance posts the notification instead of the system one.
            nm = notificationCreator.createChannels(ImpNotifyLvl);
        }

        Notification notification = notificationCreator.showNotification(8, R.mipmap.ic_launcher, shortMessage, longMessage,
                contentIntent, ImpNotifyLvl);

        nm.notify("NEW MESSAGE", 8, notification);

    }

}
