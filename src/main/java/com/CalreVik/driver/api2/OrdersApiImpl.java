/*
 * Implements the driver's order operations as RxJava Observables, drawing on two backends. Some
 * calls go straight to a Retrofit-generated proxy of the same interface. Others wrap blocking
 * calls on DriverOrderManager, or on HttpHandler with OrderJsonParser for getOrder, inside
 * Observable.defer, so the network work runs only when subscribed. Server-side failures are turned
 * into BaseError or its subclasses, either by parsing a raw response string with Gson or by
 * reading the RetrofitError body. Both setters must be called before getOrder is subscribed.
 */
package com.CalreVik.driver.api2;

import android.util.Log;

import com.CalreVik.driver.api.ErrorCodeReturnedException;
import com.CalreVik.driver.api2.exceptions.AlreadyRated;
import com.CalreVik.driver.api2.exceptions.BaseError;
import com.CalreVik.driver.api2.exceptions.NotFound;
import com.CalreVik.driver.api2.exceptions.WrongOrderStatus;
import com.CalreVik.driver.entity.CabEta;
import com.CalreVik.driver.entity.CancelOrder;
import com.CalreVik.driver.entity.CancelReason;
import com.CalreVik.driver.entity.Error;
import com.CalreVik.driver.entity.Order;
import com.CalreVik.driver.entity.OrderFinish;
import com.CalreVik.driver.entity.OrderFinishEncode;
import com.CalreVik.driver.entity.OrderRating;
import com.CalreVik.driver.entity.Place;
import com.CalreVik.driver.entity.json.OrderJsonParser;
import com.CalreVik.driver.entity.json.OrdersCount;
import com.CalreVik.driver.entity.request.AirCabRequest;
import com.CalreVik.driver.entity.request.StreetRideOrderRequest;
import com.CalreVik.driver.fare.ApproximatedFareForType;
import com.CalreVik.driver.http.HttpHandler;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.http.Body;
import retrofit.http.Path;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;

/**
 * Most methods return cold Observables: each subscription repeats the underlying request, and
 * deferred ones run it on whatever scheduler the caller subscribes on.
 */
class OrdersApiImpl implements OrdersApi {
    private static final String TAG = OrdersApiImpl.class.getSimpleName();
    /**
     * Compared by exact string equality against the server's error text in rateOrder, so any
     * change in server wording stops the specific exception from being raised.
     */
    private static final String ERROR_ORDER_IS_ALREADY_RATED = "Order is already rated";
    private static final String ERROR_ORDER_IS_NOT_FOUND = "Order is not found";
    /**
     * Retrofit proxy built from the injected RestAdapter; the pass-through methods return its
     * Observables unchanged.
     */
    private final OrdersApi ordersApi;
    private final DriverOrderManager driverOrderManager;
    /**
     * Parses the raw string bodies returned by DriverOrderManager into the entity Error, which the
     * import makes shadow java.lang.Error throughout this class.
     */
    private final Gson gson;
    /**
     * Both of these stay null until their setters run, and only getOrder reads them.
     */
    private OrderJsonParser orderJsonParser;
    private HttpHandler httpHandler;

    public OrdersApiImpl(RestAdapter restAdapter,DriverOrderManager driverOrderManager,Gson gson) {
        ordersApi = restAdapter.create(OrdersApi.class);
        this.driverOrderManager = driverOrderManager;
        this.gson = gson;
    }

    /**
     * Calls DriverOrderManager.accept when subscribed and checks the returned string for an error
     * field. A body with no error field emits false and completes, so success is signalled by the
     * absence of onError, not by the Boolean value.
     */
    @Override
    public Observable<Boolean> accept(long orderId) {
        return Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                try {
                    String orders = driverOrderManager.accept(orderId);
                    Log.d(TAG, "accept journey response: " + orders);
                    // Gson returns null for an empty string, so the null check covers an empty
                    // body as well as one without an "error" key.
                    Error errorObject = gson.fromJson(orders, Error.class);
                    if (errorObject != null && errorObject.getError() != null) {
                        return Observable.error(new BaseError(errorObject.getError()));
                    }
                    return Observable.just(false);
                } catch (IOException e) {
                    // The IOException is read as an ErrorCodeReturnedException to carry the
                    // server's message into the BaseError.
                    String message = ((ErrorCodeReturnedException) e).getServerMessage();
                    return Observable.error(new BaseError(message));
                }
            }
        });
    }
    @Override
    public Observable<JsonObject> airCabApi(@Body AirCabRequest airCabRequest) {
        return ordersApi.airCabApi(airCabRequest);
    }

    /**
     * Maps Retrofit failures by HTTP status. For example, 500 gives a fixed "Internal server
     * Error", 409 gives WrongOrderStatus with the body's message, and 401, 404, 503 or any status
     * below 400 give BaseError.
     */
    @Override
    public Observable<OrderFinish.Response> finish(@Path("orderId") long orderId, @Body OrderFinishEncode orderFinishEncode) {
        return ordersApi.finish(orderId,orderFinishEncode).onErrorResumeNext(new Func1<Throwable, Observable<? extends OrderFinish.Response>>() {
            @Override
            public Observable<? extends OrderFinish.Response> call(Throwable throwable) {
                if (throwable instanceof RetrofitError) {
                    RetrofitError retrofitError = (RetrofitError) throwable;
                    if (retrofitError.getResponse() != null) {
                        int status = retrofitError.getResponse().getStatus();
                        // 500 is handled before the body is read, so its error body is ignored.
                        if (status == 500) {
                            return Observable.error(new BaseError("Internal server Error"));
                        }

                        // A missing or unparsable body leaves errorMessage null, and the exception
                        // is still created with that null message.
                        Error errorObject = (Error) retrofitError.getBodyAs(Error.class);
                        String errorMessage = errorObject != null ? errorObject.getError() : null;
                        if (status == 401 || status == 404 || status < 400 || status >= 500) { // 401 Unauthorized Error is general error type
                            return Observable.error(new BaseError(errorMessage));
                        } else {
                            return Observable.error(new WrongOrderStatus(errorMessage));
                        }
                    }
                }
                // Failures without an HTTP response, such as network errors, and non-Retrofit
                // throwables are passed on unchanged.
                return Observable.error(throwable);
            }
        });
    }
    /**
     * Runs the blocking DriverOrderManager fetch at subscribe time and emits the whole list as one
     * item. IOException and JSONException are logged and sent to onError.
     */
    @Override
    public Observable<List<Order>> get12HoursOrders() {
        return Observable.defer(new Func0<Observable<List<Order>>>() {
            @Override
            public Observable<List<Order>> call() {
                try {
                    return Observable.just(driverOrderManager.get12HoursOrders());
                } catch (IOException | JSONException e) {
                    Log.e(TAG, "error getting pending orders", e);
                    return Observable.error(e);
                }
            }
        });
    }
    /**
     * Same deferred pattern as get12HoursOrders, using the accepted-and-not-finished query without
     * a token.
     */
    @Override
    public Observable<List<Order>> getAcceptedOrders() {
        return Observable.defer(new Func0<Observable<List<Order>>>() {
            @Override
            public Observable<List<Order>> call() {
                try {
                    return Observable.just(driverOrderManager.getAcceptedAndNotFinishedOrders());
                } catch (IOException | JSONException e) {
                    Log.e(TAG, "error getting pending orders", e);
                    return Observable.error(e);
                }
            }
        });
    }
    /**
     * Same as getAcceptedOrders, but the token is passed through to DriverOrderManager. It is
     * captured as final so the deferred call sees the value given at creation.
     */
    @Override
    public Observable<List<Order>> getAcceptedOrdersWithSSOToken(final String sso_token) {
        return Observable.defer(new Func0<Observable<List<Order>>>() {
            @Override
            public Observable<List<Order>> call() {
                try {
                    return Observable.just(driverOrderManager.getAcceptedAndNotFinishedOrdersWithSSOToken(sso_token));
                } catch (IOException | JSONException e) {
                    Log.e(TAG, "error getting pending orders", e);
                    return Observable.error(e);
                }
            }
        });
    }

    @Override
    public Observable<ArrayList<CancelReason>> getCancelReason() {
        return ordersApi.getCancelReason();
    }
    @Override
    public Observable<CabEta> getEta(@Path("id") long id) {
        return ordersApi.getEta(id);
    }
    /**
     * Deferred fare lookup for one order. Parse or I/O failures are logged and emitted as errors
     * rather than thrown.
     */
    @Override
    public Observable<ApproximatedFareForType> getFareInfo(final long orderId) {
        return Observable.defer(new Func0<Observable<ApproximatedFareForType>>() {
            @Override
            public Observable<ApproximatedFareForType> call() {
                try {
                    return Observable.just(driverOrderManager.getFareInformation(orderId));
                } catch (IOException | JSONException e) {
                    Log.e(TAG, "error getting a fare info", e);
                    return Observable.error(e);
                }
            }
        });
    }
    @Override
    public Observable<LinkedTreeMap> getFinishedOrderResult() {
        return ordersApi.getFinishedOrderResult();
    }
    /**
     * page and sso_token are forwarded unchanged. How pages are numbered is decided by
     * DriverOrderManager.
     */
    @Override
    public Observable<List<Order>> getFinishedOrders(final int page, final String sso_token) {
        return Observable.defer(new Func0<Observable<List<Order>>>() {
            @Override
            public Observable<List<Order>> call() {
                try {
                    return Observable.just(driverOrderManager.getFinishedOrders(page,sso_token));
                } catch (IOException | JSONException e) {
                    Log.e(TAG, "error getting pending orders", e);
                    return Observable.error(e);
                }
            }
        });
    }
    /**
     * Emits a single Integer count from DriverOrderManager, or an error on I/O or JSON failure.
     */
    @Override
    public Observable<Integer> getNumberOfPendingTasks(final String sso_token) {
        return Observable.defer(new Func0<Observable<Integer>>() {
            @Override
            public Observable<Integer> call() {
                try {
                    return Observable.just(driverOrderManager.getNumberOfPendingTasks(sso_token));
                } catch (IOException | JSONException e) {
                    Log.e(TAG, "error getting pending orders", e);
                    return Observable.error(e);
                }
            }
        });
    }

    /**
     * Fetches the order JSON from ApiConstants.API_URL followed by "orders/" and the id, then
     * parses it with orderJsonParser. If setHttpHandler or setOrderJsonParser has not been called,
     * subscribing fails with a NullPointerException that is not caught here.
     */
    @Override
    public Observable<Order> getOrder(long orderId) {
        return Observable.defer(new Func0<Observable<Order>>() {
            @Override
            public Observable<Order> call() {
                try {
                    JSONObject jsonFromWebservice = httpHandler.getJSONFromWebservice(ApiConstants.API_URL + "orders/" + orderId);
                    Order order = orderJsonParser.parse(jsonFromWebservice);
                    return Observable.just(order);
                } catch (JSONException | IOException e) {
                    Log.e(TAG, "Error getting order details", e);
                    return Observable.error(e);
                }
            }
        });
    }

    @Override
    public Observable<OrdersCount> getOrdersCount() {
        return ordersApi.getOrdersCount();
    }
    /**
     * Pending orders without a token, following the same deferred pattern as the other list
     * queries.
     */
    @Override
    public Observable<List<Order>> getPendingOrders() {
        return Observable.defer(new Func0<Observable<List<Order>>>() {
            @Override
            public Observable<List<Order>> call() {
                try {
                    return Observable.just(driverOrderManager.getPendingOrders());
                } catch (IOException | JSONException e) {
                    Log.e(TAG, "error getting pending orders", e);
                    return Observable.error(e);
                }
            }
        });
    }
    /**
     * Token-scoped version of getPendingOrders. The token is captured when the Observable is
     * created.
     */
    @Override
    public Observable<List<Order>> getPendingOrdersWithSSOToken(final String sso_token) {
        return Observable.defer(new Func0<Observable<List<Order>>>() {
            @Override
            public Observable<List<Order>> call() {
                try {
                    return Observable.just(driverOrderManager.getPendingOrdersWithSSOToken(sso_token));
                } catch (IOException | JSONException e) {
                    Log.e(TAG, "error getting pending orders", e);
                    return Observable.error(e);
                }
            }
        });
    }

    /**
     * Turns rating failures into typed errors. A 400 whose body says "Order is already rated"
     * becomes AlreadyRated, and a 404 saying "Order is not found" becomes NotFound. Any other
     * status becomes BaseError.
     */
    @Override
    public Observable<Void> rateOrder(@Body OrderRating orderToRate) {
        return ordersApi.rateOrder(orderToRate).onErrorResumeNext(new Func1<Throwable, Observable<? extends Void>>() {
            @Override
            public Observable<? extends Void> call(Throwable throwable) {
                if (throwable instanceof RetrofitError) {
                    final RetrofitError retrofitError = (RetrofitError) throwable;
                    if (retrofitError.getResponse() != null) {
                        final Error error = (Error) retrofitError.getBodyAs(Error.class);
                        final String errorMessage = error != null ? error.getError() : null;
                        switch (retrofitError.getResponse().getStatus()) {
                            case HttpURLConnection.HTTP_BAD_REQUEST:
                                if (ERROR_ORDER_IS_ALREADY_RATED.equals(errorMessage)) {
                                    return Observable.error(new AlreadyRated(errorMessage));
                                }
                                // A 400 or 404 with any other message breaks out of the switch and
                                // re-emits the original RetrofitError, not a BaseError.
                                break;
                            case HttpURLConnection.HTTP_NOT_FOUND:
                                if (ERROR_ORDER_IS_NOT_FOUND.equals(errorMessage)) {
                                    return Observable.error(new NotFound(errorMessage));
                                }
                                break;
                            // Every status except 400 and 404 lands here, including 5xx, with the
                            // body message or null.
                            default:
                                return Observable.error(new BaseError(errorMessage));
                        }
                    }
                }
                return Observable.error(throwable);
            }
        });
    }
    /**
     * Mirrors accept. An error field in the response becomes BaseError, and any other response
     * emits false. Unlike accept, an IOException here is logged and re-emitted as is.
     */
    @Override
    public Observable<Boolean> reject(final long id) {
        return Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                try {
                    String orders = driverOrderManager.reject(id);
                    Log.d(TAG, "reject journey response: " + orders);
                    Error errorObject = gson.fromJson(orders, Error.class);
                    if (errorObject != null && errorObject.getError() != null) {
                        return Observable.error(new BaseError(errorObject.getError()));
                    }
                    return Observable.just(false);
                } catch (IOException e) {
                    Log.e(TAG, "error reject journey",e);
                    return Observable.error(e);
                }
            }
        });
    }
    /**
     * Needed only by getOrder. It is not final, so it can be replaced later, and the new handler
     * is used by the next subscription.
     */
    public void setHttpHandler(HttpHandler httpHandler) {
        this.httpHandler = httpHandler;
    }
    public void setOrderJsonParser(OrderJsonParser orderJsonParser) {
        this.orderJsonParser = orderJsonParser;
    }
    /**
     * Starts the journey with mode "notified". The response handling matches accept, including
     * false on success. JSONException is also caught here because DriverOrderManager.startJourney
     * declares it.
     */
    @Override
    public Observable<Boolean> startJourney(final long orderId) {
        return Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                try {
                    String orders = driverOrderManager.startJourney(orderId, "notified");
                    Log.d(TAG, "start journey response: " + orders);
                    Error errorObject = gson.fromJson(orders, Error.class);
                    if (errorObject != null && errorObject.getError() != null) {
                        return Observable.error(new BaseError(errorObject.getError()));
                    }
                    return Observable.just(false);
                } catch (IOException | JSONException e) {
                    return Observable.error(e);
                }
            }
        });
    }
    /**
     * Identical to startJourney apart from the "metered" mode string and the error logging.
     */
    @Override
    public Observable<Boolean> startJourneyMetered(final long orderId){
        return Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                try {
                    String orders = driverOrderManager.startJourney(orderId, "metered");
                    Log.d(TAG, "start journey metered response: " + orders);
                    Error errorObject = gson.fromJson(orders, Error.class);
                    if (errorObject != null && errorObject.getError() != null) {
                        return Observable.error(new BaseError(errorObject.getError()));
                    }
                    return Observable.just(false);
                } catch (IOException | JSONException e) {
                    Log.e(TAG, "error start journey metered", e);
                    return Observable.error(e);
                }
            }
        });
    }
    @Override
    public Observable<JsonObject> streetRideApi(@Body StreetRideOrderRequest streetRideOrderRequest){
        return ordersApi.streetRideApi(streetRideOrderRequest);
    }
    /**
     * Pass-through to Retrofit. Unlike finish and rateOrder, it applies no error mapping, so the
     * raw RetrofitError reaches subscribers.
     */
    @Override
    public Observable<Order> updateCancelOrder(@Path("id") long id,@Body CancelOrder cancelorder){
        return ordersApi.updateCancelOrder(id,cancelorder);
    };
    /**
     * Never emits an error. Success emits true, and any exception from DriverOrderManager is
     * logged and emits false, so callers must check the value.
     */
    @Override
    public Observable<Boolean> updateDestination(final long orderId,final Place destination) {
        return Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                try {
                    driverOrderManager.updateOrderDestination(orderId,destination);
                    return Observable.just(true);
                } catch(Exception e) {
                    Log.e(getClass().getName(),"problem during update destination",e);
                    return Observable.just(false);
                }
            }
        });
    }
}
