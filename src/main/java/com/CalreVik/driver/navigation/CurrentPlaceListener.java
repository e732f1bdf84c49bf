package com.CalreVik.driver.navigation;

import com.CalreVik.driver.entity.Place;

/**
 * Listenes to notification about new Place.
 */
public interface CurrentPlaceListener {

    /**
     * Called when a place has been found for the requested location.
     *
     * @param newPlace The found place
     */
    void onNewPlace(Place newPlace);

    /**
     * Called when no address found
     */
    void onNoLocationFound();

    /**
     * Called when the address of the requested location could not be retrieved.
     */
    void onPlaceError();

}
