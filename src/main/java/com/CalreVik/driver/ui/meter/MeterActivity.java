/*
 * Runs the live trip meter screen for one order. The presenter pushes fare, distance, time,
 * destination and cab position into this view, which draws them on widgets and a map and sends
 * user taps back to the presenter. Cab and destination markers share one camera-framing routine.
 * Two broadcast receivers, registered in onResume and unregistered in onPause, react to order
 * changes. An isStopService flag on the application object is shared between the navigation
 * button, onPause and onResume, and decides when the overlay service is stopped.
 */
package com.CalreVik.driver.ui.meter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.CalreVik.driver.AppUtils;
import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.Intents;
import com.CalreVik.driver.R;
import com.CalreVik.driver.api2.Api;
import com.CalreVik.driver.async.BaseSubscriber;
import com.CalreVik.driver.base.mvp.BaseMvpActivity;
import com.CalreVik.driver.base.navigated.ActivityLabel;
import com.CalreVik.driver.cabs.CarIconsForTypeProvider;
import com.CalreVik.driver.database.OrdersDatabase;
import com.CalreVik.driver.entity.Order;
import com.CalreVik.driver.entity.OrderFinish;
import com.CalreVik.driver.entity.Suggestion;
import com.CalreVik.driver.entity.Surcharges;
import com.CalreVik.driver.map.ExtendedMapFragment;
import com.CalreVik.driver.map.MapFragmentCallback;
import com.CalreVik.driver.navigation.LatLngInterpolator;
import com.CalreVik.driver.navigation.MarkerAnimation;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.CalreVik.driver.services.OverlayService;
import com.CalreVik.driver.ui.chat.ChatActivity;
import com.CalreVik.driver.ui.homescreen.HomescreenActivity;
import com.CalreVik.driver.ui.meter.adapters.PlacesAdapter;
import com.CalreVik.driver.ui.widgets.CustomAutoCompleteTextView;
import com.CalreVik.driver.ui.widgets.CustomButton;
import com.CalreVik.driver.ui.widgets.ErrorDialog;
import com.CalreVik.driver.utils.BitmapCache;
import com.CalreVik.driver.utils.DecimalFormating;
import com.CalreVik.driver.utils.MapUtils;
import com.CalreVik.driver.utils.ObservableUtils;
import com.CalreVik.driver.utils.OneClickListener;
import com.CalreVik.driver.utils.UiUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DatabaseReference;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import roboguice.inject.InjectExtra;

import rx.functions.Func0;
import rx.functions.Func1;

/**
 * View half of the meter screen, and the map callback. The layout is bound by ButterKnife, the
 * injected fields and the "extra_order" intent extra by RoboGuice, and the presenter comes from
 * the injected provider through createPresenter.
 */
public class MeterActivity extends BaseMvpActivity<MeterView, MeterPresenter> implements MeterView, MapFragmentCallback {
    /**
     * Passed to MarkerAnimation.animateMarker in showCab to move the existing cab marker from its
     * old position to the new one.
     */
    private static final LatLngInterpolator INTERPOLATOR = new LatLngInterpolator.Linear();

    /**
     * Request code checked in onActivityResult. The presenter charges only when the screen
     * launched with it returns RESULT_FIRST_USER.
     */
    public static final int REQUEST_CONFIRMATION = 5;
    /**
     * Milliseconds before the first tick of the navigation countdown in startNavigationProgress.
     */
    public static final int OPEN_NAVIGATION_DELAY = 500;
    /**
     * Milliseconds between countdown ticks. Each tick also advances the progress bar by this
     * amount, so the bar's maximum of 3000 is reached after about 188 ticks.
     */
    public static final int OPEN_NAVIGATION_INTERVAL = 16;

    private static final String TAG = MeterActivity.class.getSimpleName();

    /**
     * Holds the rendered destination marker bitmap under the key "destination". Emptied in
     * onDestroy.
     */
    private final BitmapCache bitmapCache = new BitmapCache();

    /**
     * ButterKnife fills these from R.layout.activity_meter. ButterKnife cannot bind private
     * fields, so they are package-private.
     */
    @BindView(R.id.fare)
    TextView fare;
    @BindView(R.id.distance)
    TextView distance;
    @BindView(R.id.time)
    TextView time;
    /**
     * Container for the distance, time and fare rows. hideWidgets hides it only when every widget
     * is hidden, and showWidgets always shows it.
     */
    @BindView(R.id.journey_info)
    ViewGroup journeyInfo;
    @BindView(R.id.distance_info)
    ViewGroup distanceInfo;
    @BindView(R.id.time_info)
    ViewGroup timeInfo;
    @BindView(R.id.fare_info)
    ViewGroup fareInfo;
    @BindView(R.id.destination)
    CustomAutoCompleteTextView destinationTV;
    @BindView(R.id.finish)
    CustomButton finish;
    @BindView(R.id.loading)
    ProgressBar loading;
    @BindView(R.id.chat_icon)
    ImageView chatIcon;
    @BindView(R.id.btn_call)
    ImageView btnCall;
    /**
     * Panel holding the countdown progress bar. showNavigation and hideNavigation swap it with the
     * finish button, so only one of the two is visible.
     */
    @BindView(R.id.navigation1)
    RelativeLayout navigation1;
    @BindView(R.id.navigation)
    ImageButton navigation;
    @BindView(R.id.navigation_progress)
    ProgressBar navigationProgress;

    /**
     * Order from the launching intent. The fare-change receiver matches broadcasts against its id,
     * and clearChatData builds its chat keys from it.
     */
    @InjectExtra("extra_order")
    private Order orderRequest;

    @Inject
    private CarIconsForTypeProvider newCarIconsForTypeProvider;

    @Inject
    private Api api;

    /**
     * createPresenter takes the presenter from here. onStop also goes through this provider
     * instead of getPresenter().
     */
    @Inject
    private Provider<MeterPresenter> meterPresenter;

    @Inject
    private PlacesAdapter placesAdapter;

    private IncarApp app;

    /**
     * Created on the first showCab call once the map is ready, then only animated.
     * zoomToAllMarkers counts it when framing the camera.
     */
    private Marker cabMarker;
    /**
     * Created on the first rendered marker, then moved and given a new icon. When the destination
     * becomes null it is hidden, not removed.
     */
    private Marker destinationPlaceMarker;

    private ExtendedMapFragment mapFragment;

    private Dialog progressDialog;

    private org.java_websocket.client.WebSocketClient webSocketClient;

    private AlertDialog phoneDialog;

    private AlertDialog extrasDialog;

    private AlertDialog tripSummaryDialog;

    private ChangeTripFareReceiver changeTripFareReceiver;

    private AdminPanelOrderUpdate adminPanelOrderUpdateReceiver;

    /**
     * Empty unless the intent carries "surcharges". Passed to the trip-info screen by both
     * closeMeter and showOffline.
     */
    private List<Surcharges> surchargesList = new ArrayList<>();

    /**
     * Set by startNavigationProgress and reset to false on each resume.
     */
    private boolean startCountDown = false;

    /**
     * Running countdown subscription. onBackPressed unsubscribes it and sets it to null.
     */
    private rx.Subscription openNavigation;

    /**
     * Set when a countdown runs to completion. From then on startNavigationProgress(true) starts
     * no new countdown for the life of this activity.
     */
    private boolean afterProgressNavigation = false;

    /**
     * Read from the "open_chat" extra. When true, onCreate asks the presenter to open the chat
     * straight away.
     */
    boolean openChat = false;

    /**
     * The finished-order response and the surcharges go to the trip-info screen. Finishing removes
     * the meter from the back stack.
     */
    @Override
    public void closeMeter(OrderFinish.Response orderFinish) {
      Intents.openDriverTripInfoActivity(this, orderFinish,surchargesList);
      finish();
    }

    /**
     * On a press outside the focused text field, clears its focus and hides the keyboard. The raw
     * screen coordinates are tested against the field's global visible rectangle. The event is
     * always passed on to super, so the tap still reaches its target.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();

            if ( v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);

                if (!outRect.contains((int)ev.getRawX(), (int)ev.getRawY())) {
                    v.clearFocus();
                    UiUtils.hideKeyboard(this, v);
                }
            }
        }
        return super.dispatchTouchEvent( ev );
    }

    @Override
    protected ActivityLabel getLabelFromCurrentActivity() {
        return ActivityLabel.METER_ACTIVITY;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_meter;
    }

    @Override
    public void goBackHome() {
        startActivity(new Intent(this, HomescreenActivity.class));
        finish();
    }

    @Override
    public void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    @Override
    public void hideNavigationProgress() {
        hideNavigation();
    }

    /**
     * Each row is hidden on its own, e.g. a set of just {Distance} hides only the distance row.
     * The surrounding container goes only when the set holds all of Widget.ALL_WIDGETS.
     */
    @Override
    public void hideWidgets(EnumSet<Widget> widgetsToHide) {
        if (widgetsToHide.containsAll(Widget.ALL_WIDGETS)) {
            journeyInfo.setVisibility(View.GONE);
        }
        if (widgetsToHide.contains(Widget.Distance)) {
            distanceInfo.setVisibility(View.GONE);
        }
        if (widgetsToHide.contains(Widget.Time)) {
            timeInfo.setVisibility(View.GONE);
        }
        if (widgetsToHide.contains(Widget.Fare)) {
            fareInfo.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CONFIRMATION && resultCode == Activity.RESULT_FIRST_USER) {
            getPresenter().onChargeClick();
        }
    }

    /**
     * Cancelling the countdown first skips its onCompleted, so afterProgressNavigation stays false
     * and a later startNavigationProgress(true) can start a new countdown. The presenter then
     * decides what back does.
     */
    @Override
    public void onBackPressed() {
        if (openNavigation != null) {
            openNavigation.unsubscribe();
            openNavigation = null;
            hideNavigation();
        }
        getPresenter().onBackPressed();
    }

    @Override
    protected MeterPresenter createPresenter() {
        return meterPresenter.get();
    }

    @OnClick(R.id.btn_call)
    void onCallClick() {
        getPresenter().onCallClick();
    }

    @OnClick(R.id.chat_icon)
    void onChatMessage() {
        getPresenter().onChatMessage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before anything else so closeMeter and showOffline can pass the list on.
        if(getIntent().getSerializableExtra("surcharges")!=null){
            surchargesList  = (List<Surcharges>) getIntent().getSerializableExtra("surcharges");
        }

        // Kept for showCab, which needs the cab type to choose the marker icon.
        app = (IncarApp) getApplication();
        if (getIntent() != null && getIntent().hasExtra("open_chat")) {
            openChat = getIntent().getBooleanExtra("open_chat", false);
        }

        Log.d(TAG, " openChat " + openChat);

        mapFragment = (ExtendedMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);


        changeTripFareReceiver = new ChangeTripFareReceiver();
        adminPanelOrderUpdateReceiver = new AdminPanelOrderUpdate();

        // showDestination and updateDestinationButton detach and reattach this adapter around
        // every setText call.
        destinationTV.setAdapter(placesAdapter);
        
        // A touch on the field stops the overlay, left-aligns it and clears the hint. Returning
        // false lets the field still take focus and place the cursor.
        destinationTV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                stopOverlayService();
                destinationTV.setGravity(Gravity.START);
                destinationTV.setHint("");
                return false;
            }
        });

        destinationTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Clearing the field puts the hint back, drops focus and keyboard, stops the overlay
            // and asks the presenter to open navigation.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    destinationTV.setHint(R.string.meter_tap_to_enter_destination);
                    destinationTV.clearFocus();
                    UiUtils.hideKeyboard(MeterActivity.this, destinationTV);
                    stopOverlayService();
                    getPresenter().openNavigation();
                }
            }
        });
        // The chosen suggestion goes to the presenter, then focus and keyboard are dismissed.
        destinationTV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                stopOverlayService();
                Suggestion suggestion = placesAdapter.getItem(position);
                getPresenter().onPlacesSuggestionClick(suggestion);
                destinationTV.clearFocus();
                UiUtils.hideKeyboard(MeterActivity.this, destinationTV);
            }
        });

        Log.d(TAG, " openChat " + openChat);
        // Runs after all listeners are attached, so the chat opens on the first creation when
        // launched with open_chat=true.
        if (openChat) {
            getPresenter().onChatMessage();
        }

        // Stops the overlay only while no destination is entered. Returning false lets the click
        // listener set in updateDestinationButton still fire.
        navigation.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (destinationTV.getText().toString().isEmpty()) {
                    stopOverlayService();
                }
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        bitmapCache.evictAll();
        stopOverlayService();

    }

    /**
     * Order of steps: remove the chat nodes, stop the overlay, set isStopService to true so later
     * pauses keep stopping the overlay, then have the presenter charge.
     */
    @OnClick(R.id.finish)
    void onFinishClick() {
        clearChatData();
        stopOverlayService();

        IncarApp.getInstance().isStopService = true;
        getPresenter().onChargeClick();
    }

    /**
     * The two unregister calls pair with the registrations in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // isStopService is false only after the navigation button was used. In that case leaving
        // for navigation does not stop the overlay here.
        if (IncarApp.getInstance().isStopService){
            stopOverlayService();

        }

        unregisterReceiver(changeTripFareReceiver);
        unregisterReceiver(adminPanelOrderUpdateReceiver);
    }

    /**
     * On coming back to this screen, asks the presenter to open navigation when the stored order
     * is not fixed-fare and its booking type is not "event_ride" (case ignored).
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (!IncarApp.getInstance().getFixedFare().isFixedFare() && !IncarApp.getInstance().getFixedFare().getBookingType().equalsIgnoreCase("event_ride")){
            getPresenter().openNavigation();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered on every resume to match the unregistration in onPause. UPDATE_ORDER_METERED
        // broadcasts go to the fare-change receiver, ORDER_UPDATE broadcasts to the trip-ended
        // receiver.
        AppUtils.registerAppReceiver(this, changeTripFareReceiver, new IntentFilter("com.CalreVik.driver.UPDATE_ORDER_METERED"));
        AppUtils.registerAppReceiver(this, adminPanelOrderUpdateReceiver, new IntentFilter("com.CalreVik.driver.ORDER_UPDATE"));

        Log.i("CURRENT ACTIVITY",MeterActivity.class.getName());

        IncarApp.isActiveNav = false;
        startCountDown = false;
        Log.d(TAG,"stop service="+ IncarApp.getInstance().isStopService);

        // On returning from navigation with the flag false, stops the overlay now and resets the
        // flag, so the next pause stops it as well.
        if (!IncarApp.getInstance().isStopService){
            stopOverlayService();
            IncarApp.getInstance().isStopService = true;
        }

        // Fixed-fare orders ask the presenter to open navigation on every resume, not only on
        // restart.
        if(IncarApp.getInstance().getFixedFare().isFixedFare()){
            getPresenter().openNavigation();
        }

    }

    @OnClick(R.id.slide_button)
    void onSlideButtonClick() {
        openNavigationDrawer();
    }

    /**
     * Lets the presenter record its interim distance whenever the screen leaves view.
     */
    @Override
    protected void onStop() {
        super.onStop();
        meterPresenter.get().setTempDistance();
    }

    @Override
    public void onMapLoaded() {
    }

    /**
     * If the map is not ready yet, no marker is made and the next call tries again. Every call
     * also hands the location to the places adapter and reframes the camera.
     */
    @Override
    public void showCab(LatLng location, float bearingInDegrees) {
        if (cabMarker == null) {
            if (mapFragment != null && mapFragment.getGoogleMap() != null) {
                // Icon is the vector drawable the provider returns for the category of the app's
                // current cab type.
                String cabType = app.getCabType().getCategory();
                 GoogleMap googleMap = mapFragment.getGoogleMap();
                MarkerOptions markerOptions = new MarkerOptions()
                          .position(location)
                        .rotation(bearingInDegrees)
                          .icon(AppUtils.bitmapDescriptorFromVector(
                                        this,
                                        newCarIconsForTypeProvider.getIconDrawableResIdForType(cabType)));
                cabMarker = googleMap.addMarker(markerOptions);
            }
        } else {
            MarkerAnimation.animateMarker(cabMarker, location, bearingInDegrees, INTERPOLATOR);
        }

        placesAdapter.setLocation(location);
        zoomToAllMarkers();
    }

    private void hideNavigation() {
        navigation1.setVisibility(View.INVISIBLE);
        finish.setVisibility(View.VISIBLE);
    }

    /**
     * defer renders the bitmap only when someone subscribes, on whatever scheduler the subscriber
     * applies. Each render overwrites the single "destination" cache entry.
     */
    private rx.Observable<MarkerOptions> loadMarkerIcon(LatLng location, String etaText) {
        return rx.Observable.defer(new Func0<rx.Observable<MarkerOptions>>() {
            @Override
            public rx.Observable<MarkerOptions> call() {
                final Bitmap bitmap = MapUtils.createBitmapFromLayout(
                        MeterActivity.this,
                        R.layout.marker_drop,
                        etaText
                );
                bitmapCache.put("destination", bitmap);
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(location)
                        .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap));
                return rx.Observable.just(markerOptions);
            }
        });
    }

    /**
     * The dialog cannot be cancelled by touching outside it. Yes asks the presenter to call and
     * leaves the dialog open; No dismisses it. The message is the localized prompt followed by the
     * number and "?".
     */
    @Override
    public void showCallConfirm(String phone) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        View confirmPhone = getLayoutInflater().inflate(R.layout.popup_call_confirm, null);
        mBuilder.setView(confirmPhone);
        mBuilder.setCancelable(false);
        phoneDialog = mBuilder.create();
        phoneDialog.show();

        TextView confirmMessage = (TextView) confirmPhone.findViewById(R.id.call_confirm_message);
        confirmMessage.setText(getString(R.string.do_you_want_call)+phone+"?");

        Button callYes = (Button) confirmPhone.findViewById(R.id.call_yes);
        callYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPresenter().makeCall();
            }
        });

        Button callNo = (Button) confirmPhone.findViewById(R.id.call_no);
        callNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneDialog.dismiss();
            }
        });
    }

    /**
     * Fields start with the current tolls and parking, formatted. Save parses both and sends them
     * to the presenter before dismissing; close and back dismiss without changes. The dialog
     * cannot be cancelled, so only these three buttons close it.
     */
    @Override
    public void showChargeExtrasPopup(double tolls, double parking) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        View extras = getLayoutInflater().inflate(R.layout.popup_add_extras, null);
        mBuilder.setView(extras);

        final EditText tollsText = (EditText) extras.findViewById(R.id.tolls);
        tollsText.setText(DecimalFormating.getStringFormatted(tolls));

        final EditText parkingText = (EditText) extras.findViewById(R.id.parking);
        parkingText.setText(DecimalFormating.getStringFormatted(parking));

        ImageView addExtrasClose = (ImageView) extras.findViewById(R.id.add_extras_close);
        addExtrasClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                extrasDialog.dismiss();
            }
        });

        Button extrasBack = (Button) extras.findViewById(R.id.extras_back);
        extrasBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                extrasDialog.dismiss();
            }
        });

        Button extrasSave = (Button) extras.findViewById(R.id.extras_save);
        extrasSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                double tolls = DecimalFormating.parseDouble(tollsText.getText().toString());
                double parking = DecimalFormating.parseDouble(parkingText.getText().toString());
                getPresenter().onExtrasChange(tolls, parking);
                extrasDialog.dismiss();
            }
        });

        mBuilder.setCancelable(false);
        extrasDialog = mBuilder.create();
        extrasDialog.show();
    }

    /**
     * Order id, phone and name come from the parameter. The "extra_order" extra is this activity's
     * own injected order. The message extra starts empty.
     */
    @Override
    public void showChatMessage(Order orderRequest, LoginPreferences loginPreferences) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("order_id", orderRequest.getOrderId());
        intent.putExtra("extra_message", "");
        intent.putExtra("user_id", String.valueOf(loginPreferences.getId()));
        intent.putExtra("user_phone", orderRequest.getPhone());
        intent.putExtra("user_name", orderRequest.getName());
        intent.putExtra("extra_order", this.orderRequest);
        startActivity(intent);
    }

    /**
     * An empty destination is centered under the hint, a filled one is left-aligned. Text is set
     * and focus cleared before the button's icon and action are switched.
     */
    @Override
    public void showDestination(String destinationString) {
        if (TextUtils.isEmpty(destinationString)) {
            destinationTV.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            destinationTV.setGravity(Gravity.START);
        }
        updateDestinationText(destinationString);
        destinationTV.clearFocus();
        updateDestinationButton(destinationString);
    }

    /**
     * A non-null location renders the marker off the caller's thread, then creates or updates the
     * map marker and reframes. A null location only hides an existing marker.
     */
    @Override
    public void showDestinationMarker(final LatLng location, final String etaText) {
        if (location != null) {
            loadMarkerIcon(location, etaText)
                    .compose(ObservableUtils.applyIoSchedulers())
                    .subscribe(new BaseSubscriber<MarkerOptions>() {
                        @Override
                        public void onError(Throwable error) {
                            super.onError(error);
                            Log.e(TAG, "Error displaying a destination", error);
                        }

                        @Override
                        public void onNext(MarkerOptions markerOptions) {
                            if (destinationPlaceMarker == null) {
                                if (mapFragment != null && mapFragment.getGoogleMap() != null) {
                                    destinationPlaceMarker = mapFragment.getGoogleMap().addMarker(markerOptions);
                                }
                            } else {
                                destinationPlaceMarker.setPosition(markerOptions.getPosition());
                                destinationPlaceMarker.setIcon(markerOptions.getIcon());
                            }

                            zoomToAllMarkers();
                        }
                    });
        } else {
            if (destinationPlaceMarker != null) {
                destinationPlaceMarker.setVisible(false);
            }
        }
    }

    @Override
    public void showDistance(String distanceString) {
        // The value is wrapped in <b> and rendered as HTML, so markup in the string is
        // interpreted.
        Log.d("TAG","distance "+distanceString);
        distance.setText(Html.fromHtml("<b>" + distanceString + "</b>"));
    }

    /**
     * Skipped while the activity is finishing. Closing the dialog always tells the presenter the
     * meter closed. Only when the message is "Order is already finished" (case ignored) does it
     * also return to the home screen.
     */
    @Override
    public void showError(final String message) {
        if (!isFinishing()) {
            final ErrorDialog errorDialog = new ErrorDialog(MeterActivity.this);
            errorDialog.setError(message);
            errorDialog.setCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG,"onclick close");
                    getPresenter().onMeterClose(null);
                    if(message.equalsIgnoreCase("Order is already finished")){
                        goBackHome();
                    }
                }
            });
            errorDialog.show();
        }
    }

    @Override
    public void showFare(String fareString) {

        // A fixed-fare order shows its stored total with an "MMK" prefix and ignores fareString.
        // Otherwise the presenter's string is shown as given.
        Order order = IncarApp.getInstance().getFixedFare();
        if (order != null && order.isFixedFare()){
            fare.setText(Html.fromHtml("<b>MMK" + order.getActTotFare() + "</b>"));
        }else {
            fare.setText(Html.fromHtml("<b>" + fareString + "</b>"));
        }

    }

    @Override
    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    /**
     * Saves the finish data to the local orders database before opening the offline trip-info
     * screen and closing the meter.
     */
    @Override
    public void showOffline(OrderFinish orderFinish) {
        System.out.println("MASUK OFFLINE");
        OrdersDatabase.getInstance(getBaseContext()).addFinishData(orderFinish);
        Intents.openDriverTripInfoActivityOffline(this, orderFinish,surchargesList);
        finish();
    }

    @Override
    public void showTime(String timeString) {
        time.setText(Html.fromHtml("<b>" + timeString + "</b>"));
    }

    /**
     * The container is always shown. Only the listed rows are made visible, and rows not in the
     * set keep their current state.
     */
    @Override
    public void showWidgets(EnumSet<Widget> widgetsToShow) {
        journeyInfo.setVisibility(View.VISIBLE);
        if (widgetsToShow.contains(Widget.Distance)) {
            distanceInfo.setVisibility(View.VISIBLE);
        }
        if (widgetsToShow.contains(Widget.Time)) {
            timeInfo.setVisibility(View.VISIBLE);
        }
        if (widgetsToShow.contains(Widget.Fare)) {
            fareInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * show=false hides the panel at once. show=true starts a countdown unless one has already
     * completed. A countdown cancelled by back can start again.
     */
    @Override
    public void startNavigationProgress(boolean show) {
        startCountDown = show;
        if (startCountDown) {

            if (!afterProgressNavigation) {
                // The first tick comes after 500 ms, then one every 16 ms. takeUntil passes the
                // tick that meets its test and then completes. 187*16=2992 does not exceed 3000
                // but 188*16=3008 does, so ticks 0 to 188 arrive over about 3.5 s.
                openNavigation = rx.Observable.interval(OPEN_NAVIGATION_DELAY, OPEN_NAVIGATION_INTERVAL, TimeUnit.MILLISECONDS)
                        .takeUntil(new Func1<Long, Boolean>() {
                            @Override
                            public Boolean call(Long tick) {
                                return tick * OPEN_NAVIGATION_INTERVAL > 3000;
                            }
                        })
                        .compose(ObservableUtils.applyIoSchedulers())
                        .doOnSubscribe(new rx.functions.Action0() {
                            @Override
                            public void call() {
                                showNavigation();
                                navigationProgress.setProgress(0);
                                navigationProgress.setMax(3000);
                            }
                        })
                        .onBackpressureDrop()
                        .onBackpressureDrop()
                        .subscribe(new BaseSubscriber<Long>() {
                            @Override
                            public void onCompleted() {
                                hideNavigation();
                                afterProgressNavigation = true;
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                Log.e(TAG, "Error updating counter", e);
                                hideNavigation();
                            }

                            @Override
                            public void onNext(Long tick) {
                                // Progress is the elapsed tick time, e.g. tick 100 gives 1600 of
                                // 3000. The final tick's 3008 is past the maximum and shows as
                                // full.
                                navigationProgress.setProgress(tick.intValue() * OPEN_NAVIGATION_INTERVAL);
                            }
                        });
            }
        } else {
            hideNavigation();
        }


    }

    private void showNavigation() {
        navigation1.setVisibility(View.VISIBLE);
        finish.setVisibility(View.INVISIBLE);
    }

    private void stopOverlayService() {
        Intent intent = new Intent(this, OverlayService.class);
        stopService(intent);
    }

    /**
     * No destination: a search icon that opens the field for typing. With a destination: the
     * navigation icon, and the field is set to the destination text. The adapter is detached
     * around setText so the text set here does not trigger suggestion filtering.
     */
    private void updateDestinationButton(String destination) {
        if (TextUtils.isEmpty(destination)) {
            navigation.setImageResource(R.drawable.ic_search);
            navigation.setOnClickListener(new OneClickListener() {
                @Override
                protected void oneClick(View view) {
                    destinationTV.setGravity(Gravity.START);
                    destinationTV.setHint("");
                    destinationTV.requestFocusFromTouch();
                    destinationTV.requestFocus();
                    UiUtils.showKeyboard(MeterActivity.this, destinationTV);
                }
            });
        } else {
            destinationTV.setAdapter(null);
            destinationTV.setText(destination);
            destinationTV.setAdapter(placesAdapter);
            navigation.setImageResource(R.drawable.ic_meter_activity_navigation);
            navigation.setOnClickListener(new OneClickListener() {
                @Override
                protected void oneClick(View view) {
                    // Clears the flag before handing off, so onPause leaves the overlay running
                    // and the next onResume stops it.
                    IncarApp.getInstance().isStopService = false;
                    getPresenter().openMagNavigation();
                }
            });
        }
    }

    /**
     * When a stored order exists and is not fixed-fare, the field is blanked instead, e.g. a
     * metered trip showing destination "Airport" gets an empty field. The adapter is swapped out
     * around setText as in updateDestinationButton.
     */
    private void updateDestinationText(String destination) {
        if (IncarApp.getInstance().getFixedFare()!=null && !IncarApp.getInstance().getFixedFare().isFixedFare()){
            destination = "";
        }
        destinationTV.setAdapter(null);
        destinationTV.setText(destination);
        destinationTV.setAdapter(placesAdapter);
    }

    /**
     * With both markers, animates to their bounds with 170 px padding. With only the cab, jumps to
     * it at zoom 18. With only a destination, nothing happens. The move goes through
     * setOnMapLoadedCallback, and each call replaces the earlier callback, so only the latest
     * framing is kept.
     */
    private void zoomToAllMarkers() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int markers = 0;
        if (cabMarker != null) {
            markers++;
            builder.include(cabMarker.getPosition());
        }
        if (destinationPlaceMarker != null) {
            markers++;
            builder.include(destinationPlaceMarker.getPosition());
        }

        if (mapFragment != null && mapFragment.getGoogleMap() != null) {
            if (markers >= 2) {
                final LatLngBounds bounds = builder.build();
                mapFragment.getGoogleMap().setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        mapFragment.getGoogleMap().animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(bounds, 170));
                    }
                });
            } else if (cabMarker != null) {
                mapFragment.getGoogleMap().setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        mapFragment.getGoogleMap().moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(cabMarker.getPosition(), 18));
                    }
                });
            }
        }
    }

    /**
     * Acts only when the broadcast's "order_id" matches this order; a missing extra reads as -1.
     * Turns the order into a metered one, stores it on the application, clears the destination,
     * shows the fare-changed dialog and hides the destination marker.
     */
    private class ChangeTripFareReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            long orderid = intent.getLongExtra("order_id", -1);
            if (orderid == orderRequest.getOrderId()){
                stopOverlayService();
                Log.d(TAG,"meter order==="+new com.google.gson.Gson().toJson(orderRequest));
                orderRequest.setFixedFare(false);
                IncarApp.getInstance().setFixedFare(orderRequest);

                destinationTV.setHint(R.string.meter_tap_to_enter_destination);
                destinationTV.setText("");

                AppUtils.showChangeTripDialog(MeterActivity.this,getString(R.string.changetrip_fare), false);
                showDestinationMarker(null,"");
            }

        }
    }

    /**
     * Has no order-id check, so any ORDER_UPDATE broadcast stops the overlay, shows the trip-ended
     * dialog and removes the "isfixedfare" preference.
     */
    private class AdminPanelOrderUpdate extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            stopOverlayService();

            AppUtils.showChangeTripDialog(MeterActivity.this,getString(R.string.trip_ended), true);

            SharedPreferences.Editor mPref = PreferenceManager.getDefaultSharedPreferences(MeterActivity.this).edit();
            mPref.remove("isfixedfare");
            mPref.apply();
        }
    }

    /**
     * Builds the keys "P"+customer id and "D"+cab id, and the room name "D<cab>-P<customer>", e.g.
     * cab 7 with customer 12 gives "D7-P12". Deletes both user nodes and the room's messages. The
     * deletions finish in the background after this returns, and their results are not checked.
     */
    public void clearChatData(){
        String uid = "P"+orderRequest.getCustomer_id();
        String driverId = "D"+orderRequest.getDriver().getCabId();
        String roomName = driverId+"-"+uid;
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference("users").child(uid).removeValue(new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(com.google.firebase.database.DatabaseError error, com.google.firebase.database.DatabaseReference reference) {

            }
        });
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference("users").child(driverId).removeValue(new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(com.google.firebase.database.DatabaseError error, com.google.firebase.database.DatabaseReference reference) {

            }
        });
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference("messages").child(roomName).removeValue(new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(com.google.firebase.database.DatabaseError error, com.google.firebase.database.DatabaseReference reference) {

            }
        });

    }

}
