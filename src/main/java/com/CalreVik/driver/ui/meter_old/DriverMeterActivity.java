/*
 * Runs the taxi meter for one order: it measures distance, total time and wait time through a
 * Track stored in the app's small preferences under the "selectedTrack" key, prices the journey,
 * and sends the final figures to the server. onCreate reads the order, selects or creates the
 * track and starts MeteredJourneyTask. When the fare information arrives, setFareInformation
 * stores it and shows the end-journey and phone buttons. While the screen is resumed, a UITimer
 * thread posts "update" and "relock" messages about once a second to IncomingHandler, which
 * refreshes the displays and recomputes the fare on the UI thread. Ending the journey goes through
 * the trip summary and extras dialogs to startEndJourneyButtonClicked. That method builds an
 * OrderFinish, encrypts it and posts it, and on success closes the track and opens the trip info
 * screen.
 */
package com.CalreVik.driver.ui.meter_old;

import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.CalreVik.driver.AppUtils;
import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.Intents;
import com.CalreVik.driver.R;
import com.CalreVik.driver.api.DialogApiAsyncTask;
import com.CalreVik.driver.api2.Api;
import com.CalreVik.driver.api2.DriverOrderManager;
import com.CalreVik.driver.api2.exceptions.BaseError;
import com.CalreVik.driver.api2.exceptions.WrongOrderStatus;
import com.CalreVik.driver.async.NetworkSubscriber;
import com.CalreVik.driver.base.BaseRoboActivity;
import com.CalreVik.driver.database.OrdersDatabase;
import com.CalreVik.driver.entity.Order;
import com.CalreVik.driver.entity.OrderFinish;
import com.CalreVik.driver.entity.OrderFinishEncode;
import com.CalreVik.driver.entity.Promotion;
import com.CalreVik.driver.entity.Surcharges;
import com.CalreVik.driver.fare.ApproximatedFareForType;
import com.CalreVik.driver.fare.ApproximatedFareInfo;
import com.CalreVik.driver.fare.JourneyInfoFromOrderExtractor;
import com.CalreVik.driver.gpsodometer.Track;
import com.CalreVik.driver.gpsodometer.Ut;
import com.CalreVik.driver.preferences.HeaderPreferences;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.CalreVik.driver.ui.history.OrdersHistoryActivity;
import com.CalreVik.driver.ui.homescreen.HomescreenActivity;
import com.CalreVik.driver.ui.menu.MenuActivity;
import com.CalreVik.driver.ui.widgets.ErrorDialog;
import com.CalreVik.driver.utils.DecimalFormating;
import com.CalreVik.driver.utils.EncryptorUtils;
import com.CalreVik.driver.utils.ObservableUtils;
import com.CalreVik.driver.utils.ProgressDialogFactory;
import com.CalreVik.driver.utils.UiUtils;
import com.CalreVik.driver.utils.time.SystemTime;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.inject.Inject;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

import roboguice.util.RoboAsyncTask;

/**
 * Most fare state lives in instance fields that several methods read and overwrite. getP2PFare and
 * getHourlyFare both write distances and the f_ breakdown fields, so the order of updateFare calls
 * decides which values end up in OrderFinish.
 */
public class DriverMeterActivity extends BaseRoboActivity {
	
	private static final String TAG = DriverMeterActivity.class.getSimpleName()
			+ "======";
	/**
	 * Static, so its value is shared by all instances. startEndJourneyButtonClicked sets it from
	 * the current order before the finish request is built.
	 */
	public static long orderId;
	
	@Inject
	private Api api;
	@Inject
	private LoginPreferences loginPrefs;
	@Inject
	private HeaderPreferences headerPreferences;

	private float dayDistance;
	private float nightDistance;
	/**
	 * The f_ fields hold the fare breakdown copied into OrderFinish. Most of them are written only
	 * on the non-promo pass of the fare methods, so they describe the undiscounted fare.
	 */
	private double f_distanceFare;
	private double f_hireTimeFare;
	private double f_waitTimeFare;
	private double f_baseFare;
	private double f_bookingFeesFare;
	private double f_discountFare;
	private double f_packageFare;

	private double f_discountOffered;

	private OrderFinish orderFinish;
	/**
	 * Undiscounted total from updateFare(false). The meter display shows it, and
	 * startEndJourneyButtonClicked adds the extras to it.
	 */
	private double fare;
	private String distance;
	/**
	 * Tolls and parking stay null until saveExtras runs. The summary dialog and DecimalFormating
	 * receive them as they are.
	 */
	private BigDecimal tolls;
	private BigDecimal parking;
	private org.java_websocket.client.WebSocketClient webSocketClient;
	/**
	 * Assigned in setFareInformation only when the fare info carries a promotion. A non-null value
	 * makes the end flow compute and send a discounted total.
	 */
	Promotion promo = null;
	/**
	 * Null until MeteredJourneyTask succeeds. Until then updateFare shows "-" and no fare is
	 * computed.
	 */
	private ApproximatedFareForType cabCategoryFareType;
	private ApproximatedFareForType fareInfoForType;
	private ImageView btn_play_pause_wait;
	private ImageView btn_reset_wait;
	private ImageView img_distance_travelled;
	private ImageView img_wait_time;
	private ImageView img_total_time;
	private ImageView img_fare;
	private Button btn_reset_total;
	private Button btn_play_pause_total;
	private Button btn_end_journey;
	private Button btn_phone;
	private Button btn_currency;
	private Button btn_map;
	private TextView tv_fare_value;
	private RelativeLayout rl_fare, rl_space, rl_wait_time;

	private TextView tv_dist;

	private TextView tv_total_time_value;
	private TextView tv_wait_time_value;

	/**
	 * While unlocked, update and UITimer check whether more than 7 seconds have passed since
	 * timeUnlocked and then set locked again.
	 */
	private boolean locked = true;
	private long timeUnlocked = 0;
	private ApproximatedFareInfo afi;
	/**
	 * initialFare, minFare and perKmCost use the day or night values chosen by setFareInformation
	 * from the hour at which it ran.
	 */
	private double initialFare;
	private double promoInitalFare;
	double dayDistanceFare = 0;
	double nightDistanceFare = 0;
	private BigDecimal perKmCost;
	private double minFare;
	private double minDistance;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and can touch views.
	 */
	Handler handler = new IncomingHandler(this);
	private UITimer timer;

	private Dialog progressDialog;
	private Order orderRequest;
	private IncarApp app;
	private AlertDialog tripSummaryDialog;
	private AlertDialog extrasDialog;
	/**
	 * 0 means the fare information was applied during day hours and 1 during night hours.
	 * getP2PFare uses it to decide which period absorbs the minimum distance.
	 */
	private int day_night_start = 0;

	private List<Surcharges> surchargesList = new ArrayList<Surcharges>();

	/**
	 * Ignores broadcasts whose extras lack "order_id", since -1 is the default returned for a
	 * missing key. It then refetches the accepted orders and makes the first one the current
	 * order, so a changed destination becomes reachable through the map button.
	 */
	private BroadcastReceiver orderUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getExtras() == null
					|| intent.getExtras().getLong(
							"order_id", -1) == -1)
				return;
			api.getOrdersApi().getAcceptedOrders()
					.compose(ObservableUtils.applyIoSchedulers())
					.subscribe(new NetworkSubscriber<List<Order>>(DriverMeterActivity.this) {
						@Override
						public void onError(Throwable e) {
							super.onError(e);
							Log.e(TAG, "Error getting order after destination update");
						}

						@Override
						public void onNext(List<Order> orders) {
							if (!orders.isEmpty()) {
								// The first accepted order replaces orderRequest. Later fare and
								// map code reads the refreshed order.
								orderRequest = orders.get(0);
								if (orderRequest != null) {
									UiUtils.playNotificationSound(DriverMeterActivity.this);
									btn_map.setVisibility(View.VISIBLE);
								}
							}
						}
					});
		}
	};

	/**
	 * Starts the location services, then toggles tracking for the selected track. If no track is
	 * selected yet, it creates one for this order and saves it as "selectedTrack".
	 */
	private View.OnClickListener playPauseTotalClicked = new View.OnClickListener() {
		public void onClick(View v) {
			Intents.startLocationTrackingService(DriverMeterActivity.this);
			Intents.startLocationSendService(DriverMeterActivity.this);
			String trackId = getApp().prefsSmall.getString("selectedTrack", "");

			// start tracking
			if (!getApp().prefsSmall.getBoolean(trackId + "isTracking", false)) {
				if (trackId.equals("")) {
					trackId = Track.generateId(getApp(),
							orderRequest.getOrderId());
					getApp().prefsSmall.edit()
							.putString("selectedTrack", trackId).commit();
				}
				// With no known location the accuracy is taken as 1000, which normally exceeds the
				// configured minimum and so raises the accuracy warning.
				float minAcc = 1000;
				if (getApp().lastLocation != null)
					minAcc = getApp().lastLocation.getAccuracy();
				long timeSinceLS = SystemTime.getSystemTime()
						- getApp().timeOfLastSignal;
				float minAccSetting = Float
						.valueOf(IncarApp.prefsMinAccuracy);
				// warn minAccuracy
				if ((minAcc > minAccSetting) || (timeSinceLS > 4000)) {
					int timesShownWarn = getApp().prefsSmall.getInt(
							"timesShownMinAccWarn", 0);
					// The counter is stored in preferences and incremented before the notification
					// is shown, so the warning appears at most four times in total, across
					// launches.
					if (timesShownWarn < 4) {
						getApp().prefsSmall.edit()
								.putInt("timesShownMinAccWarn",
										++timesShownWarn).commit();
						Ut.showNotification("",
								getApp().getResources().getString(
										R.string.warn_min_accuracy),
								DriverMeterActivity.this);
					}
				}
				Track.startTracking(getApp(), trackId);
				unLockedSetting();
			} else {
				Track.stopTracking(getApp(), trackId);

				// The tracking service stops only when no other track is still recording.
				if (!Track.isAnyTracking(getApp()))
					 Intents.stopLocationTrackingService(DriverMeterActivity.this);
				unLockedSetting();
			}
		}
	};
	/**
	 * Works only while unlocked. A toast is shown when nothing has elapsed, but the trip is still
	 * cleared. The displays are then refreshed and the fare information is reapplied.
	 */
	private View.OnClickListener resetTotalClicked = new View.OnClickListener() {
		public void onClick(View v) {
			if (!locked) {
				String trackId = getApp().prefsSmall.getString("selectedTrack",
						"");
				if (Track.getTimeElapsedLong(getApp(), trackId) == 0) {
					final Context c = DriverMeterActivity.this;
					Ut.showToast(
							c,
							getApp().getResources().getString(
									R.string.no_trip_to_clear));
					}
				Track.clearTrip(getApp(), trackId);
				updateDistanceAndDisplacement();
				updateTimer();
				update();
				Calendar c_ = Calendar.getInstance();
				long startTime = Track
						.getStartTime(getApp(), trackId);

				c_.setTimeInMillis(startTime);

				// Reapplying the fare information picks day or night rates again from the current
				// clock, so a reset can change which period the trip counts as starting in.
				if (cabCategoryFareType != null)
					setFareInformation(cabCategoryFareType);
			} else {
				final Context c = DriverMeterActivity.this;
				Ut.showToast(
						c,
						getApp().getResources()
								.getString(R.string.unlock_it_first));
			}
		}
	};

	/**
	 * Toggles the wait timer of the selected track and swaps the icon to match the new state.
	 */
	private View.OnClickListener playPauseWaitClicked = new View.OnClickListener() {
		public void onClick(View v) {
			String trackId = getApp().prefsSmall
					.getString("selectedTrack", "");

			// start the wait timer
			if (!Track.getIsWaitTracking(app, trackId)) {
				btn_play_pause_wait.setImageResource(R.drawable.pause_min);
				Track.startTimerWait(getApp(), trackId);
			} else {
				btn_play_pause_wait.setImageResource(R.drawable.play_min);
				Track.stopTimerWait(getApp(), trackId);
			}
		}

	};

	/**
	 * Clears the wait timer and writes its zeroed text at once. updateWaitTimer skips the display
	 * while waiting is off, so without this line the old value would stay on screen.
	 */
	private View.OnClickListener resetWaitClicked = new View.OnClickListener() {
		public void onClick(View v) {
			String trackId = getApp().prefsSmall.getString("selectedTrack", "");

			Track.clearWaitTimer(getApp(), trackId);
			tv_wait_time_value.setText(Track.getWaitTimeElapsedStr(getApp(),
					trackId));

		}
	};
	private View.OnClickListener phoneClicked = new View.OnClickListener() {
		public void onClick(View v) {
			AppUtils.goToPhone(DriverMeterActivity.this,
					orderRequest.getPhone());
		}
	};
	/**
	 * Opens navigation to the order's destination. If the order has no end location, or the
	 * location has no coordinates, nothing happens.
	 */
	private View.OnClickListener mapClicked = new View.OnClickListener() {
		public void onClick(View v) {
			LatLng latLng = null;
			String destLabel = "";
			if (orderRequest.getEndLocation() != null) {
				latLng = orderRequest.getEndLocation().getLatLng();
				destLabel = orderRequest.getEndLocation().getDescription();
			}
			if (latLng != null) {
				try {
					// Locale.ENGLISH keeps a dot as the decimal separator. For example, 12.9716
					// and 77.5946 with the label "Airport" become "daddr=12.971600,77.594600
					// (Airport)".
					String uri = String
							.format(Locale.ENGLISH,
									"http://maps.google.com/maps?daddr=%f,%f (%s)",
									latLng.latitude, latLng.longitude, destLabel);
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
							Uri.parse(uri));
					intent.setClassName("com.google.android.apps.maps",
							"com.google.android.maps.MapsActivity");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Any failure to start the maps activity is ignored, so the tap simply does
					// nothing.
					getBaseContext().startActivity(intent);
				} catch (Exception e) {
				}
			}
		}
	};

	/**
	 * Must run after orderRequest is set, because it reads the phone number and end location. It
	 * binds the views, wires the listeners and shows the current distance.
	 */
	public void initializeUI() {
		this.tv_dist = ((TextView) findViewById(R.id.tv_distance_travelled_value));
		this.tv_fare_value = ((TextView) findViewById(R.id.tv_fare_value));

		this.tv_total_time_value = ((TextView) findViewById(R.id.tv_total_time_value));
		this.tv_wait_time_value = ((TextView) findViewById(R.id.tv_wait_time_value));

		this.btn_play_pause_total = ((Button) findViewById(R.id.btn_play_pause_total));
		this.btn_reset_total = ((Button) findViewById(R.id.btn_reset_total));
		this.btn_play_pause_wait = ((ImageView) findViewById(R.id.btn_play_pause_wait));
		this.btn_reset_wait = ((ImageView) findViewById(R.id.btn_reset_wait));
		this.btn_end_journey = ((Button) findViewById(R.id.btn_start_end_journey));
		this.btn_phone = ((Button) findViewById(R.id.btn_phone));
		this.btn_currency = ((Button) findViewById(R.id.btn_currency));
		this.btn_map = ((Button) findViewById(R.id.btn_map));
		this.rl_fare = ((RelativeLayout) findViewById(R.id.rl_fare));
		this.rl_wait_time = ((RelativeLayout) findViewById(R.id.rl_wait_time));
		this.rl_space = ((RelativeLayout) findViewById(R.id.rl_space));
		int densityDpi = getResources().getDisplayMetrics().densityDpi;

		// 120 dpi is the low-density bucket. There the row icons are hidden to leave room for the
		// values.
		if (densityDpi == 120) {

			this.img_distance_travelled = ((ImageView) findViewById(R.id.img_distance_travelled));
			this.img_distance_travelled.setVisibility(View.GONE);
			this.img_wait_time = ((ImageView) findViewById(R.id.img_wait_time));
			this.img_wait_time.setVisibility(View.GONE);

			this.img_total_time = ((ImageView) findViewById(R.id.img_total_time));
			this.img_total_time.setVisibility(View.GONE);
			this.img_fare = ((ImageView) findViewById(R.id.img_fare));
			this.img_fare.setVisibility(View.GONE);

		}

		this.btn_currency.setVisibility(View.GONE);

		this.btn_play_pause_total.setOnClickListener(playPauseTotalClicked);
		this.btn_reset_total.setOnClickListener(resetTotalClicked);
		this.btn_play_pause_wait.setOnClickListener(playPauseWaitClicked);
		this.btn_reset_wait.setOnClickListener(resetWaitClicked);

		this.btn_end_journey.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showTripSummaryPopup();
			}

		});
		this.btn_phone.setOnClickListener(phoneClicked);
		this.btn_map.setOnClickListener(mapClicked);
		this.btn_phone.setText(orderRequest.getPhone());

		this.btn_reset_total.setVisibility(View.VISIBLE);
		this.btn_play_pause_total.setVisibility(View.VISIBLE);
		this.btn_play_pause_wait.setVisibility(View.VISIBLE);
		this.btn_reset_wait.setVisibility(View.VISIBLE);
		// The end-journey and phone buttons stay hidden until setFareInformation runs, so a
		// journey cannot be ended before prices are known.
		enableDisableBottomButtons(false);

		updateDistanceAndDisplacement();

		if (orderRequest.getEndLocation() == null)
			btn_map.setVisibility(View.GONE);
	}

	private void enableDisableBottomButtons(boolean b) {
		if (b == true) {
			this.btn_end_journey.setVisibility(View.VISIBLE);
			this.btn_phone.setVisibility(View.VISIBLE);
		} else {
			this.btn_end_journey.setVisibility(View.GONE);
			this.btn_phone.setVisibility(View.GONE);

		}

	}

	/**
	 * The order comes from the intent extra, or from saved state if there is one. Without an order
	 * the screen goes to the menu. The fetch started here delivers its result on the UI thread
	 * only after onCreate returns, so the views already exist when setFareInformation touches
	 * them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_driver_meter);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			final ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.hide();
			}
		}

		app = ((IncarApp) getApplication());

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			orderRequest = (Order) extras.get("extra_order");
		}
		// Saved state takes priority over the launching intent after recreation.
		if (savedInstanceState != null) {
			orderRequest = (Order) savedInstanceState.getParcelable("order");
		}
		// finish() here skips the rest of setup, including receiver registration. onDestroy
		// handles that case.
		if (orderRequest == null) {
			goToMenuScreen(Integer.parseInt(loginPrefs.getMenuOption()));
			return;
		}

		String selectedTrack = getApp().prefsSmall.getString(
				"selectedTrack", "");
		// The expected track id is "track" followed by the order id. If that track does not exist,
		// Track.generateId provides the id to use.
		String autoTrack = "track" + orderRequest.getOrderId();
	    new MeteredJourneyTask(this, orderRequest.getOrderId()).execute();
		
		if (!Track.isTrackExist(getApp(), autoTrack)) {
			autoTrack =  Track.generateId(getApp(),
					orderRequest.getOrderId());
			Track.startTracking(getApp(), autoTrack);
		}
		else {
			Track.startTracking(getApp(), autoTrack);
		}

		// Every reader of the meter looks up "selectedTrack", so it must point at this order's
		// track before initializeUI reads distances.
		if (!autoTrack.equals(selectedTrack)) {
			getApp().prefsSmall.edit()
					.putString("selectedTrack", autoTrack)
					.commit();
		}
		
		surchargesList = (List) getIntent().getParcelableExtra("surcharges");

		initializeUI();
		// Cancels the order's reminder alarm once the meter is open.
		endReminderAlarm(orderRequest.getOrderId());
		
		registerReceiver(orderUpdateReceiver, new IntentFilter("com.CalreVik.driver.DESTINATION_UPDATE"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The catch covers the case where onCreate returned before registering the receiver, as it
		// does when no order is found.
		if (orderUpdateReceiver != null) {
			try {
				unregisterReceiver(orderUpdateReceiver);
			} catch (Throwable e) {
				Log.e(TAG, "Error unregister order update receiver", e);
			}
		}
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putParcelable("order", orderRequest);
	}

	/**
	 * Setting done ends the timer loop after its current sleep of up to 990 ms. A new timer is
	 * created in onResume.
	 */
	public void onPause() {
		super.onPause();
		timer.shutdown();
		timer = null;
	}

	/**
	 * Records this screen as the last activity, starts a fresh timer and refreshes every display
	 * at once instead of waiting for the first tick. The play/pause icons are then restored from
	 * the stored tracking state.
	 */
	public void onResume() {
		super.onResume();
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("last_activity", DriverMeterActivity.class.getSimpleName());
		editor.commit();
		Log.i("CURRENT ACTIVITY", DriverMeterActivity.class.getName());

		if (timer == null) {
			timer = new UITimer(handler);
			timer.start();
		}
		updateDistanceAndDisplacement();
		updateFare(false);
		updateTimer();
		updateWaitTimer();
		update();

		String trackId = getApp().prefsSmall.getString(
				"selectedTrack", "");
		if (!trackId.equals("")) {
			if (getApp().prefsSmall.getBoolean(trackId + "isTracking", false))
				btn_play_pause_total.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.pause, 0, 0);
			if (Track.getIsWaitTracking(getApp(), trackId))
				btn_play_pause_wait.setImageResource(R.drawable.pause_min);
		}
	}

	public void updateDistanceAndDisplacement() {
		String trackId = getApp().prefsSmall.getString("selectedTrack", "");

		// This distance string is also what the trip summary dialog shows.
		distance = Track.getLongUnitDistance(getApp(), trackId);

		if (this.tv_dist != null) {
			this.tv_dist.setText(Html.fromHtml("<b>" + distance + "</b>"));
		}
	}

	/**
	 * With promo false, computes the undiscounted fare into fare and shows it. With promo true,
	 * computes the promo-rate fare into f_discountFare and subtracts the promotion's discount.
	 * Nothing is displayed on the promo pass.
	 */
	public void updateFare(boolean promo) {

		if (cabCategoryFareType != null) {			

			if (orderRequest.getBookingType().equals("p2p")) {
				if (!promo) {
					fare = getP2PFare(false);
				} else {
					f_discountFare = getP2PFare(true);
				}
			} else {
				if (!promo) {
					fare = getHourlyFare(false);
				} else
					f_discountFare = getHourlyFare(true);
			}
			// Example: a promo fare of 200 with a 10 percent promotion becomes 200 - 20 = 180. A
			// fixed discount of 50 gives 150. A result below zero is clamped to 0, and anything
			// else is rounded to two decimals.
			if (f_discountFare > 0 && promo) {
				if (this.promo != null && this.promo.isFixedDiscountPromo()) {

					f_discountFare = f_discountFare - this.promo.getFixedDiscount();
				} else if (this.promo != null && this.promo.isPercentDiscountPromo() ) {
					f_discountFare = f_discountFare
							- (f_discountFare*(this.promo.getPercentDiscount()/100.0F));

				}else if (this.promo != null && this.promo.isFeeDiscountPromo() ) {
					f_discountFare = f_discountFare - this.promo.getFeeDiscount();
				}
				if (f_discountFare < 0)
					f_discountFare = 0;
				else
					f_discountFare = Math.round(f_discountFare * 100) / 100.0F;
			
			}

			if (!promo) {
				this.tv_fare_value
						.setText(cabCategoryFareType.getCurrency() + " "
								+ DecimalFormating.getStringFormatted(fare));
			}
		} else {
			this.tv_fare_value.setText("-");
		}
	}

	/**
	 * Track distance index 0 is the total, 1 the day part and 2 the night part. Returns the
	 * distance fare, or a fixed fare when there is one, plus wait time, hire time and booking fee,
	 * raised to the minimum fare when needed.
	 */
	private double getP2PFare(boolean promo) {
		String trackId = getApp().prefsSmall.getString("selectedTrack", "");
		dayDistance = Track.getLongUnitDistanceFloat(getApp(), trackId, 1);
		nightDistance = Track.getLongUnitDistanceFloat(getApp(), trackId, 2);
		float totalDistance = Math
				.round(Track.getLongUnitDistanceFloat(getApp(), trackId, 0) * 100) / 100.0F;

		dayDistance = Math.round(dayDistance * 100) / 100.0F;
		nightDistance = Math.round(nightDistance * 100) / 100.0F;
		// The day distance is recomputed as total minus night so that the two parts add up to the
		// rounded total. For example, a total of 12.34 with 4.50 at night gives 7.84 by day.
		dayDistance = totalDistance - nightDistance;
		double fare_ = 0;
		if (cabCategoryFareType != null) {

			double fixedFare = getFixedFare();
			// getFixedFare returns -1 when no fixed fare applies, so a fixed fare of 0 still
			// short-circuits the distance pricing.
			if (fixedFare > -1) {
				fare_ = fixedFare;
				f_distanceFare = fixedFare;

			} else {

				// Distance is charged only beyond minDistance. At or below it, the fare is just
				// the initial fare.
				if ((dayDistance + nightDistance) > minDistance) {
					fareInfoForType = afi
							.getFareInfoForType(JourneyInfoFromOrderExtractor
									.getAllowedPriceType(orderRequest, getApp()
											.getCabType().getCategory()));
					double initialFareDistCost = initialFare;
					dayDistanceFare = 0;
					nightDistanceFare = 0;

					// Per-distance rates are multiplied by 10 unless the subsequent-distance unit
					// contains "KM".
					boolean useKm = cabCategoryFareType
							.getSubsequentDistUnit().contains("KM");
					int distancUnit = 10;
					if (useKm)
						distancUnit = 1;
					// the minimum distance is deducted from the period (day or night) the trip started in
					if (day_night_start == 0) {
						// Example starting by day with minDistance 3: day 2 and night 5 give
						// chargedDay = -1, so night is charged for 4 and day for nothing. Day 10
						// and night 2 charge 7 by day and 2 at night.
						float chargedDayDistance = dayDistance - ((float) minDistance);
						if (chargedDayDistance < 0.0f) {
							float chargedNightDistance = nightDistance + chargedDayDistance;
							if (promo && this.promo != null
									&& this.promo.isCabCategoryPromo())
								nightDistanceFare = chargedNightDistance
										* fareInfoForType.getPromotion()
												.getPromoPerKmNight()
										* distancUnit;
							else
								nightDistanceFare = chargedNightDistance
										* fareInfoForType.getPerKmCostNight()
												.doubleValue() * distancUnit;

						} else {
							if (promo && this.promo != null
									&& this.promo.isCabCategoryPromo()) {
								dayDistanceFare = chargedDayDistance
										* fareInfoForType.getPromotion()
												.getPromoPerKmDay()
										* distancUnit;
								nightDistanceFare = nightDistance
										* fareInfoForType.getPromotion()
												.getPromoPerKmNight()
										* distancUnit;
							} else {
								dayDistanceFare = chargedDayDistance
										* fareInfoForType.getPerKmCostDay()
												.doubleValue() * distancUnit;
								nightDistanceFare = nightDistance
										* fareInfoForType.getPerKmCostNight()
												.doubleValue() * distancUnit;
							}
						}
					} else {
						// The night-start case mirrors the day case, with the minimum distance
						// taken from the night distance first and any shortfall taken from the day
						// distance.
						float chargedNightDistance = nightDistance - ((float) minDistance);
						if (chargedNightDistance < 0f) {
							float chargedDayDistance = dayDistance + chargedNightDistance;
							if (promo && this.promo != null
									&& this.promo.isCabCategoryPromo())
								dayDistanceFare = chargedDayDistance
										* fareInfoForType.getPromotion()
												.getPromoPerKmDay()
										* distancUnit;
							else
								dayDistanceFare = chargedDayDistance
										* fareInfoForType.getPerKmCostDay()
												.doubleValue() * distancUnit;

						} else {
							if (promo && this.promo != null
									&& this.promo.isCabCategoryPromo()) {
								nightDistanceFare = chargedNightDistance
										* fareInfoForType.getPromotion()
												.getPromoPerKmNight()
										* distancUnit;
								dayDistanceFare = dayDistance
										* fareInfoForType.getPromotion()
												.getPromoPerKmDay()
										* distancUnit;
							} else {
								nightDistanceFare = chargedNightDistance
										* fareInfoForType.getPerKmCostNight()
												.doubleValue() * distancUnit;
								dayDistanceFare = dayDistance
										* fareInfoForType.getPerKmCostDay()
												.doubleValue() * distancUnit;
							}
						}

					}

					// The initial fare is reported as base fare only when there is no minimum
					// distance. Otherwise it is reported inside the distance fare.
					if (minDistance == 0)
						f_baseFare = initialFare;
					else
						f_baseFare = 0;
					fare_ = initialFareDistCost + dayDistanceFare
							+ nightDistanceFare;

					// On the non-promo pass, f_distanceFare excludes the initial fare when it was
					// reported as base fare, so the breakdown does not count it twice.
					if (!promo && minDistance == 0)
						f_distanceFare = dayDistanceFare + nightDistanceFare;
					else if (!promo)
						f_distanceFare = initialFareDistCost + dayDistanceFare
								+ nightDistanceFare;

					Log.d("@meter:fare", fare_ + ":  DD:" + dayDistance
							+ " ND:" + nightDistance + " Dist:" + distance
							+ " DF:" + dayDistanceFare + " NF:"
							+ nightDistanceFare);

				} else {
					// Below the minimum distance, the promo pass uses the promotion's initial fare
					// and the normal pass uses the regular one.
					if (promo && this.promo != null
							&& this.promo.isCabCategoryPromo()) {
						fare_ = promoInitalFare;

					} else {
						fare_ = initialFare;

						f_distanceFare = initialFare;
					}
				}

			}
			// The wait fare is stored on both passes. The hire-time fare is stored only on the
			// non-promo pass.
			f_waitTimeFare = getP2PWaitTimeFare();
			double hireTimeFare = getHireTimeFare();
			if (!promo)
				f_hireTimeFare = hireTimeFare;

			double tempFare = fare_ + f_waitTimeFare + hireTimeFare;

			// The minimum fare is applied after wait and hire time are added. Hire fare is zeroed
			// and the distance fare is set to minFare minus the base and wait fares. The promo
			// pass leaves both alone.
			if (tempFare < minFare) {
				// Example: tempFare 80, minFare 100, base 0 and wait 5 give a total of 100, a
				// distance fare of 95 and a hire fare of 0.
				if (!promo)
					f_hireTimeFare = 0;
				tempFare = minFare;
				if (!promo)
					f_distanceFare = minFare - f_baseFare - f_waitTimeFare;
			}
			// The booking fee is added unless getFeeInclInitialFee() is 1.
			int withInitFee = 1;

			if (cabCategoryFareType.getFeeInclInitialFee() ==1)
				withInitFee = 0;
			f_bookingFeesFare = (withInitFee * cabCategoryFareType.getFee().doubleValue());
			tempFare += f_bookingFeesFare;

			return tempFare;
		}
		return 0;
	}

	/**
	 * Stores the fetched fare type and reveals the end-journey and phone buttons. It then chooses
	 * day or night rates from the current hour: day when dayStartHr <= hour < nightStartHr. For
	 * example, with 6 and 22, hour 23 gives night rates and day_night_start 1.
	 */
	private void setFareInformation(
			ApproximatedFareForType cabCategoryFareType2) {
		enableDisableBottomButtons(true);
		cabCategoryFareType = cabCategoryFareType2;

		afi = orderRequest.getApproximatedFareInfo();

		fareInfoForType = afi
				.getFareInfoForType(JourneyInfoFromOrderExtractor
						.getAllowedPriceType(orderRequest, getApp()
								.getCabType().getCategory()));
		long systemTime = SystemTime.getSystemTime();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(systemTime);

		// promo is only ever assigned here, so a promotion seen earlier stays set even if later
		// fare info has none.
		if (fareInfoForType.getPromotion() != null) {

			promo = fareInfoForType.getPromotion();

		}

		if (calendar.get(Calendar.HOUR_OF_DAY) >= cabCategoryFareType
				.getDayStartHr()
				&& calendar.get(Calendar.HOUR_OF_DAY) < cabCategoryFareType
						.getNightStartHr()) {

			initialFare = cabCategoryFareType.getInitialFeeDay().doubleValue();
			minFare = cabCategoryFareType.getMinFareDay().doubleValue();
			perKmCost = fareInfoForType.getPerKmCostDay();
			// Promotion per-distance rates replace perKmCost, and set promoInitalFare, only when
			// they are positive.
			if (promo != null && promo.getPromoPerKmDay() > 0.0F) {
				perKmCost = new BigDecimal(promo.getPromoPerKmDay());
				promoInitalFare = promo.getPromoInitialDay();
			}
			 
			day_night_start = 0;

		} else {
			initialFare = cabCategoryFareType.getInitialFeeNight()
					.doubleValue();
			minFare = cabCategoryFareType.getMinFareNight().doubleValue();
			perKmCost = fareInfoForType.getPerKmCostNight();
			if (promo != null && promo.getPromoPerKmNight() > 0.0F) {
				perKmCost = new BigDecimal(promo.getPromoPerKmNight());
				promoInitalFare = promo.getPromoInitialNight();
			}
			day_night_start = 1;
		}
		// minDistance is in the same units as the track's long-unit distance that getP2PFare
		// compares it with.
		minDistance = cabCategoryFareType.getMinimumDistance();

		// When the fare row is hidden, the wait time row takes a layout weight of 2 to fill the
		// freed space.
		if (cabCategoryFareType.getShowMeterFare() == 1) {
			rl_fare.setVisibility(View.VISIBLE);
		} else {
			rl_fare.setVisibility(View.GONE);
			rl_space.setVisibility(View.GONE);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT, 2);
			rl_wait_time.setLayoutParams(params);
		}

		if (!orderRequest.getBookingType().equals("hourly")
				&& (cabCategoryFareType.getHireTimeFareDay() == null || !(cabCategoryFareType
						.getHireTimeFareDay().doubleValue() > 0.0))) {
			rl_space.setVisibility(View.VISIBLE);
			rl_wait_time.setVisibility(View.VISIBLE);

		} else {
			rl_wait_time.setVisibility(View.VISIBLE);
			rl_space.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * Prices a fixed-fare order by its requested pickup hour, which is stored in seconds and
	 * multiplied by 1000 for Calendar, rather than by the current time. Returns -1 when the fare
	 * type is missing or not fixed.
	 */
	private double getFixedFare() {

		fareInfoForType = afi
				.getFareInfoForType(JourneyInfoFromOrderExtractor
						.getAllowedPriceType(orderRequest, getApp()
								.getCabType().getCategory()));
		if (fareInfoForType != null && fareInfoForType.isFixedFare()) {
			Calendar calendar = Calendar.getInstance();

			calendar.setTimeInMillis(orderRequest.getRequestedPickupTime() * 1000L);
			double price = 0d;
			if (calendar.get(Calendar.HOUR_OF_DAY) >= fareInfoForType
					.getDayStartHr()
					&& calendar.get(Calendar.HOUR_OF_DAY) < fareInfoForType
							.getNightStartHr()) {

				price = fareInfoForType.getApproxCostDay().doubleValue();
			} else {

				price = fareInfoForType.getApproxCostNight().doubleValue();
			}
			return price;
		} else
			return -1d;
	}

	/**
	 * The initial wait charge covers the first getWaitTimeInitialMinutes() units, and time beyond
	 * that is charged per unit. Units are chosen by whether the unit string contains SEC, MIN or
	 * HOU. Integer division drops partial units, so 90 seconds counts as 1 minute.
	 */
	private double getP2PWaitTimeFare() {
		String trackId = getApp().prefsSmall.getString("selectedTrack", "");

		long wait_time = Track.getWaitTimeElapsedLong(getApp(), trackId);
		double waitTimeCost = 0d;

		if (cabCategoryFareType.getWaitTimeInitialFare() != null
				&& cabCategoryFareType.getWaitTimeInitialFare().doubleValue() > 0.0) {
			String unit = cabCategoryFareType.getWaitTimeInitialUnit();
			long wT_min = 0;
			if (unit.contains("SEC")) {
				wT_min = wait_time / 1000;
				// Example with unit MIN, an initial block of 5 and a wait of 12 minutes: wT_min is
				// 12 and 720000 - 300000 leaves 420000 ms to charge beyond the block.
				wait_time = wait_time
						- cabCategoryFareType.getWaitTimeInitialMinutes()
								* 1000;
			} else if (unit.contains("MIN")) {
				wT_min = (wait_time / 1000 / 60);
				wait_time = wait_time
						- cabCategoryFareType.getWaitTimeInitialMinutes()  
								* 1000 * 60;
			} else if (unit.contains("HOU")) {
				wT_min = (wait_time / 1000 / 60 / 60);
				wait_time = wait_time
						- cabCategoryFareType.getWaitTimeInitialMinutes() * 1000
								* 60 * 60;
			}

			waitTimeCost += cabCategoryFareType.getWaitTimeInitialFare()
					.doubleValue();
			// A wait shorter than the initial block is covered by the initial charge alone, so
			// nothing is charged per unit.
			if (wT_min < cabCategoryFareType.getWaitTimeInitialMinutes())
				wait_time = 0;

		}
		if (wait_time > 0
				&& cabCategoryFareType.getWaitTimeFare().doubleValue() > 0.0) {
			String unit = cabCategoryFareType.getWaitTimeUnit();

			long wT_Units = 0;
			if (unit.contains("SEC")) {
				wT_Units = wait_time / 1000;
			} else if (unit.contains("MIN")) {
				wT_Units = (wait_time / 1000 / 60);
			} else if (unit.contains("HOU")) {
				wT_Units = (wait_time / 1000 / 60 / 60);
			}

			// Continuing the example, a wait fare of 2 per 1 minute gives 7 * 2 / 1 = 14. The
			// total is then 20 + 14 = 34 with an initial fare of 20.
			waitTimeCost += wT_Units
					* cabCategoryFareType.getWaitTimeFare().doubleValue()
					/ cabCategoryFareType.getWaitTimeMinutes();

		}
		return Math.round(waitTimeCost * 100) / 100.0F;

	}

	public void updateTimer() {
		String trackId = getApp().prefsSmall.getString("selectedTrack", "");

		if (this.tv_total_time_value != null) {
			tv_total_time_value.setText(Track.getTimeElapsedStr(getApp(),
					trackId));
		}
	}

	/**
	 * Returns early while waiting is paused, so the display keeps its last value until the wait
	 * timer is reset or resumed.
	 */
	public void updateWaitTimer() {
		String trackId = getApp().prefsSmall.getString("selectedTrack", "");

		if (!Track.getIsWaitTracking(getApp(), trackId))
			return;

		if (this.tv_wait_time_value != null) {
			tv_wait_time_value.setText(Track.getWaitTimeElapsedStr(getApp(),
					trackId));
		}
	}

	/**
	 * When unlocked for more than 7 seconds, sets locked and refreshes the control buttons through
	 * unLockedSetting.
	 */
	public void update() {
		if ((!locked)
				&& SystemTime.getSystemTime() - timeUnlocked > 7 * 1000) {
			locked = true;

			unLockedSetting();
		}
	}

	/**
	 * Background loop that drives the meter about once a second. It only posts messages, so every
	 * view change happens on the handler's thread. The flags are volatile so shutdown from the UI
	 * thread is seen by the loop.
	 */
	final class UITimer extends Thread {
		Handler mHandler;

		private volatile boolean done = false;
		private volatile boolean paused = false;

		public UITimer(Handler h) {
			mHandler = h;
		}

		public synchronized void run() {
			while (!done) {
				if (!paused) {
					// "relock" is posted before "update", so the relock is handled first within
					// the same tick.
					if ((!locked)
							&& SystemTime.getSystemTime() - timeUnlocked > 7 * 1000) {
						Message m = mHandler.obtainMessage();
						m.obj = "relock";
						mHandler.sendMessage(m);
					}
					Message m = mHandler.obtainMessage();
					m.obj = "update";
					mHandler.sendMessage(m);
				}
				try {
					Thread.sleep(990);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		public void shutdown() {
			done = true;
		}
	}

	/**
	 * Routes the timer's messages to the meter's refresh methods. Messages are dropped once the
	 * referenced activity has been collected.
	 */
	class IncomingHandler extends Handler {
		private final WeakReference<DriverMeterActivity> mTarget;

		IncomingHandler(DriverMeterActivity target) {
			mTarget = new WeakReference<DriverMeterActivity>(target);
		}

		@Override
		public void handleMessage(Message m) {
			DriverMeterActivity target = mTarget.get();
			if (target != null) {
				if ((m.obj instanceof String)) {
					String s = (String) m.obj;
					if (s.equals("update")) {
						update();
						updateDistanceAndDisplacement();
						updateTimer();
						updateWaitTimer();
						// Each tick reprices only the undiscounted fare. The promo fare is
						// computed only when the journey ends.
						updateFare(false);
					} else if (s.equals("relock")) {
						locked = true;
						lockedSetting();
					}
				}
			}
		}
	}

	/**
	 * Hides the four trip and wait controls while the meter is locked.
	 */
	private void lockedSetting() {

		this.btn_reset_total.setVisibility(View.GONE);
		this.btn_play_pause_total.setVisibility(View.GONE);
		this.btn_play_pause_wait.setVisibility(View.GONE);
		this.btn_reset_wait.setVisibility(View.GONE);

	}

	/**
	 * Shows the trip and wait controls and sets their icons from the stored state: pause while
	 * running, play while stopped.
	 */
	private void unLockedSetting() {
		this.btn_reset_total.setVisibility(View.VISIBLE);
		this.btn_play_pause_total.setVisibility(View.VISIBLE);
		this.btn_play_pause_wait.setVisibility(View.VISIBLE);
		this.btn_reset_wait.setVisibility(View.VISIBLE);
		String trackId = getApp().prefsSmall.getString("selectedTrack", "");

		if (!getApp().prefsSmall.getBoolean(
				trackId + "isTracking", false))
			btn_play_pause_total.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.play, 0, 0);
		else
			btn_play_pause_total.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.pause, 0, 0);

		if (!Track.getIsWaitTracking(app, trackId))
			btn_play_pause_wait.setImageResource(R.drawable.play_min);
		else
			btn_play_pause_wait.setImageResource(R.drawable.pause_min);

	}

	/**
	 * Menu option 2 opens MenuActivity, and any other value opens the home screen. The meter is
	 * then finished.
	 */
	private void goToMenuScreen(int menuoption) {
		Log.d("DRIVERS",
				"Menu option to load UI - " + loginPrefs.getMenuOption());
		switch (menuoption) {
		case 2:
			MenuActivity.start(this);
			break;
		default:
			HomescreenActivity.start(this);
			Log.d("DRIVERS",
					"Go to menu after registration default");
			break;
		}
		finish();
	}

	private void finishedOrderHistory() {
		Intent historyIntent = new Intent(this, OrdersHistoryActivity.class);
		historyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(historyIntent);
		finish();
	}

	/**
	 * Charges whole elapsed minutes at the day hire rate, whatever the time of day. For example,
	 * 10.5 minutes at 2 per minute gives 10 * 2 = 20.
	 */
	private double getHireTimeFare() {
		double totalFare = 0;
		String trackId = getApp().prefsSmall.getString("selectedTrack", "");

		long hireTime = Track.getTimeElapsedLong(getApp(), trackId);

		if (hireTime > 0
				&& fareInfoForType.getHireTimeFareDay() != null
				&& fareInfoForType.getHireTimeFareDay().doubleValue() > 0.0) {

			totalFare = ((hireTime / 1000 / 60) * fareInfoForType
					.getHireTimeFareDay().doubleValue());

		}
		return Math.round(totalFare * 100) / 100.0F;
	}
	
	/**
	 * The hourly package price depends on the requested pickup hour. Extra distance is charged
	 * only once travel exceeds the estimated kilometres, always at the day rate, and only for the
	 * part beyond them.
	 */
	private double getHourlyFare(boolean promo) {
		fareInfoForType = afi
				.getFareInfoForType(JourneyInfoFromOrderExtractor
						.getAllowedPriceType(orderRequest, getApp()
								.getCabType().getCategory()));
		if (fareInfoForType != null) {
			Calendar calendar = Calendar.getInstance();

			// The package price, like a fixed fare, depends on the requested pickup hour, stored
			// in seconds.
			calendar.setTimeInMillis(orderRequest.getRequestedPickupTime() * 1000L);
			double fare = 0d;
			boolean useKm = cabCategoryFareType
					.getSubsequentDistUnit().contains("KM");
			int distancUnit = 10;
			if (useKm)
				distancUnit = 1;
			if (calendar.get(Calendar.HOUR_OF_DAY) >= fareInfoForType
					.getDayStartHr()
					&& calendar.get(Calendar.HOUR_OF_DAY) < fareInfoForType
							.getNightStartHr()) {

				fare = fareInfoForType.getApproxCostDay().doubleValue();
			} else {

				fare = fareInfoForType.getApproxCostNight().doubleValue();
			}

			f_packageFare = fare;
			String trackId = getApp().prefsSmall.getString("selectedTrack", "");
			double perPckgFare = 0d;
			dayDistance = Math
					.round(Track.getLongUnitDistanceFloat(getApp(), trackId, 1) * 100) / 100.0F;
			nightDistance = Math
					.round(Track.getLongUnitDistanceFloat(getApp(), trackId, 2) * 100) / 100.0F;
			// Example: an estimate of 40 and a trip of 45.3 charge 5.3 extra units at the day
			// rate, or at the promotion's day rate on the promo pass.
			if ((dayDistance + nightDistance) > orderRequest.getDistanceEstimatedKilometers()) {

				float extraKm = (dayDistance + nightDistance) - ((float) orderRequest.getDistanceEstimatedKilometers());
				if (promo && this.promo != null
						&& this.promo.isCabCategoryPromo()) {
					perPckgFare = (extraKm * fareInfoForType.getPromotion()
							.getPromoPerKmDay()) * distancUnit;
				}else
				perPckgFare = (extraKm * fareInfoForType.getPerKmCostDay()
						.doubleValue()) * distancUnit;
				if (!promo)
					f_distanceFare = perPckgFare;
				fare += perPckgFare;
			}

			// The total elapsed trip time is used here, not the wait timer.
			long wait_time = Track.getTimeElapsedLong(getApp(), trackId);
			double waitTimeCost = 0d;
			String packageType = orderRequest.getPackageType();

			// time beyond four hours is charged at the wait time rate
			if (wait_time > (4 * 60 * 60 * 1000)) {

				// Example: 4 h 30 min elapsed gives wT_min = 30, charged as 30 * waitTimeFare /
				// 60. This is written to f_hireTimeFare on both passes.
				long wT_min = ((wait_time - (4 * 60 * 60 * 1000)) / 1000 / 60);

				waitTimeCost += (wT_min*cabCategoryFareType.getWaitTimeFare().doubleValue())/60;
				f_hireTimeFare = waitTimeCost;

			}

			return fare + waitTimeCost;
		}
		return 0;
	}

	private IncarApp getApp() {
		return app;
	}

	/**
	 * Fetches the first page of finished orders and saves the first one to the local database,
	 * with the meter's currency or the default currency string. IO or JSON errors leave the result
	 * null, and onSuccess then does nothing.
	 */
	public class OrderHistory extends DialogApiAsyncTask<List<Order>> {

		@Inject
		private DriverOrderManager orderManager;
		List<Order> result = null;

		protected OrderHistory(Context context) {
			super(context);
		}

		@Override
		public List<Order> call() {

			try {
				result = orderManager.getFinishedOrders(1,
						loginPrefs.getSsoToken());

			} catch (IOException e) {

				e.printStackTrace();
			} catch (JSONException e) {

				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onSuccess(List<Order> result) {
			if (result == null || result.isEmpty())
				return;
			final OrdersDatabase database = OrdersDatabase
					.getInstance(getBaseContext());
			orderRequest = result.get(0);
			String currency = getString(R.string.Rs);
			if (cabCategoryFareType != null
					&& cabCategoryFareType.getCurrency() != null)
				currency = cabCategoryFareType.getCurrency();
			orderRequest.setCurrency(currency);
			database.addDB(orderRequest);

		}

	}

	
	/**
	 * Destroys the selected track and stops tracking if no track remains. It then stores the
	 * just-finished order through OrderHistory.
	 */
	private void closeDriverMeter() {
		final String trackId = getApp().prefsSmall.getString(
				"selectedTrack", "");
		Track.destroy(getApp(), trackId);
		if (!Track.isAnyTrackThere(getApp()))
			 Intents.stopLocationTrackingService(DriverMeterActivity.this);
		new OrderHistory(DriverMeterActivity.this).execute();
	}
	
	/**
	 * Used when no fare information arrives: shows an error toast and closes the meter without
	 * ending the order.
	 */
	private void closeDriverMeterinError() {
		Toast.makeText(DriverMeterActivity.this, getResources().getString(R.string.finished_error), Toast.LENGTH_LONG).show();
				finish();
	}

	/**
	 * Builds and sends the finish record. With promo true it only reopens the trip summary. Tips
	 * are passed as 0 by the summary dialog's charge button.
	 */
	private void startEndJourneyButtonClicked(final boolean promo, float dist, double tips, double parking, double tolls) {

		// The non-promo pass must run first, so that fare and the breakdown fields hold
		// undiscounted values. The promo pass then updates only the discounted total and a few
		// shared fields.
		updateFare(false);
		if (this.promo != null)
			updateFare(true);

		orderId = orderRequest.getOrderId();
		orderFinish = new OrderFinish();
		orderFinish.setOrderId(orderId);
		orderFinish.setDayDistance(dayDistance);
		orderFinish.setNightDistance(nightDistance);

		orderFinish.setBaseFare(f_baseFare);
		orderFinish.setDistanceFare(f_distanceFare);
		orderFinish.setWaitTimeFare(f_waitTimeFare);
		orderFinish.setHireTimeFare(f_hireTimeFare);
		orderFinish.setBookingFee(f_bookingFeesFare);
		 
		orderFinish.setTip(tips);
		orderFinish.setTollFare(tolls);
		orderFinish.setParkingFare(parking);
		
		
		if (this.promo != null) {
			// Example: a fare of 250 and a discounted fare of 200 send a discount of 50 and a
			// total of 200 plus tips, tolls and parking.
			orderFinish.setDiscountFare(fare - f_discountFare );
			f_discountFare = f_discountFare+tips +  tolls + parking;
			orderFinish.setTotalFare(f_discountFare);
		} else {
			orderFinish.setDiscountFare(0d);
			// fare is changed in place here. The next timer tick recomputes it from the track
			// anyway.
			fare+=tips + tolls + parking;
		orderFinish.setTotalFare(fare);
		}
		orderFinish.setPackageFare(f_packageFare);

		String trackId = getApp().prefsSmall.getString("selectedTrack", "");

		orderFinish
				.setTotalTimeFormatted(Track.getTimeElapsedStr(getApp(), trackId));
		orderFinish.setTotalTime(Track.getTimeElapsedLong(getApp(), trackId));
		orderFinish
		.setTotalWaitTimeFormatted(Track.getWaitTimeElapsedStr(getApp(), trackId));
		orderFinish.setTotalWaitTime(Track.getWaitTimeElapsedLong(getApp(), trackId));

		if(promo){

		 showTripSummaryPopup();
		}else{

			Gson gson = new Gson();
			String finishJson = gson.toJson(orderFinish);
		System.out.println("DATA FINISH OBJECT : " + finishJson);
		// The payload is the OrderFinish JSON, passed to EncryptorUtils.encrypt with MD5 digests
		// of the order id, of the token followed by the order id, and of the token itself.
		String md5ssoToken = loginPrefs.getSsoToken();
		String total = md5ssoToken + String.valueOf(orderId);
		String key = EncryptorUtils.md5(total);
		String encrypted = "";
		try {
			encrypted = EncryptorUtils.encrypt(
					EncryptorUtils.md5(String.valueOf(orderId)), key,
					finishJson, EncryptorUtils.md5(md5ssoToken));
		} catch (Exception e) {

			e.printStackTrace();
		}
		OrderFinishEncode finishEncode = new OrderFinishEncode();
		finishEncode.setEncBooking(encrypted);
		// The progress dialog shows on subscribe and hides on completion or error. On success the
		// track is closed and the trip info screen opens with the surcharges from the launching
		// intent.
		api.getOrdersApi()
				.finish(orderId, finishEncode)
				.compose(ObservableUtils.applyComputeSchedulers())
				.doOnSubscribe(new rx.functions.Action0() {
					@Override
					public void call() {
						DriverMeterActivity.this.showProgressBar();
					}
				})
				.doOnCompleted(new rx.functions.Action0() {
					@Override
					public void call() {
						DriverMeterActivity.this.hideProgressBar();
					}
				}).subscribe(new NetworkSubscriber<OrderFinish.Response>(this) {
			@Override
			public void onError(Throwable e) {
				super.onError(e);
				Log.e(TAG, e.getMessage(), e);
				hideProgressBar();
				processError(e);
			}

			@Override
			public void onNext(OrderFinish.Response response) {
				showHeaderButtons();
				closeDriverMeter();
				Intents.openDriverTripInfoActivity(DriverMeterActivity.this,
						response, surchargesList);
				finish();
			}
		});
	}
	}

	/**
	 * Only BaseError failures show a dialog, and only while the activity is not finishing. On
	 * WrongOrderStatus all tracks are removed and closing the dialog returns to the order list.
	 */
	private void processError(Throwable e) {
		if (e != null && e instanceof BaseError && !isFinishing()) {
			ErrorDialog errorDialog = new ErrorDialog(this);
			errorDialog.setError(e.getMessage());
			if (e instanceof WrongOrderStatus) {
				Track.removeAllTracks(getApp());

				errorDialog
						.setCloseClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intents.openOrderListActivity(DriverMeterActivity.this);
								finish();
							}
						});
			}
			errorDialog.show();
		}
	}

	/**
	 * Rebuilds a PendingIntent with the "OrderReminder" action and the order id, cast to int, as
	 * request code, so AlarmManager.cancel removes any alarm registered with an equal intent.
	 * Failures are only logged.
	 */
	private void endReminderAlarm(long id) {
		try {
			Intent intent = new Intent("OrderReminder");
			intent.putExtra("orderReminder", true);
			AlarmManager alarmManager = (AlarmManager) getBaseContext()
					.getSystemService(Context.ALARM_SERVICE);
			PendingIntent sender = PendingIntent.getBroadcast(
					getBaseContext().getApplicationContext(), (int) id, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.cancel(sender);

		} catch (final Exception ex) {
			Log.d("CancelOrderHandler", "Error removing reminder alarm");
		}
	}

	private void hideProgressBar() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * The dialog is created once and reused for later requests.
	 */
	private void showProgressBar() {
		if (progressDialog == null) {
			progressDialog = ProgressDialogFactory.show(this);
		} else {
			progressDialog.show();
		}
	}

	private void showHeaderButtons() {
		headerPreferences.setHeaderButtonsVisible(true);
	}

	/**
	 * Back is ignored, so the meter is left only through the finish flow, the error paths or the
	 * missing-order redirect.
	 */
	public void onBackPressed() {

		return;
	}

	/**
	 * Shows the distance and time, opens the extras dialog, and ends the journey with the saved
	 * parking and tolls, using 0 for any that were never saved.
	 */
	private void showTripSummaryPopup() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(DriverMeterActivity.this);
		View dialogView = getLayoutInflater().inflate(
				R.layout.popup_trip_summary, null);
		builder.setView(dialogView);

		TextView tvDistance = (TextView) dialogView
				.findViewById(R.id.trip_distance_value);
		tvDistance.setText(distance);
		TextView tvTime = (TextView) dialogView
				.findViewById(R.id.trip_time_value);
		String trackId = getApp().prefsSmall.getString("selectedTrack", "");

		tvTime.setText(Track.getTimeElapsedStr(getApp(), trackId));

		dialogView.findViewById(R.id.trip_extras).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						showAddExtrasPopup();
					}
				});

		dialogView.findViewById(R.id.charge).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						double parking_ = 0.0;
						double tolls_ = 0.0;
						if (parking != null)
							parking_ = parking.doubleValue();
						if (tolls != null)
							tolls_ = tolls.doubleValue();

						startEndJourneyButtonClicked(false, 0f, 0d, parking_,
								tolls_);
						tripSummaryDialog.dismiss();
					}
				});

		dialogView.findViewById(R.id.trip_summary_close).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						tripSummaryDialog.dismiss();
					}
				});

		builder.setCancelable(false);
		tripSummaryDialog = builder.create();
		tripSummaryDialog.show();
	}

	/**
	 * Prefills the current tolls and parking values. Saving parses both fields and stores them,
	 * and the values are used when the journey is charged.
	 */
	private void showAddExtrasPopup() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(DriverMeterActivity.this);
		View dialogView = getLayoutInflater().inflate(
				R.layout.popup_add_extras, null);
		builder.setView(dialogView);

		final EditText tolls_ = (EditText) dialogView.findViewById(R.id.tolls);
		tolls_.setText(DecimalFormating.getStringFormatted(tolls));

		final EditText parking_ = (EditText) dialogView
				.findViewById(R.id.parking);
		parking_.setText(DecimalFormating.getStringFormatted(parking));
		 

		dialogView.findViewById(R.id.add_extras_close).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						extrasDialog.dismiss();
					}

				});

		dialogView.findViewById(R.id.extras_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						extrasDialog.dismiss();
					}
				});

		dialogView.findViewById(R.id.extras_save).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
					
						double tolls_d = DecimalFormating.parseDouble(tolls_.getText().toString());
						
						double parking_d = DecimalFormating.parseDouble(parking_.getText().toString());

						saveExtras(tolls_d,parking_d);
						extrasDialog.dismiss();
					}
				});
		builder.setCancelable(false);
		extrasDialog = builder.create();
		extrasDialog.show();
	}

	/**
	 * new BigDecimal(double) keeps the exact double value, so doubleValue() later returns the same
	 * number the driver entered.
	 */
	private void saveExtras(double tolls_,double parking_ ) {
		tolls = new BigDecimal(tolls_);
		parking = new BigDecimal(parking_);
		
	}
	/**
	 * Fetches the fare type for the order in the background. A null response closes the meter with
	 * an error, and any other response is applied through setFareInformation.
	 */
	private class MeteredJourneyTask extends RoboAsyncTask<ApproximatedFareForType> {

		private long orderId;

		@Inject
		private DriverOrderManager driverOrderManager;

		protected MeteredJourneyTask(Context context, long orderId) {
			super(context);
			this.orderId = orderId;
		}

		@Override
		public ApproximatedFareForType call() throws Exception {

			return driverOrderManager
					.getFareInformation(orderId);
		}

		@Override
		protected void onSuccess(ApproximatedFareForType response)
				throws Exception {
		
			if (response != null) {
				setFareInformation(response);
			} else {
				closeDriverMeterinError();
			}
		}

	}

}
