package com.CalreVik.driver.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.CalreVik.driver.Intents;
import com.CalreVik.driver.R;
import com.CalreVik.driver.UpdatedChecked;
import com.CalreVik.driver.api.Loginer;
import com.CalreVik.driver.base.BaseRoboActivity;
import com.CalreVik.driver.utils.GpsProvider;
import com.google.inject.Inject;

/**
 * The launcher. Without the location permission it leads to PermissionActivity, with GPS off to
 * NoGpsActivity; a logged-in driver goes to the home screen, anyone else through the version
 * check (UpdatedChecked) to the login screen.
 */
public class StartingActivity extends BaseRoboActivity {

    @Inject
    private Loginer loginer;

    /** Starts the app's flow anew, in a new task. */
    public static void start(Context context) {
        Intents.openStartingActivity(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_starting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, PermissionActivity.class).putExtra("isFromSplash", true));
            finish();
        } else if (!GpsProvider.isGPSEnabled(this)) {
            startActivity(new Intent(this, NoGpsActivity.class));
            finish();
        } else if (loginer.isLoggedIn(this)) {
            Intents.openHomescreenActivity(this);
            finish();
        } else {
            // Opens the login screen with the result and finishes this activity.
            new UpdatedChecked(this).updateApp();
        }
    }
}
