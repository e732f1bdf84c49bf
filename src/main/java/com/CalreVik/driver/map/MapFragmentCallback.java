/*
 * Lets the map fragment tell its host that the map is ready.
 */
package com.CalreVik.driver.map;

public interface MapFragmentCallback {
     void onMapLoaded();
}
