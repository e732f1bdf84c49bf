/*
 * Keeps the service in the foreground and, from a thread started in onCreate, broadcasts two
 * heartbeat intents once a minute until onDestroy clears the shared flag.
 */
package com.CalreVik.driver.gcm;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.CalreVik.driver.AppUtils;

public class HeartBeatGcmService extends Service {

    /**
     * Written by the main thread in onDestroy and read by the heartbeat thread; volatile makes the
     * cleared value visible to the loop.
     */
    private volatile boolean start = false;

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(2, AppUtils.startMyOwnForeground(this));
        } else {
            startForeground(1, new Notification());
        }
        start = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The flag is checked only between sleeps, so after onDestroy the thread can run
                // up to one more minute; an interrupt is just logged and the loop goes on.
                while (start) {
                    // Send heartbeat
                    sendBroadcast(new Intent("com.google.android.intent.action.GTALK_HEARTBEAT"));
                    sendBroadcast(new Intent("com.google.android.intent.action.MCS_HEARTBEAT"));

                    // Wait 1 minute
                    try {
                        Thread.sleep(1 * 60 * 1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        start = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
