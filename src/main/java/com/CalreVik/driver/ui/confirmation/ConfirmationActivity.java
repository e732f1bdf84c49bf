/*
 * Shows an incoming order to the driver and handles the choice to accept or decline it. onCreate
 * reads the Order from the launching intent and fills the journey widget and map. For a p2p order
 * that arrives with source GCM while a cab type is loaded, it also starts a countdown; when it
 * expires, the driver goes back online and the starting screen opens. Accept and decline call the
 * orders API, then either open JourneyDetailsActivity or return to the starting screen. Broadcast
 * receivers, the Google API client and fused location updates follow the resume/pause and
 * start/stop pairs, and onDestroy tears down the shared handler, timer and subscription.
 */
package com.CalreVik.driver.ui.confirmation;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.CalreVik.driver.AppUtils;
import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.Intents;
import com.CalreVik.driver.R;
import com.CalreVik.driver.api.AvailabilityManager;
import com.CalreVik.driver.api.DriverAssignedResponse;
import com.CalreVik.driver.api.ErrorCodeReturnedException;
import com.CalreVik.driver.api2.Api;
import com.CalreVik.driver.api2.ApiConstants;
import com.CalreVik.driver.api2.exceptions.BaseError;
import com.CalreVik.driver.async.BaseSubscriber;
import com.CalreVik.driver.async.NetworkSubscriber;
import com.CalreVik.driver.base.navigated.ActivityLabel;
import com.CalreVik.driver.base.navigated.BaseNavigatedActivity;
import com.CalreVik.driver.bus.FinishJourneyEvent;
import com.CalreVik.driver.database.LogsDatabase;
import com.CalreVik.driver.entity.CabType;
import com.CalreVik.driver.entity.Order;
import com.CalreVik.driver.entity.Place;
import com.CalreVik.driver.entity.Surcharges;
import com.CalreVik.driver.fare.JourneyInfoFromOrderExtractor;
import com.CalreVik.driver.map.MapFragmentCallback;
import com.CalreVik.driver.navigation.GeoPointAndDrawable;
import com.CalreVik.driver.navigation.MapNavigationController;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.CalreVik.driver.receivers.DestinationUpdateReceiver;
import com.CalreVik.driver.ui.PermissionActivity;
import com.CalreVik.driver.ui.StartingActivity;
import com.CalreVik.driver.ui.dialogs.CommonNotificationActivity;
import com.CalreVik.driver.ui.dialogs.DriverDialogActivity;
import com.CalreVik.driver.ui.journey.JourneyDetailsActivity;
import com.CalreVik.driver.ui.widgets.ErrorDialog;
import com.CalreVik.driver.ui.widgets.JourneyInfoWidget_M;
import com.CalreVik.driver.utils.DecimalFormating;
import com.CalreVik.driver.utils.ObservableUtils;
import com.CalreVik.driver.utils.ProgressDialogFactory;
import com.CalreVik.driver.utils.time.SystemTime;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.inject.Inject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Func0;

public class ConfirmationActivity extends BaseNavigatedActivity implements LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,MapFragmentCallback {

    private static final String TAG = ConfirmationActivity.class.getSimpleName();
    /**
     * The order on offer. It is read from the extra_order parcelable and is required, since
     * onCreate finishes at once without it.
     */
    private Order orderRequest;
    @BindView(R.id.accept)
    Button btnAccept;
    @BindView(R.id.decline)
    Button btnDecline;
    @BindView(R.id.timer)
    TextView countDownText;
    @BindView(R.id.distance_to_order)
    TextView distance_to_order;
    @Inject
    AvailabilityManager availabilityManager;
    private IncarApp incarapp;
    /**
     * Stays null unless the countdown branch in onCreate runs, which is why acceptOrder and
     * onDestroy null-check it.
     */
    CountDownTimer countDownTimer = null;
    @Inject
    private Api api;
    /**
     * Created in onCreate to drive the three-second distance refresh; onDestroy clears everything
     * posted to it.
     */
    Handler handler;
    /**
     * Static, so code outside the instance can read it; it is set true in onStart and false in
     * onStop.
     */
    public static boolean activityActive = false;
    @BindView(R.id.journey_info_widget)
    JourneyInfoWidget_M journeyInfoWidget;
    @Inject
    private MapNavigationController mapNavigationController;
    @Inject
    private LoginPreferences loginPrefs;
    @Inject
    private JourneyInfoFromOrderExtractor journeyInfoFromOrderExtractor;
    private Dialog progressDialog;
    /**
     * Request code that showConfirmation passes to DriverDialogActivity and that onActivityResult
     * matches.
     */
    private static final int REQUEST_WARNING = 0;
    private NotificationManager notificationManager;
    private OrderAcceptedByAnotherDriverReceiver orderAcceptedByAnotherDriverReceiver;
    private DestinationUpdateReceiver destinationUpdateReceiver;
    private Subscription cancelNotificationSubscription;
    private Window wind;
    /**
     * Location updates are requested every 10 000 ms, and FASTEST_INTERVAL lets them arrive as
     * often as every 5 000 ms.
     */
    private static final long INTERVAL = 1000 * 10;
    private static final long FASTEST_INTERVAL = 1000 * 5;
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    private FusedLocationProviderApi fusedLocationProviderApi = LocationServices.FusedLocationApi;
    /**
     * Starts empty and is replaced only when the extracted journey info has at least one
     * surcharge. acceptOrder casts it to Serializable for the intent extra, so the list must be
     * serializable.
     */
    private List<Surcharges> surchargesList = new ArrayList<>();

    /**
     * Launches this screen for an order, storing it under extra_order, the key onCreate reads
     * back. No source extra is added, so a screen opened this way skips the countdown branch.
     */
    public static void start(Context context, Order orderRequest) {
        Intent intent = new Intent(context, ConfirmationActivity.class);
        intent.putExtra("extra_order", orderRequest);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_confirmation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an extra_order value, orderRequest stays null and the screen closes before any
        // view, receiver or listener is set up.
        if (getIntent().getExtras() != null) {
            orderRequest = getIntent().getParcelableExtra("extra_order");
        }
        if (orderRequest == null) {
            finish();
            return;
        }

        handler = new Handler();
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        wind = this.getWindow();
        // These window flags let the offer appear over the lock screen and turn the display on.
        wind.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        wind.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        wind.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);


        incarapp = (IncarApp) this.getApplication();
        CabType cabType = incarapp.getCabType();

        // Started before the login check, so the delayed job is already subscribed when a
        // logged-out driver is sent away; onDestroy unsubscribes it.
        cancelNotification();
        if (!loginPrefs.isLoggedIn()) {
            StartingActivity.start(ConfirmationActivity.this);
            this.finish();
            return;
        }

        // alarmtime is the countdown length in milliseconds, and isAssignJob decides whether the
        // timer and decline button appear. Both keep these defaults when no cab type is loaded.
        int alarmtime = 0;
        boolean isAssignJob = false;

        // setAssignJob(true) runs before the check below, so with any cab type the only remaining
        // condition is a p2p booking type. Example: a wait time of 30 gives 30 / 1000 = 0, so
        // alarmtime becomes 30 000 ms; a wait time of 30000 gives 30 >= 1 and is used as it is.
        if (cabType != null) {
            cabType.setAssignJob(true);
            // Values below one second are taken as seconds
            alarmtime = orderRequest.getWaitTimeToAcceptJob() / 1000 >= 1 ? orderRequest.getWaitTimeToAcceptJob() : (orderRequest.getWaitTimeToAcceptJob() * 1000) ;
        }
        if (cabType != null && cabType.isAssignJob() && "p2p".equals(orderRequest.getBookingType())) {
            isAssignJob = true;
        }


        // Only an order with source GCM reaches the countdown, because this block closes after the
        // isAssignJob branch. Other sources get no timer, no popped report and no change to the
        // timer text's visibility.
        String source = getIntent().getStringExtra("source");
        if (source != null && source.equals("GCM")) {
            // Falls back to 20 000 ms when no cab type is loaded or the order carries no positive
            // wait time.
            if (cabType == null || orderRequest.getWaitTimeToAcceptJob() <= 0) {
                alarmtime = 20000;
            }

        if (isAssignJob) {

            // Ticks every second and shows the whole seconds left; the division truncates, so 19
            // 600 ms shows as 19.
            countDownTimer = new CountDownTimer(alarmtime, 1000) {

                public void onTick(long millisUntilFinished) {
                    countDownText.setText(String.valueOf(millisUntilFinished / 1000));
                }

                // Expiry counts as no answer: the offer notification is cleared, the driver goes
                // back online and the starting screen replaces this one.
                public void onFinish() {
                    notificationManager.cancel("NEW_ORDER", 8);
                    gotoOnline(ConfirmationActivity.this);
                    Intents.openStartingActivity(ConfirmationActivity.this);
                    ConfirmationActivity.this.finish();
                }
            };
            countDownTimer.start();
            countDownText.setVisibility(View.VISIBLE);
            // Tells the server the offer was shown, only when the countdown runs.
            driverIsPopped(orderRequest.getOrderId());
        } else {
            countDownText.setVisibility(View.GONE);
        }

        }
        // Refreshes the distance label every three seconds from the shared ApiConstants.distance
        // value and reschedules itself after each run. The accept and decline clicks remove it,
        // and onDestroy clears the handler.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                distance_to_order.setText(ApiConstants.distance + "KM");
                Log.d("distance_update", ApiConstants.distance + "KM");
                handler.postDelayed(this, 3000);
            }
        };
        handler.postDelayed(runnable, 3000);

        // The decline button is made visible and styled only for an assign job; otherwise it keeps
        // its layout state.
        if (isAssignJob) {
            btnDecline.setVisibility(View.VISIBLE);
            btnDecline.setBackgroundResource(R.drawable.negative_button_background);
        }

        orderAcceptedByAnotherDriverReceiver = new OrderAcceptedByAnotherDriverReceiver();
        // Set only for a cab type whose distance unit matches 100 METERS, ignoring case; the
        // extractor receives it with each getJourneyInfo call.
        boolean oneHundredMeters = false;
        if (cabType != null && cabType.getSubsDistUnit() != null && cabType.getSubsDistUnit().equalsIgnoreCase("100 METERS")) {
            oneHundredMeters = true;
        }

        journeyInfoWidget.setJourneyInfo(journeyInfoFromOrderExtractor.getJourneyInfo(orderRequest, oneHundredMeters, incarapp.getCabType()),incarapp.getCabType());

        // The rate surge preference is cleared when the extracted info is null or its surge fare
        // string is empty; otherwise it holds that string. getJourneyInfo is computed again for
        // each check here.
        if (journeyInfoFromOrderExtractor != null && journeyInfoFromOrderExtractor.getJourneyInfo(orderRequest, oneHundredMeters, incarapp.getCabType()) != null) {
            if (journeyInfoFromOrderExtractor.getJourneyInfo(orderRequest, oneHundredMeters, incarapp.getCabType()).getRateSurgeFares().equals("")) {
                loginPrefs.setRateSurge("");
            } else {
                loginPrefs.setRateSurge(journeyInfoFromOrderExtractor.getJourneyInfo(orderRequest, oneHundredMeters, incarapp.getCabType()).getRateSurgeFares());
            }
        } else {
            loginPrefs.setRateSurge("");
        }
        if ((journeyInfoFromOrderExtractor.getJourneyInfo(orderRequest, oneHundredMeters, incarapp.getCabType()) != null)
                && (journeyInfoFromOrderExtractor.getJourneyInfo(orderRequest, oneHundredMeters, incarapp.getCabType()).getSurchargesList().size() > 0)) {
            surchargesList = journeyInfoFromOrderExtractor.getJourneyInfo(orderRequest, oneHundredMeters, incarapp.getCabType()).getSurchargesList();
            Log.d("TAG", "surcharges ConfirmationActivity size " + surchargesList.size());
        }

        // Updates the widget's destination text for this order id. It is registered in onResume
        // and unregistered in onPause.
        destinationUpdateReceiver = new DestinationUpdateReceiver(orderRequest.getOrderId(), journeyInfoWidget.getDestinationTextView(), this);

        // Stops the distance refresh before accepting, so the label no longer updates while the
        // request runs.
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(runnable);
                onAccept();
            }
        });

        // Decline stops the refresh and clears the offer notification before calling the reject
        // API.
        btnDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(runnable);
                notificationManager.cancel("NEW_ORDER", 8);
                rejectOrder(orderRequest);
            }
        });

        // Draws the route from the driver's current location to the customer's pickup point, when
        // the widget provides a map view.
        if (journeyInfoWidget.getMapView() != null) {
            mapNavigationController.setMapView(journeyInfoWidget.getMapView());
            mapNavigationController.setDisplayRouteFromCurrentLocation(true);
            GeoPointAndDrawable startPoint = new GeoPointAndDrawable(R.drawable.ic_navigation_customer_point, orderRequest.getStartLocation().getLatLng());
            mapNavigationController.resetPoints(startPoint);
        }

        createLocationRequest();

        // The client connects in onStart and disconnects in onStop; onConnected starts location
        // updates.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addApi(LocationServices.API);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        mGoogleApiClient = builder.build();


        // Records in the local log database that this order was displayed.
        LogsDatabase.getInstance(this, loginPrefs).putMessage("ConfirmationActivity", "displayed new order " + orderRequest.getOrderId(), "");
    }

    /**
     * Reports to the driver assignment API that the offer for orderId was shown. Success and
     * failure are only logged after the base subscriber's own error handling; nothing on screen
     * depends on the result.
     */
    private void driverIsPopped(long orderId) {
        api.getDriverAssigmentApi().driverIsPopped(orderId)
                .compose(ObservableUtils.applyIoSchedulers())
                .subscribe(new NetworkSubscriber<DriverAssignedResponse>(this) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Log.e("123", "error DRIVER POPPED ERROR", e);
                    }

                    @Override
                    public void onNext(DriverAssignedResponse driverAssignedResponse) {
                        Log.d("123", "DRIVER IS POPPED");
                    }
                });
    }

    /**
     * Decides whether the pickup lies beyond the window in which this driver may accept. The
     * window cl, in hours, is the cab type minimum, unless the stored balance reaches the
     * unlimited balance (unlimitDays * 24) or half of it (unlimitDays / 3, integer division, times
     * 24). Example: unlimitDays 7 and a balance at half the threshold give 7 / 3 = 2, so cl = 48.
     * getCabType is used without a null check, so callers must ensure a cab type exists, as
     * onAccept does.
     */
    public boolean isWarningRequired() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext().getApplicationContext());
        long cl = incarapp.getCabType().getMinHrsToAcceptJob();
        float balance = prefs.getFloat("balance", 0);
        if (balance >= incarapp.getCabType().getUnlimitBal()) {
            cl = incarapp.getCabType().getUnlimitDays() * 24;
        } else if (balance >= (incarapp.getCabType().getUnlimitBal() / 2)) {
            cl = incarapp.getCabType().getUnlimitDays() / 3;
            cl = cl * 24;
        }
        String isAdmin = ApiConstants.INCAR_ADMIN;
        boolean toReturn;
        Calendar cl_1 = Calendar.getInstance();
        long systemTimeInMillis = SystemTime.getSystemTime();
        cl_1.setTimeInMillis(systemTimeInMillis);

        if ((isAdmin.equals("1"))) {//if admin or the time more than CL return directly
            toReturn = false;
        } else if (orderRequest.getRequestedPickupTime() > (cl_1.getTimeInMillis() / 1000) + (cl * 60 * 60)) {
            toReturn = true;
        } else {
            toReturn = false;
        }
        return toReturn;
    }

    private void countDistanceAndUpdateUI(Location mCurrentLocation) {
        Location theLocationToCompare = new Location("TAP current order");
        theLocationToCompare.setLatitude(orderRequest.getStartLocation().getLatitude());
        theLocationToCompare.setLongitude(orderRequest.getStartLocation().getLongitude());
    }

    private void gotoOnline(Context context) {
        AppUtils.gotoOnline(context);
    }

    /**
     * With no cab type, or when no warning is needed, the order is accepted at once. When a
     * warning is needed, the xx placeholder in the acceptance text is replaced with the same
     * window isWarningRequired used, in days or hours, and only the warning screen opens.
     * acceptOrder is not called on that path, so the offer stays on screen.
     */
    private void onAccept() {

        notificationManager.cancel("NEW_ORDER", 8);
        if (incarapp.getCabType() == null) {
            // Without a cab type there is no acceptance window to warn about.
            acceptOrder(orderRequest);
        } else if (isWarningRequired()) {

            String middle = getBaseContext().getString(R.string.job_twelve_hour_acceptance);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext().getApplicationContext());
            long cl = incarapp.getCabType().getMinHrsToAcceptJob();
            float balance = prefs.getFloat("balance", 0);
            if (balance >= incarapp.getCabType().getUnlimitBal()) {
                // The number shown follows the balance tiers of isWarningRequired: with
                // unlimitDays 7 it is 7 at the full balance and 7 / 3 = 2 at half.
                middle = middle.replace("xx", incarapp.getCabType().getUnlimitDays() + " " + getString(R.string.days_time));
            } else if (balance >= incarapp.getCabType().getUnlimitBal() / 2) {
                middle = middle.replace("xx", (incarapp.getCabType().getUnlimitDays() / 3) + " " + getString(R.string.days_time));
            } else {
                middle = middle.replace("xx", cl + " " + getString(R.string.hours_time));
            }
            showWarning(middle);

        } else {
            String reqCurrency = incarapp.getCabType().getCurrency();
            String middle = getString(R.string.job_confirm_warning) + " " + reqCurrency + " " + DecimalFormating.getStringFormatted(incarapp.getCabType().getCancelCost()) + "\n" + getString(R.string.job_confirm_no_show) + " " + reqCurrency + " " + DecimalFormating.getStringFormatted(incarapp.getCabType().getNoShowCost());
            String showAlertDialog = getString(R.string.accept_order_dialog_msg);
            acceptOrder(orderRequest);
        }
    }

    /**
     * Opens DriverDialogActivity under REQUEST_WARNING, and the choice comes back through
     * onActivityResult, where result code 1 calls acceptOrder and 0 does nothing.
     */
    public void showConfirmation(String message) {
        DriverDialogActivity.Builder builder = new DriverDialogActivity.Builder(this);
        builder.setTitle(getString(R.string.accept_order_dialog_title))
                .setMessage(message)
                .setNegativeButton(getString(R.string.accept_order_dialog_negative))
                .setPositiveButton(getString(R.string.accept_order_dialog_positive))
                .show(REQUEST_WARNING);
    }

    /**
     * Starts CommonNotificationActivity in a new task with a fixed title and the given message; it
     * is not started for a result, so nothing returns here.
     */
    public void showWarning(String message) {
        Intent intent = new Intent(getBaseContext(), CommonNotificationActivity.class);
        intent.putExtra("title", "Warning!!");
        intent.putExtra("message", message);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Cancels the countdown first, so its expiry cannot send the driver online while the request
     * is in flight. The progress dialog appears on subscription and is hidden on either outcome;
     * on failure, processError may show a dialog and the screen stays open.
     */
    private void acceptOrder(final Order order) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        api.getOrdersApi().accept(order.getOrderId())
                .compose(ObservableUtils.applyIoSchedulers())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showProgressBar();
                    }
                })
                .subscribe(new NetworkSubscriber<Boolean>(this) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        processError(e);
                        hideProgressBar();
                    }

                    @Override
                    public void onNext(Boolean aVoid) {
                        Activity activity = ConfirmationActivity.this;
                        // Posted before JourneyDetailsActivity opens, so anything listening for
                        // FinishJourneyEvent hears it first.
                        EventBus.getDefault().post(new FinishJourneyEvent());
                        Intent intent = new Intent(ConfirmationActivity.this, JourneyDetailsActivity.class);
                        intent.putExtra("extra_order", order);
                        intent.putExtra("count_down", true);
                        intent.putExtra("surcharges", (Serializable) surchargesList);
                        IncarApp.getInstance().setFixedFare(order);
                        // Pickup time is in seconds, so it is scaled to milliseconds, and the
                        // reminder goes 20 minutes earlier. Example: pickup at 5 000 s gives 5 000
                        // 000 ms and a reminder at 3 800 000 ms, which is set only if it is still
                        // in the future.
                        final Long timeToPickup = order.getRequestedPickupTime() * 1000L;
                        Long reminderTime = timeToPickup - (20 * 60 * 1000);
                        Long currentTime = SystemTime.getSystemTime();
                        Log.d(TAG, "order confirmation===" + new Gson().toJson(order).toString());
                        if (reminderTime > currentTime) {
                            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                            Intent intentDouble = new Intent("OrderReminder");
                            intentDouble.putExtra("orderReminder", true);
                            // The order id, narrowed to int, is the request code. With
                            // FLAG_UPDATE_CURRENT, an existing matching PendingIntent for the
                            // OrderReminder action gets its extras updated instead of a second one
                            // being made.
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity.getApplicationContext(), (int) order.getOrderId(), intentDouble, PendingIntent.FLAG_UPDATE_CURRENT);
                            // RTC_WAKEUP fires at wall-clock time and wakes the device if it is
                            // asleep.
                            alarmManager.set(AlarmManager.RTC_WAKEUP, reminderTime, pendingIntent);
                        }
                        hideProgressBar();
                        activity.startActivity(intent);
                        activity.finish();
                    }
                });
    }

    /**
     * Sends the rejection, then returns the driver online and to the starting screen whether the
     * call succeeds or fails; on failure, processError runs first.
     */
    private void rejectOrder(Order order) {
        notificationManager.cancel("NEW_ORDER", 8);
        api.getOrdersApi().reject(order.getOrderId())
                .compose(ObservableUtils.applyIoSchedulers())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showProgressBar();
                    }
                })
                .subscribe(new NetworkSubscriber<Boolean>(this) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        processError(e);
                        hideProgressBar();
                        gotoOnline(ConfirmationActivity.this);
                        Intents.openStartingActivity(ConfirmationActivity.this);
                        ConfirmationActivity.this.finish();
                    }

                    @Override
                    public void onNext(Boolean aVoid) {
                        hideProgressBar();
                        gotoOnline(ConfirmationActivity.this);
                        Intents.openStartingActivity(ConfirmationActivity.this);
                        ConfirmationActivity.this.finish();
                    }
                });
    }


    /**
     * Replaces the order's end location. Because acceptOrder sends this same object, a later
     * acceptance passes the updated destination to JourneyDetailsActivity.
     */
    public void updateDestination(Place place) {
        orderRequest.setEndLocation(place);
    }

    /**
     * Creates the dialog once and reuses it, and does nothing while the activity is finishing so
     * no dialog attaches to a closing window.
     */
    private void showProgressBar() {
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = ProgressDialogFactory.show(ConfirmationActivity.this);
            }
            progressDialog.show();
        }
    }

    private void hideProgressBar() {
        if (!isFinishing() && progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Only ErrorCodeReturnedException, which shows the server message, and BaseError, which shows
     * the exception message, produce a dialog here, and only while the screen is not finishing.
     * Closing either dialog sets the driver online and closes the screen; any other error, or
     * null, shows nothing from this method.
     */
    private void processError(Throwable e) {
        if (e != null && (e instanceof ErrorCodeReturnedException) && !isFinishing()) {
            ErrorDialog dialog = new ErrorDialog(this);
            dialog.setError(((ErrorCodeReturnedException) e).getServerMessage());
            dialog.setCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoOnline(ConfirmationActivity.this);
                    ConfirmationActivity.this.finish();
                }
            });
            dialog.show();
        } else if (e != null && (e instanceof BaseError) && !isFinishing()) {
            ErrorDialog dialog = new ErrorDialog(this);
            dialog.setError(e.getMessage());
            dialog.setCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoOnline(ConfirmationActivity.this);
                    ConfirmationActivity.this.finish();
                }
            });
            dialog.show();
        }
    }


    @Override
    protected ActivityLabel getLabelFromCurrentActivity() {
        return ActivityLabel.NAVIGATION_ACTIVITY;
    }

    /**
     * Each field is null-checked because onCreate can finish early, before the handler, timer or
     * notification manager exist. removeCallbacksAndMessages(null) also drops the pending distance
     * refresh.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (notificationManager != null) {
            notificationManager.cancel("NEW_ORDER", 8);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (cancelNotificationSubscription != null) {
            cancelNotificationSubscription.unsubscribe();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * For REQUEST_WARNING, results 1 and 0 return without calling super; any other request or
     * result code reaches super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_WARNING:
                switch (resultCode) {
                    case 1:
                        acceptOrder(orderRequest);
                        return;

                    case 0:
                        return;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * super is not called, so Back does not leave the screen; it only clears the offer
     * notification.
     */
    @Override
    public void onBackPressed() {
        notificationManager.cancel("NEW_ORDER", 8);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Closes the screen when the order_id extra matches the offered order; a missing extra reads
     * as -1.
     */
    private class OrderAcceptedByAnotherDriverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            long orderId = intent.getLongExtra("order_id", -1);
            if (orderId == orderRequest.getOrderId()) {
                ConfirmationActivity.this.finish();
            }
        }
    }

    /**
     * Asks for fine location under request code 1234, the code onRequestPermissionsResult handles.
     * If the request throws, PermissionActivity opens and this screen finishes.
     */
    private void showPermissionAlert() {
        try {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 1234);
        } catch (Exception e) {
            Intent permission = new Intent(this, PermissionActivity.class);
            permission.putExtra("isFromSplash", false);
            startActivity(permission);
            finish();
        }
    }

    /**
     * Only code 1234 is handled. A grant starts location updates, while a denial opens
     * PermissionActivity and leaves this screen open; other codes are ignored and not passed to
     * super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1234) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                startLocationUpdates();
            } else {
                Intent permission = new Intent(this, PermissionActivity.class);
                permission.putExtra("isFromSplash", false);
                startActivity(permission);
            }
        }
    }

    /**
     * Removing updates needs a connected client, so nothing happens once it has disconnected.
     */
    private void stopLocationUpdates() {
        // Removing location updates
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    /**
     * Either fine or coarse permission is enough; the permission prompt appears only when both are
     * missing.
     */
    private void startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            showPermissionAlert();
        } else {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, ConfirmationActivity.this);
        }
	}
    @Override
    public void onLocationChanged(Location location) {
        countDistanceAndUpdateUI(location);
    }
    /**
     * Undoes the two receiver registrations made in onResume and stops location updates while the
     * screen is not in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(orderAcceptedByAnotherDriverReceiver);
        unregisterReceiver(destinationUpdateReceiver);
        stopLocationUpdates();
    }

    /**
     * Sets the app-wide new-order flag and clears the last_activity preference synchronously with
     * commit, then registers both receivers. Location updates start here only if the client is
     * already connected; otherwise onConnected starts them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IncarApp.isNewOrderNeedToBeShown = true;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("last_activity", "");
        editor.commit();
        IntentFilter filter = new IntentFilter("order_accepted_by_someone_else");
        registerReceiver(orderAcceptedByAnotherDriverReceiver, filter);
        IntentFilter destinationUpdateIntent = new IntentFilter("com.CalreVik.driver.DESTINATION_UPDATE");
        registerReceiver(destinationUpdateReceiver, destinationUpdateIntent);
        if (mGoogleApiClient.isConnected()) {
            startLocationUpdates();
        }
    }

    /**
     * Must run before the client connects, because startLocationUpdates reads mLocationRequest;
     * onCreate calls it before building the client, which connects in onStart.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }
	
    @Override
    public void onConnectionSuspended(int i) {

    }
    @Override
    public void onConnected(Bundle bundle) {
        startLocationUpdates();
    }
    /**
     * Connecting here leads to onConnected, which starts location updates; onStop disconnects it.
     */
    @Override
    public void onStart() {
        super.onStart();
        activityActive = true;
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        activityActive = false;
        mGoogleApiClient.disconnect();
    }

    /**
     * Keeps the Subscription so onDestroy can unsubscribe it; the subscriber only logs the
     * outcome.
     */
    private void cancelNotification() {
        cancelNotificationSubscription = getCancelNotificationJob()
                .compose(ObservableUtils.applyIoSchedulers())
                .subscribe(new BaseSubscriber<Object>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Log.e(TAG, "Error during cancelling a notification", e);
                    }

                    @Override
                    public void onNext(Object o) {
                        Log.i(TAG, "Notification cancelled");
                    }
                });
    }


    /**
     * Deferred so the sleep happens on each subscription, on the thread the composed schedulers
     * subscribe on, not when the Observable is built. It waits 2 500 ms, or 10 000 ms (4 * 2500)
     * when the cab type's alarm value is 5, then emits one null item.
     */
    private Observable<Object> getCancelNotificationJob() {
        return Observable.defer(new Func0<Observable<Object>>() {
            @Override
            public Observable<Object> call() {
                int alarmtime = 1;
                CabType cabType = incarapp.getCabType();
                if (cabType != null && cabType.getAlarm() == 5) {
                    alarmtime = 4;
                }

                try {
                    // An interrupt only prints the stack trace; the single null item is still
                    // emitted afterwards.
                    Thread.sleep(alarmtime * 2500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return Observable.just((Object) null);
            }
        });
    }

    @Override
    public void onMapLoaded() {

    }


}
