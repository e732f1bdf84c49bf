/*
 * Describes every order operation the app uses. Methods with Retrofit annotations map straight to
 * backend paths, with {id} or {orderId} filled from the order id and bodies serialized by the
 * adapter; methods without annotations carry no request mapping here and rely on the implementing
 * class. ApiImpl obtains this type from OrdersApiImpl rather than restAdapter.create.
 */
package com.CalreVik.driver.api2;

import com.CalreVik.driver.entity.CabEta;
import com.CalreVik.driver.entity.CancelOrder;
import com.CalreVik.driver.entity.CancelReason;
import com.CalreVik.driver.entity.Order;
import com.CalreVik.driver.entity.OrderFinish;
import com.CalreVik.driver.entity.OrderFinishEncode;
import com.CalreVik.driver.entity.OrderRating;
import com.CalreVik.driver.entity.Place;
import com.CalreVik.driver.entity.json.OrdersCount;
import com.CalreVik.driver.entity.request.AirCabRequest;
import com.CalreVik.driver.entity.request.StreetRideOrderRequest;
import com.CalreVik.driver.fare.ApproximatedFareForType;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

import rx.Observable;

public interface OrdersApi {
    Observable<List<Order>> getPendingOrders();

    Observable<List<Order>> get12HoursOrders();

    Observable<List<Order>> getPendingOrdersWithSSOToken(String authorization);

    Observable<Order> getOrder(long orderId);

    Observable<List<Order>> getAcceptedOrders();

    Observable<List<Order>> getAcceptedOrdersWithSSOToken(String authorization);


    Observable<List<Order>> getFinishedOrders(int page, String authorization);

    Observable<Integer> getNumberOfPendingTasks(String authorization);

    Observable<Boolean> accept(long orderId);

    Observable<Boolean> reject(long orderId);

    Observable<Boolean> startJourney(long orderId);

    Observable<Boolean> startJourneyMetered(long orderId);

    @GET("/cabs/orders/counts")
    Observable<OrdersCount> getOrdersCount();

    /**
     * Sends the CancelOrder body with PUT and expects the updated order back.
     */
    @PUT("/orders/{id}/cancel")
    Observable<Order> updateCancelOrder(@Path("id") long orderId, @Body CancelOrder cancelOrder);

    @GET("/cabs/orders/cancel_reasons")
    Observable<ArrayList<CancelReason>> getCancelReason();

    /**
     * The statistics come back as Gson's untyped LinkedTreeMap, so callers read fields by key.
     */
    @GET("/cabs/statistic")
    Observable<LinkedTreeMap> getFinishedOrderResult();

    @POST("/driver_ratings/booking")
    Observable<Void> rateOrder(@Body OrderRating orderRating);

    @POST("/orders/aircab_accept")
    Observable<JsonObject> airCabApi(@Body AirCabRequest airCabRequest);

    @POST("/orders/street_ride")
    Observable<JsonObject> streetRideApi(@Body StreetRideOrderRequest streetRideOrderRequest);

    @GET("/orders/{id}/eta")
    Observable<CabEta> getEta(@Path("id") long orderId);

    @PUT("/orders/{orderId}/finish")
    Observable<OrderFinish.Response> finish(@Path("orderId") long orderId, @Body OrderFinishEncode orderFinish);

    /**
     * Like the first group of methods, fare info and destination updates have no HTTP annotation,
     * so the implementing class decides how they reach the server.
     */
    Observable<ApproximatedFareForType> getFareInfo(long orderId);

    Observable<Boolean> updateDestination(long orderId, Place newDestination);

}
