/*
 * Declares Retrofit endpoints for a cab's balance, notification list, availability switch and load
 * properties, each returned as an RxJava Observable.
 */
package com.CalreVik.driver.api2;

import com.CalreVik.driver.entity.Availability;
import com.CalreVik.driver.entity.Balance;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;

import rx.Observable;

public interface CabsApi {
    @GET("/cabs/balance")
    Observable<Balance> getBalance();

    @GET("/cabs/notifications_list")
    Observable<ArrayList> getMessages();

    @POST("/cabs/available")
    Observable<Availability> changeAvailability(@Body Availability.AvailabilityChange change);

    /**
     * Sends is_admin as a form-encoded field, and the reply is left as a raw Gson JsonObject.
     */
    @FormUrlEncoded
    @POST("/cabs/load_properties")
    Observable<JsonObject> getLoadProperties(@Field("is_admin") String data);

}
