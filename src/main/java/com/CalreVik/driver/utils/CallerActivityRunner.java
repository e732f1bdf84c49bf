/*
 * Starts a phone call to a given number through an ACTION_CALL intent sent from an injected
 * Context.
 */
package com.CalreVik.driver.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.inject.Inject;

public class CallerActivityRunner {

    @Inject
    private Context context;

    public void startCallingActivity(String number) {

        String uri = "tel:" + number;
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));

        // Required because the injected Context need not be an Activity.
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Any exception from startActivity is swallowed, so the caller gets no signal that the
        // call did not start.
        try {
            context.startActivity(callIntent);
        } catch (Exception ex) {
            // failures to start the call are ignored
        }

    }

}
