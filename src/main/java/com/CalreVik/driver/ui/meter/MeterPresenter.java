/*
 * Runs the taxi meter screen for an accepted order. On view creation it loads the order from the
 * bundles and builds a FareController seeded with the summed surcharges and the stored surge rate.
 * It then starts or resumes a GPS track keyed by the order id, fetches fare info, and begins two
 * polls: a one-second tick that pushes distance, time and fare to the view, and a five-second ETA
 * poll for the destination marker. Location fixes feed the FareController and move the cab icon,
 * and destination changes from a place search or a broadcast replace the current order. Charging
 * encrypts the finish data and posts it; success closes the track and the screen, while a timeout
 * or unresolved host shows the locally computed finish data instead.
 */
package com.CalreVik.driver.ui.meter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.CalreVik.driver.AppUtils;
import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.Intents;
import com.CalreVik.driver.api2.Api;
import com.CalreVik.driver.api2.exceptions.WrongOrderStatus;
import com.CalreVik.driver.async.BaseSubscriber;
import com.CalreVik.driver.async.NetworkSubscriber;
import com.CalreVik.driver.base.mvp.BasePresenter;
import com.CalreVik.driver.data.models.DriverModel;
import com.CalreVik.driver.data.models.OverLayState;
import com.CalreVik.driver.data.models.TripTypeState;
import com.CalreVik.driver.entity.CabEta;
import com.CalreVik.driver.entity.Order;
import com.CalreVik.driver.entity.OrderFinish;
import com.CalreVik.driver.entity.OrderFinishEncode;
import com.CalreVik.driver.entity.Place;
import com.CalreVik.driver.entity.PlaceModel;
import com.CalreVik.driver.entity.Suggestion;
import com.CalreVik.driver.entity.Surcharges;
import com.CalreVik.driver.fare.ApproximatedFareForType;
import com.CalreVik.driver.fare.FareController;
import com.CalreVik.driver.gpsodometer.Track;
import com.CalreVik.driver.locations.LocationListener;
import com.CalreVik.driver.locations.LocationProvider;
import com.CalreVik.driver.places.Places;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.CalreVik.driver.services.OverlayService;
import com.CalreVik.driver.utils.CallerActivityRunner;
import com.CalreVik.driver.utils.EncryptorUtils;
import com.CalreVik.driver.utils.ObservableUtils;
import com.CalreVik.driver.utils.UiUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.inject.Inject;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import roboguice.activity.event.OnResumeEvent;
import roboguice.event.Observes;

import rx.functions.Action0;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * Every view call goes through a private wrapper that checks getView() for null, so network
 * callbacks arriving after the view is gone are dropped silently.
 */
public class MeterPresenter extends BasePresenter<MeterView> implements LocationListener {

    private static final String TAG = MeterPresenter.class.getSimpleName();

    @Inject
    private Context context;

    @Inject
    private Api api;

    @Inject
    private LoginPreferences loginPreferences;

    @Inject
    private LocationProvider locationProvider;

    @Inject
    private CallerActivityRunner callerActivityRunner;

    @Inject
    private Places places;

    /**
     * Application instance, assigned in onViewCreate only after initOrder; it is needed for
     * prefsSmall and every Track call, so startTracking must not run before it is set.
     */
    private IncarApp app;

    /**
     * Current order; the accepted-orders refreshes, the destination broadcast and state restore
     * all replace it, and the ETA poll and navigation read it fresh each time.
     */
    private Order order;

    /**
     * Created only by initOrder when an order is found; every fare, distance, timer and extras
     * call assumes it exists.
     */
    private FareController fareController;

    /**
     * Last GPS fix, used to compute the cab's bearing toward the next fix.
     */
    private Location previousLocation;

    private Location location;

    /**
     * Bearing carried forward when a new fix yields exactly 0.
     */
    private float previousBearing;

    /**
     * Replaced in onViewCreate by the bundle's "surcharges" list and passed to getFinishData when
     * finishing or going offline.
     */
    private List<Surcharges> surchargesList=new ArrayList<>();
    /**
     * Sum of all surcharge amounts, e.g. amounts 2.5 and 3.0 give 5.5; it must be summed before
     * initOrder hands it to the FareController.
     */
    private double airportTax=0;

    /**
     * Registered in onViewCreate for the DESTINATION_UPDATE action and unregistered in
     * onViewDestroy.
     */
    private BroadcastReceiver orderUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // The extra's value is only checked against the -1 default; the order is then
            // refetched from the server rather than taken from the intent.
            if (intent.getExtras() != null && intent.getExtras().getLong("order_id", -1) != -1) {
                api.getOrdersApi().getAcceptedOrders()
                        .compose(ObservableUtils.<List<Order>>applyIoSchedulers())
                        .subscribe(new NetworkSubscriber<List<Order>>(context) {
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                Log.e(TAG, "Error getting order after destination update");
                            }

                            @Override
                            public void onNext(List<Order> orders) {
                                if (!orders.isEmpty()) {
                                    // The first accepted order is treated as the current one.
                                    order = orders.get(0);
                                    // While external navigation is active, the overlay is
                                    // restarted with the new order instead of updating the
                                    // on-screen destination.
                                    if (IncarApp.isActiveNav) {
                                        Log.d("newdestination",order.getEndLocation().getDescription());
                                        openNavigation();
                                    }
                                    else {
                                        if (order != null && order.getEndLocation() != null) {
                                            UiUtils.playNotificationSound(context);
                                            showDestination(order.getEndLocation().getDescription());
                                            // Restarting the poll makes the destination marker
                                            // follow the new end location.
                                            startEtaObservable();
                                        }

                                    }
                                }
                            }
                        });
            }
        }
    };

    private void closeMeter() {

        // The selected track id saved by startTracking identifies which track to stop; an empty id
        // is passed through unchanged when none was saved.
        String id = app.prefsSmall.getString("selectedTrack","");
        Track.stopTimerWait(app, id);
        Track.clearWaitTimer(app, id);
        Track.destroy(app, id);
        // The location tracking service is stopped only when no other track remains, so tracks of
        // other orders keep recording.
        if (!Track.isAnyTrackThere(app)) {
            Intents.stopLocationTrackingService(context);
        }

        // Resets the temporary distance after the track is destroyed; onChargeClick's success path
        // first sets it from the track id via setTempDistance.
        fareController.setTempDistance("0");

    }


    /**
     * Cancels the order's reminder alarm; cancel matches a PendingIntent by action and request
     * code, here the order id cast to int. Any failure is only logged.
     */
    private void endReminderAlarm(long orderId) {
        try {
            Intent intent = new Intent("OrderReminder");
            intent.putExtra("orderReminder", true);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(PendingIntent.getBroadcast(context, (int) orderId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        catch (Exception e) {
            Log.d("CancelOrderHandler", "Error removing reminder alarm");
        }
    }

    /**
     * Loads the approximated fare for the order and hands it to the FareController; loading is
     * shown while the request runs.
     */
    private void getFareInfo() {
            Log.d("booking type ===", order.getBookingType());
            subscribe(api.getOrdersApi().getFareInfo(order.getOrderId())
                    .compose(ObservableUtils.<ApproximatedFareForType>applyIoSchedulers())
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            showLoading();
                        }
                    })
                    .doOnCompleted(new Action0() {
                        @Override
                        public void call() {
                            hideLoading();
                        }
                    })
                    .subscribe(new NetworkSubscriber<ApproximatedFareForType>(context) {
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);

                            Log.e(TAG, "Error starting meter", e);
                            // doOnCompleted does not run on error, so loading is hidden here as
                            // well.
                            hideLoading();
                        }

                        @Override
                        public void onNext(ApproximatedFareForType approximatedFareForType) {
                            Log.d(TAG,"approximate fare info"+new Gson().toJson(approximatedFareForType));
                            fareController.setFareInformation(approximatedFareForType);
                        }
                    }));
    }

    private void hideLoading() {
        if (getView() != null) {
            getView().hideLoading();
        }
    }

    private void hideNavigationView() {
        if (getView() != null) {
            getView().hideNavigationProgress();
        }
    }

    private void hideWidgets(EnumSet<MeterView.Widget> widgets) {
        if (getView() != null) {
            getView().hideWidgets(widgets);
        }
    }

    /**
     * A order in the model bundle overrides one from the saved bundle; the FareController is built
     * only when an order was found.
     */
    private void initOrder(Bundle model, Bundle bundle) {
        if (bundle != null) {
            try {
                order = bundle.getParcelable("extra_order");
            } catch (Exception pe) {
                Log.e(TAG, pe.toString(), pe);
            }
        }
        if (model != null && model.getParcelable("extra_order") != null) {
            order = model.getParcelable("extra_order");
        }
        if (order == null) {
            order = bundle.getParcelable("extra_order");
        } else {
            fareController = new FareController(context, order);
            fareController.setAirportTax(airportTax);
            // An empty stored surge rate means no surge (0.0); any other value is parsed with
            // Double.valueOf, which throws on non-numeric text.
            if (!loginPreferences.getRateSurge().equals("")) {
                fareController.setSurgePrice(Double.valueOf(loginPreferences.getRateSurge()));
            }
            else{
                fareController.setSurgePrice(0.0);
            }
        }

    }

    private void initView() {
        if (order.getEndLocation() != null) {
            showDestination(order.getEndLocation().getDescription());
        } else {
            showDestination(null);
        }
    }

    /**
     * A WrongOrderStatus error removes every stored track before the message is shown.
     */
    private void processError(Throwable e) {
        if (e instanceof WrongOrderStatus) {
            Track.removeAllTracks(app);

        }
        showError(e.getMessage());
    }

    /**
     * Shows offline finish data only when the cause is a socket timeout or an unknown host; other
     * errors do nothing here.
     */
    private void processOffline(Throwable error) {
        System.out.println("MASUK PROCEESS OFFLINE #1");
        if ((error.getCause() instanceof SocketTimeoutException)
                || (error.getCause() instanceof UnknownHostException)) {
            System.out.println("MASUK PROCEESS OFFLINE");
            showOffline();
        }
    }

    private void showCab(LatLng cabPosition, float bearing) {
        if (getView() != null) {
            getView().showCab(cabPosition, bearing);
        }
    }

    private void showChargeExtrasPopup(double tollsCharge, double parkingCharge) {
        if (getView() != null) {
            getView().showChargeExtrasPopup(tollsCharge, parkingCharge);
        }
    }

    private void showDestination(String address) {
        if (getView() != null) {
            getView().showDestination(address);
        }
    }

    private void showDestinationMarker(LatLng position, String address) {
        if (getView() != null) {
            getView().showDestinationMarker(position, address);
        }
    }

    private void showDistance(String distance) {
        if (getView() != null) {
            getView().showDistance(distance);
        }
    }

    private void showError(String error) {
        if (getView() != null) {
            getView().showError(error);
        }
    }

    private void showFare(String fare) {
        if (getView() != null) {
            getView().showFare(fare);
        }
    }

    private void showLoading() {
        if (getView() != null) {
            getView().showLoading();
        }
    }

    /**
     * The finish data is computed locally from the FareController and surcharges so the view can
     * present the fare without a server response.
     */
    private void showOffline() {

        if (getView() != null) {
            OrderFinish offlineData = fareController.getFinishData(surchargesList);
            getView().showOffline(offlineData);
        }
    }

    private void showTime(String time) {
        if (getView() != null) {
            getView().showTime(time);
        }
    }

    private void showWidgets(EnumSet<MeterView.Widget> widgets) {
        if (getView() != null) {
            getView().showWidgets(widgets);
        }
    }

    /**
     * Any earlier ETA poll under the same key is cancelled first, so only one runs at a time.
     */
    private void startEtaObservable() {
        unsubscribe("eta_tracking");

        // The interval emits at once and then every five seconds, and each tick makes one ETA
        // request for the order.
        subscribe("eta_tracking", rx.Observable.interval(0L, 5L, TimeUnit.SECONDS)
                .flatMap(new Func1<Long, rx.Observable<CabEta>>() {
                    @Override
                    public rx.Observable<CabEta> call(Long aLong) {
                        // The order field is read on every tick, so a replaced order takes effect
                        // on the next poll.
                        return api.getOrdersApi().getEta(order.getOrderId());
                    }
                })
                .retryWhen(new Func1<rx.Observable<? extends Throwable>, rx.Observable<?>>() {
                    @Override
                    public rx.Observable<?> call(rx.Observable<? extends Throwable> observable) {
                        // Each error is delayed five seconds and then resubscribes, restarting the
                        // poll instead of ending it.
                        return observable.delay(5L, TimeUnit.SECONDS);
                    }
                })
                .compose(ObservableUtils.<CabEta>applyIoSchedulers())
                .subscribe(new NetworkSubscriber<CabEta>(context) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Log.e(TAG, "Error getting location and eta", e);
                    }

                    @Override
                    public void onNext(CabEta cabEta) {
                        if (cabEta != null) {
                            CabEta.Eta eta = cabEta.getEta();
                            // The destination marker is updated only for fixed-fare trips;
                            // otherwise the ticks change nothing on screen.
                            boolean fixedFare = IncarApp.getInstance().getFixedFare().isFixedFare();
                            if (fixedFare) {
                                if (eta != null) {
                                    int min;
                                    // The duration is divided by 60 and rounded, e.g. 150 gives
                                    // 2.5, rounded to 3; values of 60 or less show 1.
                                    if (eta.getDuration() > 60) {
                                        min = (int) Math.round(eta.getDuration() / 60.0);
                                    } else {
                                        min = 1;
                                    }
                                    showDestinationMarker(cabEta.getOrder().getLocation(), min + "\n" + "min");
                                } else {
                                    // A missing ETA still places the marker, with an empty label.
                                    showDestinationMarker(cabEta.getOrder().getLocation(), "");
                                }
                            }
                        }
                    }
                }));
    }

    private void startNavigation(boolean start) {
        if (getView() != null) {
            getView().startNavigationProgress(start);
        }
    }

    /**
     * Reuses the track named "track" plus the order id (e.g. "track42" for order 42) when it
     * exists, otherwise asks Track for a new id. It then starts recording, remembers the id as the
     * selected track and fetches fare info.
     */
    private void startTracking() {
        String selId =  app.prefsSmall.getString("selectedTrack","");
        Log.d("TAG","selId "+selId);
        String newId = "track" + order.getOrderId();
        Log.d("TAG","newId "+newId);
        boolean isExist = Track.isTrackExist(app, newId);
        Log.d("TAG","isExist "+newId);
        if (!isExist) {
            newId = Track.generateId(app, order.getOrderId());
        }
        Track.startTracking(app, newId);

        // The preference is written only when the id changed, avoiding a redundant edit on resume.
        if(!newId.equals(selId)) {
            app.prefsSmall.edit().putString("selectedTrack", newId).apply();
        }
        getFareInfo();
    }

    /**
     * Ticks are produced on a new thread and handled on the main thread; ticks arriving while the
     * main thread is busy are dropped, not queued.
     */
    private void startUpdateObservable() {
        subscribe("update_observable", rx.Observable.interval(0L, 1L, TimeUnit.SECONDS, rx.schedulers.Schedulers.newThread())
                .onBackpressureDrop()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Long>() {

                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        Log.e(TAG, "Error during updating data", error);
                    }

                    @Override
                    public void onNext(Long aLong) {
                        Log.d(TAG, "tick " + aLong);
                        updateView();
                    }
                }));
    }

    private void stopOverlayService() {
        Intent i = new Intent(context, OverlayService.class);
        context.stopService(i);
    }
    
    /**
     * Refreshes the order from the accepted-orders list once on creation and updates the shown
     * destination text.
     */
    private void updateOrder() {
        subscribe(api.getOrdersApi().getAcceptedOrders()
                .compose(ObservableUtils.<List<Order>>applyIoSchedulers())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoading();
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        hideLoading();
                    }
                })
                .subscribe(new NetworkSubscriber<List<Order>>(context) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Log.e(TAG, "Error getting order after destination update");
                        hideLoading();
                    }

                    @Override
                    public void onNext(List<Order> orders) {
                        if (!orders.isEmpty()) {
                            order = orders.get(0);

                            if (order != null && order.getEndLocation() != null) {
                                showDestination(order.getEndLocation().getDescription());
                            }
                        }
                    }
                }));
    }

    /**
     * Called every second by the update tick; each call recomputes the fare inside FareController.
     */
    private void updateView() {
        showDistance(fareController.getDistance());
        showTime(fareController.getTimer());
        showFare(fareController.updateAndGetFare(false));
    }

    void makeCall() {
        AppUtils.goToPhone(context, order.getPhone());
    }

    void onBackPressed() {
        // With no end location the destination text is cleared by passing null.
        if (order.getEndLocation() != null) {
            showDestination(order.getEndLocation().getDescription());
        } else {
            showDestination(null);
        }
    }

    void onCallClick() {
        if (getView() != null) {
            getView().showCallConfirm(order.getPhone());
        }
    }

    /**
     * Builds the finish data, sends it encrypted, and on success closes the meter; network
     * failures fall back to the offline display.
     */
    void onChargeClick() {

        Log.d("onChargeClick","distance "+fareController.getDistance());

        final Gson gson = new Gson();

        // The finish data is serialised to JSON before encryption.
        String jsonEndFinish = gson.toJson(fareController.getFinishData(surchargesList));

        fareController.getFinishData(surchargesList);

        Log.d("TAG",  "DATA FINISH OBJECT : " +jsonEndFinish);

        String ssoToken = loginPreferences.getSsoToken();
        String orderId = String.valueOf(order.getOrderId());

        // The finish payload is sent encrypted with keys derived from the SSO token and the order id
        String key1 = EncryptorUtils.md5(ssoToken + orderId);

        String jsonFinish = "";
        try{
            // The arguments are the MD5 of the order id, key1, the JSON, and the MD5 of the token;
            // if encryption throws, jsonFinish stays empty and is still posted.
            jsonFinish = EncryptorUtils.encrypt(EncryptorUtils.md5(orderId),
                    key1,jsonEndFinish,EncryptorUtils.md5(ssoToken));
        }catch(Exception e){
            e.printStackTrace();
        }


        System.out.println("ENCRYPT PLAIN : "+jsonFinish);

        OrderFinishEncode orderFinishEncode = new OrderFinishEncode();
        orderFinishEncode.setEncBooking(jsonFinish);


        // This subscription is not added through subscribe(), so it keeps running if the view is
        // destroyed.
        api.getOrdersApi().finish(order.getOrderId(), orderFinishEncode)
                .compose(ObservableUtils.<OrderFinish.Response>applyComputeSchedulers())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoading();
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        hideLoading();
                    }
                })
                .subscribe(new NetworkSubscriber<OrderFinish.Response>(context) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        System.out.println("MASUK ON ERROR");
                        System.out.println("CAUSE ERROR : "+e.getCause());
                        Log.e(TAG, e.getMessage(), e);
                        hideLoading();
                        // The same causes processOffline checks select the offline path; any other
                        // error goes to processError.
                        if ((e.getCause() instanceof SocketTimeoutException)
                                || (e.getCause() instanceof UnknownHostException)) {
                            processOffline(e);
                        } else {
                            processError(e);
                        }
                    }

                    @Override
                    public void onNext(OrderFinish.Response response) {
                        // The temporary distance is set from the track id before onMeterClose
                        // destroys the track.
                        setTempDistance();
                        Log.d(TAG,"finish response=="+new Gson().toJson(response));
                        onMeterClose(response);
                    }
                });
    }

    void onChatMessage() {
        if (getView() != null) {
            getView().showChatMessage(order, loginPreferences);
        }
    }

    /**
     * Stores the tolls and parking entered in the extras popup; onExtrasClick pre-fills that popup
     * with the current values.
     */
    void onExtrasChange(double tolls, double parking) {
        fareController.setTolls(tolls);
        fareController.setParking(parking);
    }

    public void onExtrasClick() {
        showChargeExtrasPopup(fareController.getTolls(), fareController.getParking());
    }

    /**
     * Receives each GPS fix from LocationProvider after onViewCreate registers this presenter.
     */
    @Override
    public void onLocationReceived(Location location) {
        float bearing = 0;
        if (previousLocation != null) {
            // On the first fix there is no previous location, so the bearing stays 0 and the
            // FareController gets no previous point.
            bearing = previousLocation.bearingTo(location);
            // A bearing of exactly 0 is treated as no heading and the last bearing is reused,
            // keeping the cab icon's direction.
            if (Float.compare(bearing, 0) == 0) {
                bearing = previousBearing;
            }
            previousBearing = bearing;
            fareController.setPreviousLocation(previousLocation, previousBearing);
        }
        previousLocation = location;

        Log.d("onLocationReceived",  "cab latitude " + location.getLatitude());
        Log.d("onLocationReceived",  "cab longitude " + location.getLongitude());
        showCab(new LatLng(location.getLatitude(), location.getLongitude()), bearing);
        // The fix is passed to the FareController after the marker update so distance and fare use
        // it on the next tick.
        fareController.setLocation(location);
    }

    /**
     * The track is always closed, but the view is closed only when a response is present.
     */
    void onMeterClose(OrderFinish.Response response) {
        closeMeter();
        if (getView() != null && response != null) {
            getView().closeMeter(response);
        }
    }

    /**
     * Cancels any earlier search, resolves the suggestion to a place, and sends it as the new
     * destination. The zip pairs the place with the server's status so both reach the subscriber
     * together.
     */
    void onPlacesSuggestionClick(final Suggestion suggestion) {
        Log.d("click suggesstion","onclick suggesstion");
        unsubscribe("searching_place");
        subscribe("searching_place",
                places.detail(suggestion)
                        .flatMap(new Func1<PlaceModel, rx.Observable<androidx.core.util.Pair<PlaceModel, Boolean>>>() {
                            @Override
                            public rx.Observable<androidx.core.util.Pair<PlaceModel, Boolean>> call(final PlaceModel placeModel) {

                                Place place = new Place(placeModel.getAddress(),
                                        placeModel.getLocation().latitude, placeModel.getLocation().longitude);

                                return rx.Observable.zip(rx.Observable.just(placeModel),
                                        api.getOrdersApi()
                                                .updateDestination(order.getOrderId(), place),
                                        new Func2<PlaceModel, Boolean, androidx.core.util.Pair<PlaceModel, Boolean>>() {
                                            @Override
                                            public androidx.core.util.Pair<PlaceModel, Boolean> call(PlaceModel model,
                                                                                    Boolean status) {
                                                return androidx.core.util.Pair.create(model, status);
                                            }
                                        });
                            }
                        })
                        .compose(ObservableUtils.<androidx.core.util.Pair<PlaceModel, Boolean>>applyIoSchedulers())
                        .doOnSubscribe(new Action0() {
                            @Override
                            public void call() {
                                showLoading();
                            }
                        })
                        .doOnCompleted(new Action0() {
                            @Override
                            public void call() {
                                hideLoading();
                            }
                        })
                        .subscribe(new NetworkSubscriber<androidx.core.util.Pair<PlaceModel, Boolean>>(context) {
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                Log.e(TAG, e.getMessage(), e);
                                hideLoading();
                            }

                            @Override
                            public void onNext(androidx.core.util.Pair<PlaceModel, Boolean> result) {
                                PlaceModel placeModel = result.first;
                                boolean success = result.second;

                                // The local end location and ETA poll change only when the server
                                // reports success; a false status leaves the order unchanged.
                                if (success) {
                                    Place place = new Place(placeModel.getAddress(),
                                            placeModel.getLocation().latitude,
                                            placeModel.getLocation().longitude);
                                    order.setEndLocation(place);
                                    startEtaObservable();
                                }
                            }
                        }));
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The current order is kept when the saved state holds none.
        if (savedInstanceState.getParcelable("extra_order") != null) {
            order = savedInstanceState.getParcelable("extra_order");
        }
    }

    /**
     * Each time the screen resumes, the overlay started by openNavigation is stopped.
     */
    public void onResumeEvent(@Observes OnResumeEvent event) {
        stopOverlayService();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("extra_order", order);
    }

    /**
     * Location updates stop here; unregistering a receiver that is not registered throws, which is
     * logged and ignored.
     */
    @Override
    public void onViewDestroy() {
        super.onViewDestroy();
        locationProvider.stopLocationUpdates(this);
        if (orderUpdateReceiver != null) {
            try {
                context.unregisterReceiver(orderUpdateReceiver);
            } catch (Throwable e) {
                Log.e(TAG, "Error unregister order update receiver", e);
            }
        }
    }

    /**
     * Opens turn-by-turn navigation to the end location, or to the start location when no end is
     * set. isActiveNav is set before launching, so later destination broadcasts restart the
     * overlay instead of updating the screen.
     */
    void openMagNavigation() {
        if (order.getEndLocation() != null) {
            IncarApp.isActiveNav = true;
            LatLng position = order.getEndLocation().getLatLng();
            if (position != null) {
                try {
                    // Locale.ENGLISH keeps a dot as the decimal separator in the coordinates.
                    String geo = String.format(Locale.ENGLISH, "google.navigation:q=%f,%f",
                            position.latitude, position.longitude);
                    Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse(geo));
                    navigation.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    navigation.setPackage("com.google.android.apps.maps");
                    context.startActivity(navigation);
                    // On success no new-order screen is flagged; a launch failure sets the flag to
                    // true.
                    IncarApp.isNewOrderNeedToBeShown = false;
                } catch (Exception e) {
                    Log.e(TAG, "Error starting navigation", e);
                    IncarApp.isNewOrderNeedToBeShown = true;
                }
            }
        } else {
            IncarApp.isActiveNav = true;
            LatLng position = order.getStartLocation().getLatLng();
            // A null position launches nothing, yet isActiveNav is already true.
            if (position != null) {
                try {
                    String geo = String.format(Locale.ENGLISH, "google.navigation:q=%f,%f",
                            position.latitude, position.longitude);
                    Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse(geo));
                    navigation.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    navigation.setPackage("com.google.android.apps.maps");
                    context.startActivity(navigation);
                    IncarApp.isNewOrderNeedToBeShown = false;
                } catch (Exception e) {
                    Log.e(TAG, "Error starting navigation", e);
                    IncarApp.isNewOrderNeedToBeShown = true;
                }
            }
        }
    }

    /**
     * Starts the overlay with the current order and sets the shared driver model to the map
     * overlay and the final-destination trip state.
     */
    void openNavigation() {
        startOverlayService();
        DriverModel.INSTANCE.setOverLayState(OverLayState.MAP);
        DriverModel.INSTANCE.setTripState(TripTypeState.TO_FINAL_DESTINATION);
    }

    /**
     * Hands the selected track id to the FareController; nothing happens when the app is not yet
     * set or no track is selected.
     */
    void setTempDistance() {
        if (app != null) {
            String trackId = app.prefsSmall.getString("selectedTrack", "");
            if (!trackId.isEmpty()) {
                fareController.setTempDistance(trackId);
            }
        }
    }

    void startOverlayService() {
        Intent i = new Intent(context, OverlayService.class);
        i.putExtra("extra_order", order);
        i.putExtra("screen_type", 1);
        // From Android O on, a service started while the app may be in the background must be
        // started as a foreground service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            androidx.core.content.ContextCompat.startForegroundService(context, i);
        } else {
            context.startService(i);
        }
    }

    /**
     * Order matters: surcharges are summed before initOrder builds the FareController, and app is
     * set before startTracking uses it.
     */
    @Override
    public void onViewCreate(Bundle model, Bundle bundle, MeterView view) {
        super.onViewCreate(model, bundle, view);
        // The surcharges and later the count_down flag come from bundle, so bundle must not be
        // null here.
        surchargesList=(List<Surcharges>)bundle.getSerializable("surcharges");
        if(surchargesList != null && surchargesList.size() > 0 ){
            for(int i=0;i<surchargesList.size();i++){
                airportTax = airportTax + surchargesList.get(i).getAmount();
            }
        }

        initOrder(model, bundle);
        app = (IncarApp) context.getApplicationContext();
        startTracking();
        if (order != null) {
            // The reminder alarm for this order is cancelled once the meter is running.
            endReminderAlarm(order.getOrderId());
        }
        initView();
        startUpdateObservable();
        startEtaObservable();
        showWidgets(loginPreferences.getMeterLayoutWidgets());
        // Hidden widgets are the complement of the configured ones, e.g. all {A, B, C} minus
        // configured {A} hides {B, C}.
        EnumSet<MeterView.Widget> hideWidgets = EnumSet.allOf(MeterView.Widget.class);
        hideWidgets.removeAll(loginPreferences.getMeterLayoutWidgets());
        hideWidgets(hideWidgets);

        locationProvider.requestLocationUpdates(MeterPresenter.this);
        // The receiver is registered only after the order and FareController exist, since its
        // callback uses them.
        context.registerReceiver(orderUpdateReceiver, new IntentFilter("com.CalreVik.driver.DESTINATION_UPDATE"));
        // The order is refreshed from the server even though one came from the bundle.
        updateOrder();
        if (order.getEndLocation() != null) {
            // With an end location, the navigation progress starts according to the bundle's
            // count_down flag; otherwise it is hidden.
            startNavigation(bundle.getBoolean("count_down"));
        } else {
            hideNavigationView();
        }


    }
}
