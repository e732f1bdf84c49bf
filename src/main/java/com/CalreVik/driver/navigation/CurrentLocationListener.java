package com.CalreVik.driver.navigation;

import com.google.android.gms.maps.model.LatLng;

/**
 * Listenes to notification about new Location.
 */
public interface CurrentLocationListener {

    /**
     * Called when the current location changes.
     *
     * @param newLocation The new location
     */
    void onNewCurrentLocation(LatLng newLocation);
}
