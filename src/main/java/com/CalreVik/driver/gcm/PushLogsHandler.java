/*
 * On a push, uploads stored log messages: it reads them from LogsDatabase and hands them to
 * MyLogTask to run asynchronously. Neither the push intent's content nor the importance level
 * plays any part.
 */
package com.CalreVik.driver.gcm;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.api.MyLogTask;
import com.CalreVik.driver.database.LogsDatabase;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.google.inject.Inject;

public class PushLogsHandler extends GcmMessageHandler {


    @Inject
    LoginPreferences prefs;
    @Inject
    Context context;

    @Override
    public void handleMessage(Intent intent) throws Exception {
        handleMessage(intent, NotificationManager.IMPORTANCE_LOW);
    }

    @Override
    public void handleMessage(Intent intent, int ImpNotifyLvl) throws Exception {
        handleMessage(intent, NotificationManager.IMPORTANCE_LOW, null);
    }

    @Override
    public void handleMessage(Intent intent, int ImpNotifyLvl, IncarApp incarApp) throws Exception {

        if (context == null) context = getContext();

        // getMessages(true) runs on the calling thread before the task starts; the task only
        // receives its result.
        new MyLogTask(context, LogsDatabase.getInstance(context, prefs).getMessages(true)).execute();

    }
}
