package com.CalreVik.driver.ui.journey;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.gavinliu.android.lib.shapedimageview.ShapedImageView;

import com.CalreVik.driver.AppUtils;
import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.Intents;
import com.CalreVik.driver.R;
import com.CalreVik.driver.api.BaseError;
import com.CalreVik.driver.api.ErrorCodeReturnedException;
import com.CalreVik.driver.api.MenuListeners;
import com.CalreVik.driver.api2.Api;
import com.CalreVik.driver.api2.ApiConstants;
import com.CalreVik.driver.async.BaseSubscriber;
import com.CalreVik.driver.async.NetworkSubscriber;
import com.CalreVik.driver.base.navigated.ActivityLabel;
import com.CalreVik.driver.base.navigated.BaseNavigatedActivity;
import com.CalreVik.driver.bus.ChatScreenEvent;
import com.CalreVik.driver.bus.ChatViewEvent;
import com.CalreVik.driver.bus.FinishJourneyEvent;
import com.CalreVik.driver.data.models.DriverModel;
import com.CalreVik.driver.data.models.OverLayState;
import com.CalreVik.driver.data.models.TripTypeState;
import com.CalreVik.driver.entity.CancelOrder;
import com.CalreVik.driver.entity.CancelReason;
import com.CalreVik.driver.entity.Order;
import com.CalreVik.driver.entity.Place;
import com.CalreVik.driver.entity.Surcharges;
import com.CalreVik.driver.entity.request.ChatRequest;
import com.CalreVik.driver.fare.JourneyInfoFromOrderExtractor;
import com.CalreVik.driver.gpsodometer.Track;
import com.CalreVik.driver.map.ExtendedMapFragment;
import com.CalreVik.driver.map.MapFragmentCallback;
import com.CalreVik.driver.navigation.GeoPointAndDrawable;
import com.CalreVik.driver.navigation.MapNavigationController;
import com.CalreVik.driver.navigation.RouteProvider;
import com.CalreVik.driver.preferences.HeaderPreferences;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.CalreVik.driver.services.OverlayService;
import com.CalreVik.driver.ui.chat.ChatActivity;
import com.CalreVik.driver.ui.dialogs.CommonNotificationActivity;
import com.CalreVik.driver.ui.dialogs.DriverDialogActivity;
import com.CalreVik.driver.ui.homescreen.HomescreenActivity;
import com.CalreVik.driver.ui.widgets.ErrorDialog;
import com.CalreVik.driver.ui.widgets.JourneyInfoWidget;
import com.CalreVik.driver.utils.CallerActivityRunner;
import com.CalreVik.driver.utils.GpsProvider;
import com.CalreVik.driver.utils.ObservableUtils;
import com.CalreVik.driver.utils.ProgressDialogFactory;
import com.CalreVik.driver.utils.UiUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.inject.Inject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.java_websocket.client.WebSocketClient;

import roboguice.inject.InjectExtra;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Func1;

public class JourneyDetailsActivity extends BaseNavigatedActivity implements View.OnClickListener, MapFragmentCallback {

    private static final String TAG = JourneyDetailsActivity.class.getSimpleName();

    /**
     * Every result for this request code sends the driver to the home screen, whatever the result
     * code.
     */
    private static final int REQUEST_DIALOG_USER_CANCELED = 0;
    /**
     * Used by showConfirmation. A result code of 1 counts as accept and reruns the current stage
     * without asking again.
     */
    private static final int REQUEST_CONFIRMATION = 5;

    /**
     * First countdown tick in milliseconds; OPEN_NAVIGATION_INTERVAL is the spacing of the ticks
     * after it.
     */
    public static final int OPEN_NAVIGATION_DELAY = 500;
    public static final int OPEN_NAVIGATION_INTERVAL = 16;

    @Inject
    private Api api;

    /**
     * onCreate reads this extra again, and the destination receiver may later replace the order.
     */
    @InjectExtra("extra_order")
    private Order orderRequest;

    @BindView(R.id.full_name_tv)
    TextView fullNameTV;

    @BindView(R.id.phone_number)
    TextView phoneNumberTV;

    @BindView(R.id.profile_pic)
    ShapedImageView profilePicIV;

    @BindView(R.id.notes)
    TextView notesTv;

    @Inject
    private HeaderPreferences headerPreferences;

    @Inject
    private MapNavigationController mapNavigationController;

    @BindView(R.id.distance_to_order)
    TextView distance_to_order;

    @BindView(R.id.host_call_layout)
    RelativeLayout hostCallLayout;

    @BindView(R.id.info_layout)
    RelativeLayout infoLayout;

    @BindView(R.id.navigation)
    ViewGroup navigation;

    @BindView(R.id.navigation_progress)
    ProgressBar navigationProgress;

    @BindView(R.id.navigation_counter)
    TextView navigationCounter;

    private Dialog progressDialog;

    /**
     * Button for beginning and ending the journey.
     */
    @BindView(R.id.start_end_journey_button)
    Button startEndJourney;
    @BindView(R.id.journey_info)
    JourneyInfoWidget journeyInfoWidget;
    @Inject
    private JourneyInfoFromOrderExtractor journeyInfoFromOrderExtractor;

    private ExtendedMapFragment mapfragment;

    private IncarApp incarApp;


    /*this field will indicate if the drivers confirms that journey is started, after assigned order*/
    private boolean isNotified = false;
    /**
     * Together with isNotified this picks the stage in startEndJourneyButtonClicked. It is set
     * only by setAsEndJourney.
     */
    private boolean isMetered = false;
    private boolean callavailable = false;
    private boolean startCountDown = false;
    /**
     * onChatEvent opens ChatActivity only while this holds "fromJourney". Each ChatScreenEvent
     * replaces the value.
     */
    private String statusScreen = "fromJourney";
    boolean isFixedFare = false;
    private List<Surcharges> surchargesList = new ArrayList<>();

    /**
     * Non-null from onCreate only when the "count_down" extra is true. While it is set, Back
     * cancels the countdown instead of leaving the screen.
     */
    private Subscription openNavigation;
    private CanceledReceiver cancelReceiver;
    private ChangeTripFareReceiver changeTripFareReceiver;
    private AdminPanelOrderUpdate adminPanelOrderUpdateReceiver;

    ArrayList<CancelReason> cancelReasons;
    @Inject
    private RouteProvider routeProvider;

    @Inject
    private LoginPreferences loginPreferences;

    @Inject
    private CallerActivityRunner callerActivityRunner;
    /**
     * Refreshes the distance text every 3 s from ApiConstants.distance.
     */
    Handler handler;
    Runnable runnable;

    /*chat */
    private WebSocketClient webSocketClient;
    private DatabaseReference baseDB;
    private ValueEventListener baseDBListener;

    private DatabaseReference messagesDB;
    private ValueEventListener messagesDBListener;

    /**
     * While true, onChatEvent does not start another ChatActivity. The message button sets it
     * before opening the chat.
     */
    private boolean isShowingChat = false;

    SensorManager mySensorManager;
    /**
     * Non-cancelable. Accept opens the location settings. The window is only reachable after
     * create(), so its background is set between create() and show().
     */
    private void buildAlertMessageEnableGps () {
        final AlertDialog.Builder builder = new AlertDialog.Builder(JourneyDetailsActivity.this);
        builder.setMessage(getString(R.string.dialog_gps_disabled_positive))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.btn_accept),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        })
                .setNegativeButton(getString(R.string.btn_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });
        final AlertDialog alert = builder.create();
        alert.getWindow().setBackgroundDrawableResource(android.R.color.white);
        alert.show();
    }

    /**
     * Chat ids are "D" plus the cab id and "P" plus the customer id. The chat node is both joined
     * by "-": cab 12 and customer 34 give "D12-P34". Errors are only logged. Here the driver part
     * comes from the order's cab id, while chatBadgeCount and the lifecycle status writes build it
     * from the login id.
     */
    public void clearChatHistory(){
        if (messagesDBListener != null) messagesDB.removeEventListener(messagesDBListener);
        String driverUserId = "D" + orderRequest.getDriver().getCabId();
        String passengerUserId = "P" + orderRequest.getCustomer_id();

        FirebaseDatabase.getInstance().getReference("users").child(passengerUserId).removeValue((databaseError, databaseReference) -> {
            if(databaseError!=null) {
                Log.d("TripInProgress", "onComplete: " + databaseError.getMessage());
            }
        });
        FirebaseDatabase.getInstance().getReference("users").child(driverUserId).removeValue((databaseError, databaseReference) -> {
            if(databaseError!=null) {
                Log.d("TripInProgress", "onComplete: " + databaseError.getMessage());
            }
        });

        /*CLEAR CHAT HISTORY*/
        String chatId = driverUserId + "-" + passengerUserId;
        FirebaseDatabase.getInstance().getReference("messages").child(chatId).removeValue((databaseError, databaseReference) -> {
            if(databaseError!=null) {
                Log.d("TripInProgress", "onComplete: " + databaseError.getMessage());
            }
        });


        // With both references null, onPause, onResume and onDestroy skip their chat steps from
        // now on.
        baseDB = null;
        messagesDB = null;
    }

    /**
     * Chat setup runs only after the sign-in task succeeds. If it fails, baseDB and messagesDB
     * stay null, so the lifecycle methods skip their chat steps and no badge is counted.
     */
    public void fireBaseAuth(){
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        mAuth.signInAnonymously().addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // Sign in success, update UI with the signed-in user's information
                    baseDB = FirebaseDatabase.getInstance().getReference("users");

                    final String driverUserId = "D" + loginPreferences.getId();
                    final String driverUserName = orderRequest.getDriver().getName();
                    // A null image is written as a single space, so the photo field always holds a
                    // string.
                    final String driverUserDp = loginPreferences.getDriverImage()==null?" "
                            : loginPreferences.getDriverImage();;
                    final String driverMobileNumber = orderRequest.getDriver().getPhone();

                    final String passengerUserId = "P" + orderRequest.getCustomer_id();
                    final String passengerUserName = orderRequest.getName();
                    final String passengerUserDp = orderRequest.getPassenger_image() == null ?
                            " " : orderRequest.getPassenger_image();
                    final String passengerMobileNumber = orderRequest.getPhone();
                    final String passenger_fcm_token = orderRequest.getPassenger_FCM_Token();

                    baseDBListener = new ValueEventListener() {
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Log.d("Database Error",databaseError.getMessage());
                        }

                        // Runs on every change under "users" and rewrites both profiles each time.
                        // The location field holds the same "D<id>-P<id>" chat id that
                        // clearChatHistory and chatBadgeCount use for the messages node.
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            /*CHAT TABLE STRUCTURE*/
                            baseDB.child(driverUserId).child("conversations_list").child("/" +
                                    passengerUserId).child("location").setValue((Object) (driverUserId + "-" + passengerUserId));
                            baseDB.child(driverUserId).child("conversations_list").child(passengerUserId).child("typing").setValue(Boolean.valueOf(false));
                            baseDB.child(driverUserId).child("info").child("name").setValue((Object) driverUserName);
                            baseDB.child(driverUserId).child("info").child("photo").setValue((Object) driverUserDp);
                            baseDB.child(driverUserId).child("info").child("id").setValue((Object) driverUserId);
                            baseDB.child(driverUserId).child("info").child("mobile").setValue((Object) driverMobileNumber);
                            // The driver starts as online and the passenger as offline. onPause,
                            // onResume and onDestroy later flip the driver's flag.
                            baseDB.child(driverUserId).child("status").setValue(Boolean.valueOf(true));


                            baseDB.child(passengerUserId).child("conversations_list").child(driverUserId).child("location").setValue((Object) (driverUserId + "-" + passengerUserId));
                            baseDB.child(passengerUserId).child("conversations_list").child(driverUserId).child("typing").setValue(Boolean.valueOf(false));
                            baseDB.child(passengerUserId).child("conversations_list").child(driverUserId).child("lang").setValue((Object) loginPreferences.getLanguage());

                            baseDB.child(passengerUserId).child("info").child("name").setValue((Object) passengerUserName);
                            baseDB.child(passengerUserId).child("info").child("photo").setValue((Object) passengerUserDp);
                            baseDB.child(passengerUserId).child("info").child("id").setValue((Object) passengerUserId);
                            baseDB.child(passengerUserId).child("info").child("mobile").setValue((Object) passengerMobileNumber);
                            baseDB.child(passengerUserId).child("status").setValue(Boolean.valueOf(false));

                            // The journey widget becomes visible only when the snapshot checks
                            // pass for both ids.
                            if(dataSnapshot.hasChild(driverUserId) && dataSnapshot.hasChild(passengerUserId)){
                                journeyInfoWidget.setVisibility(View.VISIBLE);
                            }
                        }
                    };
                    baseDB.addListenerForSingleValueEvent(baseDBListener);
                    chatBadgeCount();
                }
            }
        });
    }

    @OnClick(R.id.host_call_image)
    void makeCallClick() {
       AppUtils.goToPhone(this, orderRequest.getPhone());
    }
    public void makeCall(){
        if(!isFinishing()){
            callerActivityRunner.startCallingActivity(orderRequest.getPhone());
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_DIALOG_USER_CANCELED) {
            HomescreenActivity.start(this);
            finish();
        } else if (requestCode == REQUEST_CONFIRMATION && resultCode == 1) {
            // false, so the confirmed stage runs without opening the dialog again.
            startEndJourneyButtonClicked(false);
        } else super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The first Back press only stops the countdown and restores the button. The next one
        // leaves the screen.
        if (openNavigation != null) {
            openNavigation.unsubscribe();
            openNavigation = null;
            hideNavigation();
        } else super.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatEvent(ChatViewEvent event){
        if(event!=null){
            System.out.println("STATUS VIEW SHOW : " + isShowingChat);
            System.out.println("2STATUS VIEW SHOW : " + !isShowingChat);
            System.out.println("STATUS CHAT VIEW EVENT :============");
            // The gate tests the old flag and then takes the event's value. An event with
            // isShowing false therefore leaves the next event free to open the chat.
            if(!isShowingChat){
                System.out.println("MASUK TERUS ASKODOAKDAKODAKODKOASKDOA");
                isShowingChat = event.isShowing();
                System.out.println("STATUS EVENT VIEW SHOW : " + isShowingChat);
                if(statusScreen.equals("fromJourney")){

                    // The event message is JSON for a ChatRequest. Only its message text goes on
                    // to the chat screen.
                    ChatRequest chatRequest = new Gson().fromJson(event.getMessage(),
                            ChatRequest.class);

                    Intent intent = new Intent(this, ChatActivity.class);
                    intent.putExtra("order_id", orderRequest.getOrderId());
                    intent.putExtra("extra_message", chatRequest.getMessage());
                    intent.putExtra("user_id", String.valueOf(loginPreferences.getId()));
                    intent.putExtra("user_phone", orderRequest.getPhone());
                    intent.putExtra("user_name", orderRequest.getName());
                    intent.putExtra("extra_order", orderRequest);

                    startActivity(intent);
                }
            } else {
                isShowingChat = event.isShowing();
            }

        }
    }


    @Override
    public void onClick(View view) {
        if (view == startEndJourney) startEndJourneyButtonClicked(false);
    }

    /**
     * Counts messages from the passenger to the driver whose read flag is false, and shows that
     * count on the badge. The default notification sound plays on every change while any unread
     * message remains.
     */
    public void chatBadgeCount(){
        final String driverUserId = "D" + loginPreferences.getId();
        final String passengerUserId = "P" + orderRequest.getCustomer_id();

        String chatId = driverUserId + "-" + passengerUserId;

        messagesDB = FirebaseDatabase.getInstance().getReference("messages").child(chatId);

        messagesDBListener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError arg0) {

            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                int unreadCount = 0;
                if (dataSnapshot != null) {
                    for (DataSnapshot d : dataSnapshot.getChildren()) {
                        // A message counts only when the receiver matches the driver, the sender
                        // matches the passenger, and read equals Boolean false.
                        if(d != null && d.child("receiverId").getValue()
                                .equals(driverUserId) && d.child("senderId")
                                .getValue().equals(passengerUserId) &&
                                d.child("read").getValue().equals(false)){
                            unreadCount++;
                        }
                    }

                    journeyInfoWidget.setChatCount(unreadCount);
                    if(unreadCount > 0){
                        // Failures to get or play the ringtone are only printed. The badge has
                        // already been updated by then.
                        try {
                            Uri notification = RingtoneManager
                                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                            Ringtone r = RingtoneManager
                                    .getRingtone(getApplicationContext(), notification);
                            r.play();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        messagesDB.addValueEventListener(messagesDBListener);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created on the main thread, so the distance runnable updates the view on that thread.
        handler = new Handler();
        incarApp = (IncarApp) getApplication();
        cancelReasons = new ArrayList<>();
        startEndJourney.setOnClickListener(this);
        startEndJourney.setText(R.string.btn_notify_journey_label);
        // The intent must carry "extra_order", since isFixedFare is read from it on the next line.
        // It must also carry a non-null "surcharges" list, because size() is called on it just
        // below.
        orderRequest = (Order) getIntent().getParcelableExtra("extra_order");
        isFixedFare = orderRequest.isFixedFare();
        Log.d(TAG, "fixed fare" + isFixedFare);
        startCountDown = getIntent().getBooleanExtra("count_down", false);
        surchargesList = (List<Surcharges>) getIntent().getSerializableExtra("surcharges");
        Log.d("TAG", "surcharges JourneyDetailsActivity size " + surchargesList.size());
        Log.d("TAG", "startCountDown " + startCountDown);
        Log.d(TAG, "order===" + new Gson().toJson(orderRequest).toString());

        runnable = new Runnable() {
            @Override
            public void run() {
                distance_to_order.setText(ApiConstants.distance + "KM");
                Log.d("distance_update1", ApiConstants.distance + "KM");

                // Reposts itself every 3 s until onDestroy or setAsEndJourney removes it.
                handler.postDelayed(this, 3000);
            }
        };
        handler.postDelayed(runnable, 3000);

        boolean isSubsDistance100Meters = false;
        // Only the unit text "100 METERS", in any case, selects 100-metre subsequent distance. A
        // null or any other value keeps it false.
        if (incarApp.getCabType() != null && incarApp.getCabType().getSubsDistUnit() != null) {
            isSubsDistance100Meters = incarApp.getCabType().getSubsDistUnit().equalsIgnoreCase("100 METERS") ? true : false;
        }
        journeyInfoWidget.setJourneyInfo(journeyInfoFromOrderExtractor.getJourneyInfo(
                orderRequest, isSubsDistance100Meters, incarApp.getCabType()), incarApp.getCabType());

        Log.d("nameview", orderRequest.getName() + "/" + orderRequest.getPhone());
        fullNameTV.setText(orderRequest.getName());
        phoneNumberTV.setText(orderRequest.getPhone());

        notesTv.setVisibility(View.GONE);
        // The literal text "null" is treated like a missing note.
        if (orderRequest.getNotes() != null && !orderRequest.getNotes().equals("null")) {
            notesTv.setText(orderRequest.getNotes());
            notesTv.setVisibility(View.VISIBLE);
            Log.e("Notes", ">>>" + orderRequest.getNotes());
        }

        if (orderRequest.getProfileImage() != null) {
            final RequestCreator rc = Picasso.with(this).load(orderRequest.getProfileImage().getMedium());
            rc.placeholder(R.drawable.ic_default_profile_image);
            rc.into(profilePicIV);
        }

        // Map routing and the pickup point are set only when the widget exposes a map view.
        if (journeyInfoWidget.getMapView() != null) {
            mapNavigationController.setMapView(journeyInfoWidget.getMapView());
            mapNavigationController.setDisplayRouteFromCurrentLocation(true);
            incarApp.setPickUpLatLng(orderRequest.getStartLocation().getLatLng(), true);
        }
        cancelReceiver = new CanceledReceiver();
        changeTripFareReceiver = new ChangeTripFareReceiver();
        adminPanelOrderUpdateReceiver = new AdminPanelOrderUpdate();

        // Resuming a trip already under way. Status "started" with sub status "metered" goes
        // straight to the meter screen, and setAsEndJourney finishes this activity. "started"
        // alone shows the start-meter stage. Any other status stays in the notify stage. The
        // handler and runnable must already exist here, because setAsEndJourney removes the
        // runnable from the handler.
        if (orderRequest.getStatus().equals("started") && orderRequest.getSubStatus().equals("metered")) {
            setAsEndJourney();
        } else if (orderRequest.getStatus().equals("started")) {
            setAsMeteredJourney();
        }

        journeyInfoWidget.setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNavigation();
            }
        });
        journeyInfoWidget.setCancelTripClickListener(view -> showCancelConfirmation());
        journeyInfoWidget.setMessageListener(view -> {
            isShowingChat = true;

            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("order_id", orderRequest.getOrderId());
            intent.putExtra("extra_message", "");
            intent.putExtra("user_id", String.valueOf(loginPreferences.getId()));
            intent.putExtra("user_phone", orderRequest.getPhone());
            intent.putExtra("user_name", orderRequest.getName());
            intent.putExtra("extra_order", orderRequest);

            startActivity(intent);
        });

        if (startCountDown) {
            openNavigation = Observable.interval(OPEN_NAVIGATION_DELAY, OPEN_NAVIGATION_INTERVAL, TimeUnit.MILLISECONDS)
                    .takeUntil(new Func1<Long, Boolean>() {
                        // Countdown before navigation opens. The first tick comes after 500 ms and
                        // then every 16 ms. Progress is tick * 16 out of a maximum of 3000, and
                        // the predicate below turns true from tick 188 (188 * 16 = 3008; 187 * 16
                        // = 2992). Completion and error both hide the panel and bring the
                        // start/end button back.
                        @Override
                        public Boolean call(Long integer) {
                            return integer * OPEN_NAVIGATION_INTERVAL > 3 * 1000;
                        }
                    })
                    .compose(ObservableUtils.<Long>applyIoSchedulers())
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            showNavigation();

                            navigationProgress.setProgress(0);
                            navigationProgress.setMax(3 * 1000);
                        }
                    })
                    .onBackpressureDrop()
                    .onBackpressureDrop()
                    .subscribe(new BaseSubscriber<Long>() {
                        @Override
                        public void onCompleted() {
                            openNavigation = null;
                            hideNavigation();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);

                            Log.e(TAG, "Error updating counter", e);
                            hideNavigation();
                        }

                        @Override
                        public void onNext(Long tick) {
                            navigationProgress.setProgress(tick.intValue() * OPEN_NAVIGATION_INTERVAL);
                        }
                    });
        } else hideNavigation();

        // Registered in onCreate and unregistered in onDestroy, so destination updates still
        // arrive while the screen is paused. The other three receivers follow onResume and
        // onPause.
        AppUtils.registerAppReceiver(this, orderUpdateReceiver,
                new IntentFilter("com.CalreVik.driver.DESTINATION_UPDATE"));
        EventBus.getDefault().register(this);


        fireBaseAuth();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // Marks the driver offline in the chat data before the screen goes away.
        if(baseDB!=null && baseDBListener!=null) {
            if(baseDB.child("D" + loginPreferences.getId())!=null) {
                baseDB.child("D" + loginPreferences.getId()).child("status").setValue(Boolean.valueOf(false));
            }
            baseDB.removeEventListener(baseDBListener);
        }

        if(messagesDB!=null && messagesDBListener!=null) {
            messagesDB.removeEventListener(messagesDBListener);
        }

        // Nulled after removal, so the check skips it if reached again.
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
        }

        if (openNavigation != null) openNavigation.unsubscribe();
        if (orderUpdateReceiver != null) {
            try {
                // unregisterReceiver throws when the receiver is not registered, so failures are
                // caught and logged.
                unregisterReceiver(orderUpdateReceiver);
            } catch (Throwable e) {
                Log.e(TAG, "Error unregister order update receiver", e);
            }
        }
    }

    @Subscribe
    public void onFinishEvent(FinishJourneyEvent event){
        System.out.println("##########+=========== FINISH EVENT 1 ===========");
        finish();
        if(event!=null){
            System.out.println("##########+=========== FINISH EVENT ===========");
        }
    }


    @Override
    public void onMapLoaded() {
        mapNavigationController.resetLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The driver is marked offline in chat while the screen is not visible.
        if(baseDB!=null && baseDBListener!=null) {
            baseDB.child("D" + loginPreferences.getId()).child("status").setValue(Boolean.valueOf(false));
            baseDB.removeEventListener(baseDBListener);
        }

        if(messagesDB!=null && messagesDBListener!=null) messagesDB.removeEventListener(messagesDBListener);

        // The overlay is stopped only once onResume has set the flag.
        if (IncarApp.isStopService) stopOverlayService();

        // These must stay paired with the registrations in onResume, since unregistering a
        // receiver that is not registered throws.
        unregisterReceiver(cancelReceiver);
        unregisterReceiver(changeTripFareReceiver);
        unregisterReceiver(adminPanelOrderUpdateReceiver);
        if(mySensorManager!=null) mySensorManager.unregisterListener(mapNavigationController);
    }

    public void updateDestination(final Place place) {
        orderRequest.setEndLocation(place);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On the first resume with the flag clear, any running overlay is stopped and the flag is
        // set. After that the overlay is only started here and stopped in onPause.
        if (!IncarApp.isStopService){
            stopOverlayService();
            IncarApp.isStopService = true;
        }
        startOverlayService();

        if(baseDB!=null && baseDBListener!=null) {
            baseDB.child("D" + loginPreferences.getId()).child("status").setValue(Boolean.valueOf(true));
            baseDB.removeEventListener(baseDBListener);
        }

        if(messagesDB!=null && messagesDBListener!=null) chatBadgeCount();

        IncarApp.isNewOrderNeedToBeShown = true;

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("last_activity", "");
        editor.apply();

        AppUtils.registerAppReceiver(this, cancelReceiver,
                new IntentFilter("com.CalreVik.driver.CANCELED"));
        AppUtils.registerAppReceiver(this, changeTripFareReceiver,
                new IntentFilter("com.CalreVik.driver.UPDATE_ORDER_METERED"));
        AppUtils.registerAppReceiver(this, adminPanelOrderUpdateReceiver,
                new IntentFilter("com.CalreVik.driver.ORDER_UPDATE"));

        if(mySensorManager!=null) mySensorManager.unregisterListener(mapNavigationController);
    }

    @Subscribe
    public void onStatusScreenEvent(ChatScreenEvent event){
        if(event!=null){
            statusScreen = event.getStatus();
        }
    }

    /**
     * The checks run in order. Timeouts show their message, HTTP 500 shows the generic server
     * error, other ErrorCodeReturnedException show the server's message, and everything else shows
     * the throwable's message. The 500 case must stay ahead of the general
     * ErrorCodeReturnedException case.
     */
    private void processError(Throwable throwable) {
        if (throwable != null && throwable instanceof SocketTimeoutException) {
            final ErrorDialog errorDialog = new ErrorDialog(this);
            errorDialog.setError(throwable.getMessage());
            errorDialog.show();
        } else {
            if (throwable instanceof ErrorCodeReturnedException
                    && ((ErrorCodeReturnedException) throwable).getHttpStatusCode() == 500) {
                final ErrorDialog errorDialog = new ErrorDialog(this);
                errorDialog.setError(getString(R.string.internal_server_error));
                errorDialog.show();
            } else if (throwable != null && throwable instanceof ErrorCodeReturnedException) {
                final ErrorDialog errorDialog = new ErrorDialog(this);
                errorDialog.setError((((ErrorCodeReturnedException)
                        throwable).getServerMessage()));
                errorDialog.show();
            } else if (throwable != null && throwable instanceof BaseError) {
                final ErrorDialog errorDialog = new ErrorDialog(this);
                errorDialog.setError(throwable.getMessage());
                errorDialog.show();
            } else {
                final ErrorDialog errorDialog = new ErrorDialog(this);
                errorDialog.setError(throwable.getMessage());
                errorDialog.show();
            }
        }
    }

    public void showCancelConfirmation() {
        getCancelReason();
    }

    public void getCancelReason() {
        api.getOrdersApi().getCancelReason()
                .compose(ObservableUtils.<ArrayList<CancelReason>>applyIoSchedulers())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showProgressBar();
                        Log.d("loadedCanceldata4", "loadedCanceldata1");
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        hideProgressBar();
                        Log.d("loadedCanceldata3", "loadedCanceldata1");
                    }
                })
                .subscribe(new NetworkSubscriber<ArrayList<CancelReason>>(this) {
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        processError(throwable);
                        hideProgressBar();
                        Log.d("loadedCanceldata2", "loadedCanceldata1");
                    }

                    @Override
                    public void onNext(@NonNull ArrayList<CancelReason> cancelReasonList) {
                        Log.d("loadedCanceldata1", "loadedCanceldata1");
                        cancelReasons = cancelReasonList;
                        // Titles are replaced by position, so the server must list these three
                        // reasons first and in this order.
                        if (cancelReasons.size() > 0) {
                            //Changing Translation Text as per device language
                            cancelReasons.get(0).setTitle(getResources().getString(R.string.customer_is_not_res));
                            cancelReasons.get(1).setTitle(getResources().getString(R.string.cannot_reach));
                            cancelReasons.get(2).setTitle(getResources().getString(R.string.car_broke));
                            showCancelReason();
                        } else
                            Toast.makeText(JourneyDetailsActivity.this, "Not supported", Toast.LENGTH_SHORT).show();
                        Log.d("cancelssize", String.valueOf(cancelReasons.size()));
                    }
                });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void showCancelReason() {

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(JourneyDetailsActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.cancel_reason_popup, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        RadioGroup cancelReasonGroup = (RadioGroup) dialogView.findViewById(R.id.cancel_reason);

        // The first button starts checked, so a reason is always selected. Yes maps the checked
        // button's index back into cancelReasons. That only works while buttons are added in list
        // order and the group holds nothing else.
        for (int i = 0; i < cancelReasons.size(); i++) {
            RadioButton radioButton = new RadioButton(this);  // dynamically creating RadioButton and adding to RadioGroup.
            radioButton.setTextDirection(View.TEXT_DIRECTION_LOCALE);
            radioButton.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            cancelReasonGroup.addView(radioButton);
            radioButton.setText(cancelReasons.get(i).getTitle());
            if (i == 0) {
                radioButton.setChecked(true);
            }
            // Button tint lists are only available from Lollipop.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                radioButton.setButtonTintList(getResources().getColorStateList(R.color.colors_list));//setting the tint
            }
            float fontSize = 19;
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

        }

        Button no = (Button) dialogView.findViewById(R.id.cancel_reason_no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        Button yes = (Button) dialogView.findViewById(R.id.cancel_reason_yes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                int selectedId = cancelReasonGroup.getCheckedRadioButtonId();
                View radioButton = cancelReasonGroup.findViewById(selectedId);
                int idx = cancelReasonGroup.indexOfChild(radioButton);
                CancelOrder cancelOrder = new CancelOrder(cancelReasons.get(idx).getId(), cancelReasons.get(idx).getTitle());
                updateCancelOrder(orderRequest.getOrderId(), cancelOrder);
            }
        });
    }

    /**
     * Cancels the order with the chosen reason. On success the driver is broadcast as "Free". This
     * action also clears the chat nodes for this driver/passenger pair before the home screen
     * opens.
     */
    public void updateCancelOrder(long orderId, CancelOrder cancelOrder) {
        api.getOrdersApi().updateCancelOrder(orderId, cancelOrder)
                .compose(ObservableUtils.<Order>applyIoSchedulers())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showProgressBar();
                        Log.d("loadedCanceldata4", "loadedCanceldata1");
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        hideProgressBar();
                        Log.d("http", "cancel order, call Home screen");
                        clearChatHistory();
                        Intents.openHomescreenActivity(JourneyDetailsActivity.this);
                    }
                })
                .subscribe(new NetworkSubscriber<Order>(this) {
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        processError(throwable);
                        hideProgressBar();
                        Log.d("loadedCanceldata2", "loadedCanceldata1");

                    }

                    @Override
                    public void onNext(@NonNull Order order) {
                        Log.d("loadedCanceldata1", "loadedCanceldata1");
                        Intent intent = new Intent("com.CalreVik.driver.AVAILABILITY");
                        intent.putExtra("availability_status", "Free");
                        sendBroadcast(intent);
                    }
                });
    }


    @Override
    protected int getLayout() {
        return R.layout.activity_journey_details;
    }

    @Override
    protected ActivityLabel getLabelFromCurrentActivity() {
        return ActivityLabel.JOURNEY_DETAILS_ACTIVITY;
    }

    private void showNavigation() {
        navigation.setVisibility(View.VISIBLE);
        startEndJourney.setVisibility(View.GONE);
    }

    private void hideNavigation() {
        navigation.setVisibility(View.GONE);
        startEndJourney.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    private void showProgressBar() {
        if (progressDialog == null) progressDialog = ProgressDialogFactory.show(this);
        progressDialog.show();
    }

    private void openNavigation() {
        startOverlayService();
    }

    /**
     * Puts the shared model into map overlay mode, heading to the pickup. The surcharges list must
     * be Serializable for the extra; an ArrayList is. From Android O the service has to be started
     * as a foreground service.
     */
    private void startOverlayService() {
        DriverModel.INSTANCE.setOverLayTypeState(OverLayState.MAP);
        DriverModel.INSTANCE.setTripState(TripTypeState.TO_PASSENGER_LOCATION);
        Intent intent = new Intent(this, OverlayService.class);
        intent.putExtra("extra_order", orderRequest);
        intent.putExtra("surcharges", (Serializable) surchargesList);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(this, intent);
        } else {
            startService(intent);
        }
    }

    private void stopOverlayService() {
        stopService(new Intent(this, OverlayService.class));
    }

    /**
     * Acts only when the broadcast has an "order_id" extra other than -1. The first accepted order
     * returned replaces orderRequest, and the sound plays only when that order has a destination.
     */
    private BroadcastReceiver orderUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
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
                                    orderRequest = orders.get(0);
                                    if (orderRequest != null && orderRequest.getEndLocation() != null) {
                                        UiUtils.playNotificationSound(context);
                                    }
                                }
                            }
                        });

            }
        }
    };

    /**
     * Three stages, chosen by the flags. With isNotified false the order is notified
     * (startJourney). With only isNotified set the meter starts (startJourneyMetered). With both
     * set the trip is ending. When shouldAskForConfirmation is true, each stage only opens a
     * dialog. The dialog's result (REQUEST_CONFIRMATION with result code 1) comes back through
     * onActivityResult and calls this again with false, which does the actual request.
     */
    private void startEndJourneyButtonClicked(boolean shouldAskForConfirmation) {
        long currentTimes = orderRequest.getRequestedPickupTime();
        Calendar cal = Calendar.getInstance();
        if (!isNotified) {
            if (shouldAskForConfirmation) {
                showConfirmation(getBaseContext().getString(R.string.job_start_confirmation));
            } else {
                api.getOrdersApi()
                        .startJourney(orderRequest.getOrderId())
                        .compose(ObservableUtils.<Boolean>applyIoSchedulers())
                        .doOnSubscribe(() -> showProgressBar())
                        .doOnCompleted(() -> hideProgressBar())
                        .subscribe(new NetworkSubscriber<Boolean>(this) {
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (e instanceof ErrorCodeReturnedException) {
                                    // A 400 reply shows the server message, and closing that
                                    // dialog leaves this screen.
                                    if (((ErrorCodeReturnedException) e).getHttpStatusCode() == 400) {
                                        final ErrorDialog errorDialog = new ErrorDialog(JourneyDetailsActivity.this);
                                        errorDialog.setError(((ErrorCodeReturnedException) e).getServerMessage());
                                        errorDialog.show();
                                        errorDialog.setCloseClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                hideProgressBar();
                                                finish();
                                            }
                                        });
                                    } else {
                                        processError(e);
                                        hideProgressBar();
                                    }
                                } else {
                                    processError(e);
                                    hideProgressBar();
                                }
                            }

                            @Override public void onNext(Boolean aBoolean) {
                                setAsMeteredJourney();
                                hideHeaderButtons();
                            }
                        });
            }
        } else if (!isMetered) {
            // GPS must be on before the meter starts. Otherwise a warning is shown and no request
            // is sent.
            if (!GpsProvider.isGPSEnabled(getApplicationContext())) {
                showWarning(getString(R.string.dialog_gps_disabled_positive), -1);
                return;
            }
            if (shouldAskForConfirmation) {
                showConfirmation(getBaseContext().getString(R.string.job_meter_confirmation));
            } else {
                // Stored tracks are cleared before the metered request, so none carry over into
                // this trip.
                if(Track.isAnyTrackThere(incarApp)) Track.removeAllTracks(incarApp);

                api.getOrdersApi()
                        .startJourneyMetered(orderRequest.getOrderId())
                        .compose(ObservableUtils.<Boolean>applyIoSchedulers())
                        .doOnSubscribe(() -> showProgressBar())
                        .doOnCompleted(() -> hideProgressBar())
                        .subscribe(new NetworkSubscriber<Boolean>(this) {
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                processError(e);
                                hideProgressBar();
                            }

                            @Override public void onNext(Boolean aBoolean) {
                                setAsEndJourney();
                            }
                        });
            }
        } else {
            // In the last stage a call with false does nothing.
            if (shouldAskForConfirmation) {
                showConfirmation(getBaseContext().getString(R.string.job_end_confirmation));
            }
        }
    }

    /**
     * Moves to the start-meter stage. Route points are reset to the pickup only for p2p or unset
     * booking types that have a destination and a map view.
     */
    private void setAsMeteredJourney() {
        isNotified = true;
        callavailable = true;
        startEndJourney.setText(R.string.btn_start_journey_label);
        startEndJourney.setBackgroundResource(R.drawable.button_begin_trip);
        infoLayout.setVisibility(View.GONE);
        hostCallLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        incarApp.setFixedFare(orderRequest);

        if ((orderRequest.getBookingType() == null ||
                orderRequest.getBookingType().equals("p2p")) &&
                        orderRequest.getEndLocation() != null) {
            if(journeyInfoWidget.getMapView() != null) {

                mapNavigationController.resetPoints(new GeoPointAndDrawable(
                        R.drawable.customer_pickup_icon, orderRequest.getStartLocation().getLatLng()
                ));
            }
        }
    }

    private void hideHeaderButtons() {


        headerPreferences.setHeaderButtonsVisible(false);

    }

    /**
     * The GPS prompt does not stop the handoff. The overlay is stopped, the flag is set so
     * onResume skips its stop step, and the meter screen opens while this activity finishes.
     * Fields set after finish() still apply, since finishing happens later.
     */
    private void setAsEndJourney() {

        if (!GpsProvider.isGPSEnabled(getApplicationContext())) {
            buildAlertMessageEnableGps();
        }

        stopOverlayService();
        IncarApp.isStopService = true;
        Intents.openMeterActivity(this, orderRequest, loginPreferences, surchargesList);
        finish();
        handler.removeCallbacks( runnable );
        isMetered = true;

    }

    /**
     * Skipped while finishing. The answer comes back through onActivityResult under
     * REQUEST_CONFIRMATION.
     */
    public void showConfirmation(final String message) {
        if (!isFinishing()) {
            new DriverDialogActivity.Builder(this)
                    .setTitle(getString(R.string.confirmation))
                    .setMessage(message)
                    .setNegativeButton(getString(R.string.btn_cancel))
                    .setPositiveButton(getString(R.string.btn_accept))
                    .show(REQUEST_CONFIRMATION);
        }
    }

    /**
     * The GPS check passes -1 for imageID. The new-task flag is added because the activity is
     * started with that intent from the base context.
     */
    public void showWarning(final String message, int imageID) {
        Intent intent = new Intent(getBaseContext(), CommonNotificationActivity.class);
        intent.putExtra("title", getString(R.string.warning));
        intent.putExtra("message", message);
        intent.putExtra("imageID", imageID);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * A cancelled order puts the driver back online with availability "Free". This screen stays
     * open.
     */
    private class CanceledReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent intent) {

            AppUtils.gotoOnline(JourneyDetailsActivity.this);
            MenuListeners.saveAvailability(JourneyDetailsActivity.this, "Free");
            long orderId = intent.getLongExtra("order_id", -1);
            orderRequest.getOrderId();
        }
    }

    private class ChangeTripFareReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            long orderId = intent.getLongExtra("order_id", -1);
            // Only a broadcast for the current order switches it to a non-fixed fare and clears
            // the address text.
            if (orderId == orderRequest.getOrderId()) {
                orderRequest.setFixedFare(false);
                incarApp.setFixedFare(orderRequest);
                journeyInfoWidget.setAddress("");
                AppUtils.showChangeTripDialog(JourneyDetailsActivity.this, getString(R.string.changetrip_fare),
                        false);
            }
        }
    }

    /**
     * Reacts to every broadcast on its action without checking the order id. It shows the
     * trip-ended dialog and removes the stored "isfixedfare" value.
     */
    private class AdminPanelOrderUpdate extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            AppUtils.showChangeTripDialog(JourneyDetailsActivity.this, getString(R.string.trip_ended), true);
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(JourneyDetailsActivity.this).edit();
            editor.remove("isfixedfare");
            editor.apply();
        }
    }
}
