/*
 * Declares Retrofit endpoints that report an order's assigned and popped states, both parsed as
 * DriverAssignedResponse.
 */
package com.CalreVik.driver.api2;

import com.CalreVik.driver.api.DriverAssignedResponse;

import retrofit.http.GET;
import retrofit.http.Path;

import rx.Observable;

public interface DriverAssigmentApi {

    /**
     * The driverId argument fills the {id} segment under /orders.
     */
    @GET("/orders/{id}/assigned")
    Observable<DriverAssignedResponse> driverAssigned(@Path("id") long driverId);

    @GET("/orders/{id}/popped")
    Observable<DriverAssignedResponse> driverIsPopped(@Path("id") long driverId);

}
