/*
 * Trip leg held in DriverModel.tripTypeState: toward passenger or final destination.
 */
package com.CalreVik.driver.data.models

enum class TripTypeState { TO_PASSENGER_LOCATION, TO_FINAL_DESTINATION }
