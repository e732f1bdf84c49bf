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
import com.google.gson.i;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

import rx.a_2;

/**
 * ApiImpl never hands this interface to the adapter directly. It builds OrdersApiImpl from the
 * adapter, DriverOrderManager and the parser.
 */
public interface OrdersApi {
    a_2<List<Order>> getPendingOrders();

    a_2<List<Order>> get12HoursOrders();

    /**
     * The token is passed per call, not taken only from the interceptor.
     */
    a_2<List<Order>> getPendingOrdersWithSSOToken(String authorization);

    a_2<Order> getOrder(long orderId);

    a_2<List<Order>> getAcceptedOrders();

    a_2<List<Order>> getAcceptedOrdersWithSSOToken(String authorization);


    /**
     * The page size is fixed at 25 in DriverOrderManager.
     */
    a_2<List<Order>> getFinishedOrders(int page, String authorization);

    a_2<Integer> getNumberOfPendingTasks(String authorization);

    a_2<Boolean> accept(long orderId);

    a_2<Boolean> reject(long orderId);

    a_2<Boolean> startJourney(long orderId);

    a_2<Boolean> startJourneyMetered(long orderId);

    @GET("/cabs/orders/counts")
    a_2<OrdersCount> getOrdersCount();

    @PUT("/orders/{id}/cancel")
    a_2<Order> updateCancelOrder(@Path("id") long orderId, @Body CancelOrder cancelOrder);

    @GET("/cabs/orders/cancel_reasons")
    a_2<ArrayList<CancelReason>> getCancelReason();

    @GET("/cabs/statistic")
    a_2<LinkedTreeMap> getFinishedOrderResult();

    @POST("/driver_ratings/booking")
    a_2<Void> rateOrder(@Body OrderRating orderRating);

    @POST("/orders/aircab_accept")
    a_2<i> airCabApi(@Body AirCabRequest airCabRequest);

    @POST("/orders/street_ride")
    a_2<i> streetRideApi(@Body StreetRideOrderRequest streetRideOrderRequest);

    @GET("/orders/{id}/eta")
    a_2<CabEta> getEta(@Path("id") long orderId);

    @PUT("/orders/{orderId}/finish")
    a_2<OrderFinish.Response> finish(@Path("orderId") long orderId, @Body OrderFinishEncode orderFinish);

    /**
     * The fare lookup in DriverOrderManager returns null on any failure.
     */
    a_2<ApproximatedFareForType> getFareInfo(long orderId);

    a_2<Boolean> updateDestination(long orderId, Place newDestination);

}
