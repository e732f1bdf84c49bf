/*
 * Singleton holding the current overlay and trip states; reading either before its setter runs
 * throws UninitializedPropertyAccessException.
 */
package com.CalreVik.driver.data.models

object DriverModel {
    lateinit var overLayState: OverLayState
    lateinit var tripTypeState: TripTypeState

    fun setOverLayTypeState(data: OverLayState) {
        overLayState = data
    }

    fun setTripState(data: TripTypeState) {
        tripTypeState = data
    }
}
