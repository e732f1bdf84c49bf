/*
 * Uploads a batch of MyLog rows through DriverOrderManager on a background task. On success it
 * marks each uploaded row as sent in LogsDatabase and then backs up that database. The list is set
 * only by the two-argument constructor and stays null with the one-argument one.
 */
package com.CalreVik.driver.api;

import android.content.Context;
import android.util.Log;

import com.CalreVik.driver.api2.DriverOrderManager;
import com.CalreVik.driver.database.LogsDatabase;
import com.CalreVik.driver.entity.MyLog;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.google.inject.Inject;

import java.util.List;

import roboguice.util.RoboAsyncTask;

public class MyLogTask extends RoboAsyncTask<String> {

    @Inject private LoginPreferences loginPreferences;
    @Inject private DriverOrderManager driverOrderManager;

    List<MyLog> list;

    public MyLogTask(Context context){
        super(context);
    }

    public MyLogTask(Context context, List<MyLog> list){
        super(context);
        this.list = list;
    }

    @Override
    public String call() throws Exception {
        // The list is passed on unchanged; the server reply string becomes the result handed to
        // onSuccess.
        return driverOrderManager.logMessages(list);
    }

    @Override
    protected void onSuccess(String res) throws Exception {
        super.onSuccess(res);

        Log.e("reali", "mylog < "+res);
        // Rows are marked sent only after a successful upload, so a failed call leaves every row
        // unsent.
        for(MyLog l : list){
            LogsDatabase.getInstance(context, loginPreferences).markMessageSent(l.getId_row());
        }

        // The backup runs once, after every row in the list has been marked.
        LogsDatabase.getInstance(context, loginPreferences).backupDb();
    }
}
