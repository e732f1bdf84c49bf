package com.CalreVik.driver.places;

import com.CalreVik.driver.entity.PlaceModel;
import com.CalreVik.driver.entity.Suggestion;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import rx.Observable;

/**
 * Place lookup used by the app. Each call returns an Observable built from the lookup result.
 */
public interface Places {


    /**
     * Place auto complete
     *
     * @param country    country
     * @param city       city
     */
    Observable<List<Suggestion>> autocomplete(String country, String city, String keyword, LatLng coordinate);

    /**
     * Search by location
     *
     * @param country  country
     * @param city     city
     * @param location location
     */
    Observable<List<PlaceModel>> searchByLocation(String country, String city, LatLng location);

    /**
     * Search by location
     *
     * @param country  country
     * @param city     city
     * @param location location
     * @param radius   radius
     */
    Observable<List<PlaceModel>> searchByLocation(String country, String city, LatLng location, int radius);

    /**
     * Get detail
     */
    Observable<PlaceModel> detail(Suggestion suggestion);

    /**
     * Looks up the place at a coordinate: reverse geocoding.
     */
    Observable<PlaceModel> geocoding(LatLng location);
}
