package com.CalreVik.driver.places;

import com.CalreVik.driver.entity.PlaceModel;
import com.CalreVik.driver.entity.Suggestion;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import rx.a_2;

/**
 * Place lookup used by the app. Each call returns an a_2 built from the lookup result.
 */
public interface Places {


    /**
     * Place auto complete
     *
     * @param country    country
     * @param city       city
     */
    a_2<List<Suggestion>> autocomplete(String country, String city, String keyword, LatLng coordinate);

    /**
     * Search by location
     *
     * @param country  country
     * @param city     city
     * @param location location
     */
    a_2<List<PlaceModel>> searchByLocation(String country, String city, LatLng location);

    /**
     * Search by location
     *
     * @param country  country
     * @param city     city
     * @param location location
     * @param radius   radius
     */
    a_2<List<PlaceModel>> searchByLocation(String country, String city, LatLng location, int radius);

    /**
     * Get detail
     */
    a_2<PlaceModel> detail(Suggestion suggestion);

    /**
     * Looks up the place at a coordinate: reverse geocoding.
     */
    a_2<PlaceModel> geocoding(LatLng location);
}
