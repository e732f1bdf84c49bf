/*
 * Callback that receives each location fix delivered by LocationProviderImpl.
 */
package com.CalreVik.driver.locations;

import android.location.Location;

public interface LocationListener {
    void onLocationReceived(Location location);


}
