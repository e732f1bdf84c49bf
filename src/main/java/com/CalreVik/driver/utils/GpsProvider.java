package com.CalreVik.driver.utils;

import android.content.Context;
import android.location.LocationManager;

import com.CalreVik.driver.navigation.MyLocationProvider;

public class GpsProvider {

    /**
     * True when the GPS provider is switched on; the check is MyLocationProvider's.
     */
    public static boolean isGPSEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return new MyLocationProvider(locationManager).isGpsEnabled();
    }
}
