/*
 * Fetches, in the background, how many pending tasks the logged-in driver has and reports the
 * count to a listener. call() asks DriverOrderManager using the stored SSO token, and onSuccess
 * passes the resulting Integer to the listener and logs it. The manager and login preferences are
 * injected fields, so they must be set before the task executes.
 */
package com.CalreVik.driver;

import android.content.Context;
import android.util.Log;

import com.CalreVik.driver.api2.DriverOrderManager;
import com.CalreVik.driver.api2.listeners.NumberOfJobsListener;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.google.inject.Inject;

import roboguice.util.RoboAsyncTask;

public class NumberOfJobsGetter extends RoboAsyncTask<Integer> {
    @Inject
    private DriverOrderManager driverOrderManager;
    @Inject
    private LoginPreferences loginPreferences;

    private NumberOfJobsListener numberOfJobsListener;

    public NumberOfJobsGetter(Context context, NumberOfJobsListener numberOfJobsListener) {
        super(context);
        this.numberOfJobsListener = numberOfJobsListener;
    }

    @Override public Integer call() throws Exception {
        // A null SSO token is passed through unchanged; whatever the manager throws ends the task
        // without calling onSuccess.
        return  driverOrderManager.getNumberOfPendingTasks(loginPreferences.getSsoToken());
    }

    @Override protected void onSuccess(Integer numberOfJobs) throws Exception {
        // The listener is notified before the log line, so a listener exception skips the log.
        numberOfJobsListener.onNumberOfJobsChanged(numberOfJobs);
        Log.d("DRIVERS", " GET jobs number: " + numberOfJobs + ", " + NumberOfJobsGetter.class.toString());
    }
}
