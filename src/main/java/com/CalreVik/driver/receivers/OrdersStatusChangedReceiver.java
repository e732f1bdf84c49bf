/*
 * Refreshes the driver's job count whenever a broadcast this receiver is registered for arrives.
 * The result goes to the NumberOfJobsListener given at construction.
 */
package com.CalreVik.driver.receivers;

import android.content.Context;
import android.content.Intent;

import com.CalreVik.driver.api.MenuListeners;
import com.CalreVik.driver.api2.Api;
import com.CalreVik.driver.api2.listeners.NumberOfJobsListener;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.google.inject.Inject;

import roboguice.receiver.RoboBroadcastReceiver;

public class OrdersStatusChangedReceiver extends RoboBroadcastReceiver {

    @Inject
    private LoginPreferences loginPreferences;

    @Inject
    private Api api;

    private NumberOfJobsListener numberOfJobsListener;

    private Context ctx;

    public OrdersStatusChangedReceiver(Context ctx, NumberOfJobsListener numberOfJobsListener) {
        this.numberOfJobsListener = numberOfJobsListener;
        this.ctx = ctx;
    }

    @Override
    protected void handleReceive(Context context, Intent intent) {
        // RoboBroadcastReceiver injects api and loginPreferences before calling this method, so
        // both are set here. The call uses the broadcast's context, not the stored ctx.
        MenuListeners.getNumberOfJobs(api, context, numberOfJobsListener, loginPreferences.getSsoToken());
    }

}
