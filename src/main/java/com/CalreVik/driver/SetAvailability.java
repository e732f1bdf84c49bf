/*
 * Sends a requested availability value to the server as a dialog-backed task, then tells the
 * listener what the server reported back. call() does the request through AvailabilityManager,
 * onSuccess forwards the returned string, and onException logs the error and hands it to
 * StandardActionsErrorHandler. Both collaborators are injected fields, and the requested value and
 * listener are fixed at construction.
 */
package com.CalreVik.driver;

import android.content.Context;
import android.util.Log;

import com.CalreVik.driver.api.AvailabilityManager;
import com.CalreVik.driver.api.DialogApiAsyncTask;
import com.CalreVik.driver.api.StandardActionsErrorHandler;
import com.CalreVik.driver.entity.Availability;
import com.google.inject.Inject;

public class SetAvailability extends DialogApiAsyncTask<String>{

    @Inject
    private AvailabilityManager availabilityManager;

    @Inject
    private StandardActionsErrorHandler availableErrorHandler;

    private String availability;
    private Availability.AvailabilityListener availabilityListener;

    public SetAvailability(Context context, String availability, Availability.AvailabilityListener availabilityListener) {
        super(context);
        this.availability = availability;
        this.availabilityListener = availabilityListener;
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        // The message is logged as a string, so a null message shows as "null" rather than
        // failing.
        Log.e("Exception occured in HomeScreenActivity:" , ""+ e.getMessage());
        availableErrorHandler.handleException(e);
    }

    @Override
    public String call() throws Exception {
        // The server's returned value, not the requested one, is what reaches onSuccess and the
        // listener.
        return availabilityManager.setAvailability(availability);
    }

    @Override
    protected void onSuccess(String availability) throws Exception {
        // The base class's onSuccess runs before the listener is told.
        super.onSuccess(availability);
        Log.d("DRIVERS", "AVAILABILITY after server changes - " + availability);
        availabilityListener.onChangedAvailability(availability);
    }
}
