/*
 * Builds a Place from an Android Address by copying its latitude and longitude, a street
 * description made from at most its first two address lines, and its locality and country name.
 */
package com.CalreVik.driver.utils;

import android.location.Address;

import com.CalreVik.driver.entity.Customer;
import com.CalreVik.driver.entity.MapCoordinates;
import com.CalreVik.driver.entity.Place;

public class AddressToPlaceConverter {

    @SuppressWarnings("deprecation")
    public Place addressToPlace(Address _addres) {

        Place resultPlace = new Place();

        new Customer();

        MapCoordinates customerCoordinates = new MapCoordinates();
        customerCoordinates.setLatitude(_addres.getLatitude());
        customerCoordinates.setLongitude(_addres.getLongitude());

        resultPlace.setMapCoordinates(customerCoordinates);

        // Lines beyond index 1 are dropped. Two lines A and B give "A, B", and a single line gives
        // just "A".
        String streetAddress = _addres.getAddressLine(0);
        if (_addres.getMaxAddressLineIndex() >= 1)
            streetAddress += ", " + _addres.getAddressLine(1);

        String userCurrentCountry = _addres.getCountryName();
        String userCurrentCity = _addres.getLocality();

        resultPlace.setDescription(streetAddress);
        resultPlace.setUserCurrentCity(userCurrentCity);
        resultPlace.setUserCurrentCountry(userCurrentCountry);

        return resultPlace;
    }

}
