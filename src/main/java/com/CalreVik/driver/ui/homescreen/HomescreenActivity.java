/*
 * Runs the driver's home screen: a map, a wallet balance strip, and entry points for street,
 * event, on-call and aircab rides. On creation it asks for a location fix. The fix is
 * reverse-geocoded, and when the country differs from the stored one, the country is saved and
 * server properties for it are loaded into default shared preferences. A loader fetches in-app
 * messages, which are parsed into a list and shown in a dialog through a handler. Ride requests go
 * to the orders API and, on success, open the journey screen with the parsed order and its
 * surcharges, while a broadcast receiver raises a reassignment popup and notification.
 */
package com.CalreVik.driver.ui.homescreen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.OnClick;

import com.CalreVik.driver.AppUtils;
import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.Intents;
import com.CalreVik.driver.R;
import com.CalreVik.driver.RoboAsyncTaskLoader;
import com.CalreVik.driver.api.BaseError;
import com.CalreVik.driver.api.ErrorCodeReturnedException;
import com.CalreVik.driver.api.GetJsonFromServerManager;
import com.CalreVik.driver.api.MenuListeners;
import com.CalreVik.driver.api.PropertiesManager;
import com.CalreVik.driver.api2.Api;
import com.CalreVik.driver.api2.ApiConstants;
import com.CalreVik.driver.async.NetworkSubscriber;
import com.CalreVik.driver.base.navigated.ActivityLabel;
import com.CalreVik.driver.base.navigated.BaseNavigatedActivity;
import com.CalreVik.driver.entity.AvaliablityObj;
import com.CalreVik.driver.entity.Balance;
import com.CalreVik.driver.entity.InAppMessages;
import com.CalreVik.driver.entity.Order;
import com.CalreVik.driver.entity.Properties;
import com.CalreVik.driver.entity.Surcharges;
import com.CalreVik.driver.entity.json.OrderJsonParser;
import com.CalreVik.driver.entity.request.AirCabRequest;
import com.CalreVik.driver.entity.request.StreetRideOrderRequest;
import com.CalreVik.driver.gpsodometer.Ut;
import com.CalreVik.driver.http.HttpHandler;
import com.CalreVik.driver.locations.LocationListener;
import com.CalreVik.driver.locations.LocationProvider;
import com.CalreVik.driver.loginAccountKit.LoginWithAccountKitActivity;
import com.CalreVik.driver.map.ExtendedMapFragment;
import com.CalreVik.driver.map.MapFragmentCallback;
import com.CalreVik.driver.navigation.MapNavigationController;
import com.CalreVik.driver.navigation.MyLocationProvider;
import com.CalreVik.driver.preferences.HeaderPreferences;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.CalreVik.driver.receivers.ConnectionReceiver;
import com.CalreVik.driver.services.OverlayService;
import com.CalreVik.driver.ui.dialogs.OnCallDialogFragment;
import com.CalreVik.driver.ui.journey.JourneyDetailsActivity;
import com.CalreVik.driver.ui.widgets.CustomTextView;
import com.CalreVik.driver.ui.widgets.ErrorDialog;
import com.CalreVik.driver.utils.ObservableUtils;
import com.CalreVik.driver.utils.OneClickListener;
import com.CalreVik.driver.utils.ProgressDialogFactory;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.inject.Inject;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

import roboguice.util.RoboAsyncTask;

import rx.functions.Func0;

/**
 * Acts as the loader callback for in-app messages, the listener for the location fix, and the map
 * callback that resets the map location once it has loaded.
 */
public class HomescreenActivity extends BaseNavigatedActivity implements androidx.loader.app.LoaderManager.LoaderCallbacks<JSONArray>, LocationListener, MapFragmentCallback {
    private static final String TAG = HomescreenActivity.class.getSimpleName();
    @Inject
    private Api api;
    @Inject
    protected MyLocationProvider myLocationProvider;
    @Inject
    OrderJsonParser orderJsonParser;
    @Inject
    private LoginPreferences loginPreferences;
    RelativeLayout lay_aircab, lay_aircab_bottom;
    @Inject
    private MapNavigationController mapNavigationController;
    @Inject
    private HeaderPreferences headerPreferences;
    @Inject
    private LocationProvider locationProvider;
    RelativeLayout lay_streetRide, lay_onCall, lay_eventRide;
    @Inject
    private NotificationManager notificationManager;
    @Inject
    private HttpHandler httpHandler;
    /**
     * Replaced by a new task on every call to property(); the field always holds the most recently
     * started one.
     */
    private LoadProperties mLoadPropertiesTask;
    /**
     * Flipped by the camera-change listener; true means the panels are hidden so the map fills the
     * screen.
     */
    private boolean isSeeFullMap = false;
    private RelativeLayout bottomLayout;
    private LinearLayout owayPayLayout;
    /**
     * Stays null when Google Play services are unavailable, because initActivity returns before
     * creating the fragment.
     */
    private ExtendedMapFragment mapfragment;
    private ConnectionReceiver connectionReceiver;
    /**
     * Channel id shared by createChannels and the notification in showNewAssignmentPopup; on
     * Android 8.0 and later the two must match for the notification to post to a channel.
     */
    String CHANNEL_ID = "oway.driver";
    String CHANNEL_NAME = "Ridego DRIVER";
    private IncarApp incarApp;
    /**
     * Last pickup address line, written as a side effect by getUserAddress and read by
     * onClickStreetEventRide; it stays empty until a lookup succeeds.
     */
    String address = "";
    private Dialog progressDialog;
    private TextView owayPayTV;

    @Override
    protected int getLayout() {
        return R.layout.activity_homescreen;
    }

    /**
     * Lowercased country from geocoding, with the United Arab Emirates name mapped to "uae";
     * LoadProperties.call reads it off the main thread.
     */
    private String userCountry;
    /**
     * Filled by parseInAppMessageItemsFromJSONArray, cleared on each load, and handed to the
     * dialog as this same list object.
     */
    private List<InAppMessages> inAppMessagesList = new ArrayList<>();
    /**
     * Created during field initialisation on the main thread, so handleMessage runs there. Code 1
     * is the only code; it is sent after each parse and asks for the messages dialog.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                ShowInAppMessageDialog();
            }
        }
    };

    /**
     * Returns the named string, or "" when the key is missing, because getString then throws
     * JSONException and the catch leaves result empty. Example: {"url":"x"} with name "created_at"
     * gives "".
     */
    private String GetStringIfNotEmpty(String name, JSONObject getItemJSON) {
        String result = "";
        try {
            if (!getItemJSON.getString(name).isEmpty() || getItemJSON.getString(name) != null) {
                result = getItemJSON.getString(name);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Shows nothing for an empty list, so an empty or failed load produces no dialog. The dialog
     * cannot be cancelled by back or an outside touch, and it receives the SSO token.
     */
    private void ShowInAppMessageDialog() {
        Log.d("TAG", "show in app messages dialog");
        if (inAppMessagesList.size() > 0) {
            InAppMessageDialog inAppMessageDialog = new InAppMessageDialog(
                    HomescreenActivity.this,
                    inAppMessagesList,
                    loginPreferences.getSsoToken());
            inAppMessageDialog.setCancelable(false);
            inAppMessageDialog.show(getSupportFragmentManager(), "inAppMessageDialogFragment");
        }
    }

    /**
     * A static nested loader, so it holds no hidden reference to the activity across configuration
     * changes.
     */
    public static class LoadInAppMessages extends RoboAsyncTaskLoader<JSONArray> {
        @Inject
        private GetJsonFromServerManager getJsonFromServerManager;

        public LoadInAppMessages(final Context context) {
            super(context);
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            // forceLoad on every start means each start fetches again; the loader caches no
            // earlier result.
            forceLoad();
        }

        @Override
        public JSONArray loadInBackground() {
            JSONArray jsonArray;
            try {
                // Any exception, not only a network failure, ends in null, which the parser treats
                // as an empty array.
                jsonArray = getJsonFromServerManager.getInAppMessages();
            } catch (Exception e) {
                Log.d("TAG", "Error during downloading orders" + e.getMessage());
                return null;
            }
            return jsonArray;
        }
    }


    @Override
    public androidx.loader.content.Loader<JSONArray> onCreateLoader(int i, Bundle bundle) {
        // Only loader id 0 from onCreate is ever started, so the id and bundle arguments are
        // ignored.
        return new LoadInAppMessages(this);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<JSONArray> loader, JSONArray jsonArray) {
        // Runs on the main thread with the fetched array, or with null after a failed fetch.
        parseInAppMessageItemsFromJSONArray(jsonArray);
    }

    /**
     * Rebuilds the list from scratch: it clears it, copies url and created_at from each element,
     * then always posts code 1 so the dialog can decide whether to show. A JSONException at one
     * element keeps the earlier elements and drops the rest. Example: three elements where the
     * second is not an object give a list of one.
     */
    private void parseInAppMessageItemsFromJSONArray(JSONArray jsonArray) {
        inAppMessagesList.clear();
        int jsonItemsSize = 0;
        if (jsonArray != null)
            jsonItemsSize = jsonArray.length();
        try {
            for (int index = 0; index < jsonItemsSize; index++) {
                InAppMessages inAppMessages = new InAppMessages();
                inAppMessages.setUrl(GetStringIfNotEmpty("url", jsonArray.getJSONObject(index)));
                inAppMessages.setCreated_at(GetStringIfNotEmpty("created_at", jsonArray.getJSONObject(index)));
                inAppMessagesList.add(inAppMessages);
            }
        } catch (JSONException e) {
            Log.d("TAG", "Exception " + e.getMessage());
        }
        // The fragment manager refuses fragment transactions made inside onLoadFinished, so
        // showing the dialog is posted to run after the callback returns.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<JSONArray> loader) {
    }

    /**
     * Registered in onCreate for the app's package-named action and unregistered in onDestroy.
     * Only intents whose intent_action extra ends with REASSIGN_ORDER raise the popup; intents
     * without the extra are ignored.
     */
    private BroadcastReceiver homescreenReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (!intent.hasExtra("intent_action"))
                return;

            if (intent.getStringExtra("intent_action").endsWith("REASSIGN_ORDER"))
                showNewAssignmentPopup();
        }
    };

    private void setAvailability(AvaliablityObj availability) {

    }

    /**
     * Picks the message by error kind, in this order. A Retrofit 500 that has a response gets the
     * generic server-error string. ErrorCodeReturnedException shows its server message, and
     * BaseError shows its own message. Other Retrofit errors with no response, or with status 404
     * or 502, show the exception text. Any other status reads the body's "error" member. Example:
     * a 400 with body {"error":"Invalid code"} shows "Invalid code".
     */
    private void showError(Throwable error) {
        final ErrorDialog dialog = new ErrorDialog(this);
        if (error instanceof RetrofitError && ((RetrofitError) error).getResponse() != null
                && ((RetrofitError) error).getResponse().getStatus() == 500) {
            dialog.setError(getString(R.string.internal_server_error));
        } else if (error != null && error instanceof ErrorCodeReturnedException) {
            dialog.setError(((ErrorCodeReturnedException) error).getServerMessage());
        } else if (error != null && error instanceof BaseError) {
            dialog.setError(error.getMessage());
        } else if (error != null && error instanceof RetrofitError) {
            if (((RetrofitError) error).getResponse() == null || ((RetrofitError) error).getResponse().getStatus() == 404 || ((RetrofitError) error).getResponse().getStatus() == 500 || ((RetrofitError) error).getResponse().getStatus() == 502) {
                dialog.setError(error.getMessage());
            } else {
                try {
                    // The body is turned back into JSON with Gson so its "error" member can be
                    // read; when that fails, the dialog is still shown, with no message set.
                    JSONObject obj = new JSONObject(new Gson().toJson(((RetrofitError) error).getBody()));
                    dialog.setError(obj.get("error").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            dialog.setError(error.getMessage());
        }

        // Close only hides the dialog; every call to showError builds a new ErrorDialog.
        dialog.setCloseClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                dialog.hide();
            }
        });
        dialog.show();
    }

    /**
     * NEW_TASK together with CLEAR_TASK removes every other activity in the task, so this screen
     * becomes the only one. NEW_TASK also lets a non-activity context start it.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, HomescreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected ActivityLabel getLabelFromCurrentActivity() {
        return ActivityLabel.HOME_ACTIVITY;
    }

    /**
     * Location tracking and sending are stopped before the shared logout runs, so neither keeps
     * running for a logged-out driver.
     */
    public void logout() {
        Intents.stopLocationTrackingService(this);
        Intents.stopLocationSendService(this);
        MenuListeners.logout(this, true);
    }

    /**
     * An inner, non-static class, so it can reach the activity's showLoading, hideLoading,
     * userCountry and updateSharedPreferences. call runs on a background thread; the success and
     * exception callbacks handle the result.
     */
    public class LoadProperties extends RoboAsyncTask<Properties> {
        @Inject
        private PropertiesManager propertiesManager;

        @Inject
        private LoginWithAccountKitActivity.PropertiesErrorHandler propertiesErrorHandler;
        @Inject
        private Properties properties;

        protected LoadProperties(Context context) {
            super(context);
        }

        @Override
        protected void onException(final Exception e) throws RuntimeException {
            hideLoading();
            Log.d(TAG, "LoadingProperties: onException: " + e.getMessage());
            propertiesErrorHandler.handleException(e);
        }

        @Override
        public Properties call() throws Exception {
            // Loading is shown through runOnUiThread because call runs on a background thread.
            runOnUiThread(HomescreenActivity.this::showLoading);
            Log.d(TAG, "LoadingProperties: Call: started");

            // Uses the country that getUserCountry set just before property() was called; the
            // injected Properties value is overwritten by the result.
            properties = propertiesManager.loadProperties(userCountry);

            return properties;
        }

        @Override
        protected void onSuccess(Properties properties) throws Exception {
            hideLoading();
            super.onSuccess(properties);
            Log.d(TAG, "LoadingProperties: onSuccess: started");
            updateSharedPreferences(properties);
        }
    }

    /**
     * Copies server properties into default shared preferences under fixed keys, then marks GPS as
     * initialised. apply writes to disk asynchronously, but reads in this process see the new
     * values at once.
     */
    public void updateSharedPreferences(Properties properties) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("helpline", properties.getHelplinePhone());
        editor.putInt("logout_time", properties.getLogoutTime());
        editor.putInt("min_accept_time", properties.getMinAcceptTime());
        editor.putInt("min_start_time", properties.getMinStartTime());
        editor.putInt("min_end_time", properties.getMinEndTime());
        editor.putString("google_places_key", properties.getGooglePlacesKey());
        Log.d(TAG, "PropertiesManager: updateSharedPreferences: Helpline: " + properties.getHelplinePhone());
        editor.putString("AWS_SECRET_KEY", properties.getS3_secret());
        editor.apply();
        PropertiesManager.setGpsInitialised(this, true);
    }


    /**
     * Reverse-geocodes the fix and reloads properties only when the country has changed. The value
     * stored is the lowercased full name, before the mapping to "uae", so later comparisons
     * against the geocoder still match. Example: stored "india" with geocoder "India" is equal
     * after lowercasing, so nothing happens. Geocoder "United Arab Emirates" is stored as "united
     * arab emirates", and properties load for "uae".
     */
    private void getUserCountry(Location location) {
        getUserAddress(location)
                .compose(ObservableUtils.applyIoSchedulers())
                .doOnSubscribe(new rx.functions.Action0() {
                    @Override
                    public void call() {
                    }
                })
                .doOnCompleted(new rx.functions.Action0() {
                    @Override
                    public void call() {
                    }
                })
                .subscribe(new NetworkSubscriber<List<android.location.Address>>(this) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        android.util.Log.e("TAG", "error getting user address", e);
                    }

                    @Override
                    public void onNext(List<android.location.Address> addresses) {
                        if (addresses != null && !addresses.isEmpty()) {
                            Address address = addresses.get(0);
                            // Without a country name there is nothing to compare, so the stored
                            // country and the properties stay as they are.
                            if (address.getCountryName() == null) {
                                return;
                            }
                            String previousCountry = PropertiesManager.getCountry(HomescreenActivity.this);
                            userCountry = address.getCountryName().toLowerCase();
                            if (!previousCountry.equals(userCountry)) {
                                PropertiesManager.setCountry(HomescreenActivity.this, userCountry);
                                // A case-insensitive check, although userCountry is already
                                // lowercase at this point.
                                if (userCountry.equalsIgnoreCase("United Arab Emirates")) {
                                    userCountry = "uae";
                                }
                                android.util.Log.d("currentcountry", userCountry);
                                property();
                            }
                        }
                    }
                });
    }

    /**
     * defer runs the geocoder only when subscribed, once per subscription, so the blocking lookup
     * happens on whatever thread subscribes. It asks for a single result and stores that result's
     * first address line in the address field. An IOException becomes an error emission instead of
     * a throw.
     */
    private rx.Observable<List<android.location.Address>> getUserAddress(final Location location) {
        return rx.Observable.defer(new Func0<rx.Observable<List<android.location.Address>>>() {
            @Override
            public rx.Observable<List<android.location.Address>> call() {
                Geocoder geocoder = new Geocoder(HomescreenActivity.this, Locale.getDefault());
                try {
                    List<android.location.Address> addresses = geocoder.getFromLocation(location.getLatitude(),
                            location.getLongitude(), 1);
                    address = addresses.get(0).getAddressLine(0);
                    android.util.Log.d(TAG, "location ==" + addresses.toString() + "address==" + addresses.get(0).getFeatureName());
                    return rx.Observable.just(addresses);
                } catch (IOException e) {
                    android.util.Log.d(TAG, "exception==" + e.getMessage());
                    return rx.Observable.error(e);
                }
            }
        });
    }

    /**
     * Channels exist only from Android 8.0. Creating one with an id that already exists adds no
     * second channel, so this may run before every notification.
     */
    public void createChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // create android channel
            NotificationChannel androidChannel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(androidChannel);
        }
    }

    /**
     * Views are looked up before initActivity and before the listeners that use them. Each
     * creation resets the app's pickup point to null, and a corporate login hides the bottom ride
     * bar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lay_streetRide = findViewById(R.id.lay_st_ride);
        lay_onCall = findViewById(R.id.lay_corporate);
        lay_eventRide = findViewById(R.id.lay_event_ride);
        owayPayLayout = findViewById(R.id.lay_owaypay);
        bottomLayout = findViewById(R.id.lay_bottom);
        owayPayTV = findViewById(R.id.tv_wallet_amt);
        lay_aircab = findViewById(R.id.lay_aircab);
        lay_aircab_bottom = findViewById(R.id.lay_aircab_bottom);
        incarApp = (IncarApp) getApplication();

        setLanguage();
        // Starts the in-app messages loader, or reconnects to it; the result arrives in
        // onLoadFinished.
        getSupportLoaderManager().initLoader(0, null, this);
        initActivity(savedInstanceState);
        if (loginPreferences.isCorporate()) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }

        Log.d("TAG", "sso token " + (loginPreferences.getSsoToken() != null ? "present" : "missing"));
        // The balance is loaded here and again in onResume, which also runs after onCreate.
        loadBalance();
        incarApp.setPickUpLatLng(null, false);
        registerReceiver(homescreenReceiver, new IntentFilter("com.CalreVik.driver"));
        lay_streetRide.setOnClickListener(new OneClickListener() {
            @Override
            protected void oneClick(View v) {
                onClickStreetEventRide("street_ride");
            }
        });
        lay_eventRide.setOnClickListener(v -> onClickStreetEventRide("event_ride"));
        // Opens a non-cancelable code dialog. Its confirm button passes the dialog's own field,
        // error view and dialog to callAirCabApi; the cancel button only dismisses it.
        lay_aircab.setOnClickListener(v -> {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            LayoutInflater inflater1 = getLayoutInflater();
            View dialogView = inflater1.inflate(R.layout.aircab_dialog, null);
            EditText codeEditText = (EditText) dialogView.findViewById(R.id.edt_num);
            CustomTextView errorTV = (CustomTextView) dialogView.findViewById(R.id.error_text);
            builder1.setView(dialogView);
            builder1.setCancelable(false);
            AlertDialog alertDialog = builder1.create();
            alertDialog.show();
            Button btn_yes = (Button) dialogView.findViewById(R.id.btn_yes);
            Button btn_no = (Button) dialogView.findViewById(R.id.btn_no);
            btn_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callAirCabApi(codeEditText, errorTV, alertDialog);
                }
            });
            btn_no.setOnClickListener(v12 -> alertDialog.dismiss());
            alertDialog.show();

        });
        lay_onCall.setOnClickListener(new OneClickListener() {
            @Override
            protected void oneClick(View v) {
                onClickOnCall();
            }
        });
        // Each camera change flips isSeeFullMap, so successive moves alternately hide and show the
        // panels. The listener is set only if the map already exists at this point.
        if (mapfragment != null && mapfragment.getGoogleMap() != null)
            mapfragment.getGoogleMap().setOnCameraChangeListener(cameraPosition -> {
                HomescreenActivity.this.isSeeFullMap = !HomescreenActivity.this.isSeeFullMap;
                seeFullMap(isSeeFullMap);
            });
    }

    /**
     * Sends the entered aircab code. The field must hold only digits within int range, because
     * Integer.parseInt throws NumberFormatException otherwise. An empty field shows an inline
     * message and sends nothing. On success the dialog closes and the journey screen opens; on
     * failure the dialog stays open with the server's error text so the driver can retry.
     */
    final void callAirCabApi(EditText codeEditText, CustomTextView errorTV, AlertDialog alertDialog) {
        String code = codeEditText.getText().toString();
        errorTV.setVisibility(View.GONE);
        if (!code.isEmpty()) {
            AirCabRequest req = new AirCabRequest();
            req.setAircab_code(Integer.parseInt(code));
            api.getOrdersApi().airCabApi(req)
                    .compose(ObservableUtils.applyIoSchedulers())
                    .doOnSubscribe(() -> {
                        // Show the progress bar
                        showProgressBar();
                    })
                    .doOnCompleted(() -> {
                        hideProgressBar();
                        // Hide the progress bar
                    })
                    .subscribe(new NetworkSubscriber<JsonObject>(this) {
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            Log.d(TAG, "order aircab response fail" + e.getLocalizedMessage());
                            hideProgressBar();
                            processError(e, errorTV);
                        }

                        @Override
                        public void onNext(JsonObject jsonElements) {
                            super.onNext(jsonElements);
                            alertDialog.dismiss();
                            hideProgressBar();
                            List<Surcharges> surcharges = new ArrayList<>();
                            try {
                                Log.d(TAG, "loadproperty " + jsonElements.toString());
                                JSONObject jsonObject = new JSONObject(jsonElements.toString());
                                Order request = orderJsonParser.parse(jsonObject);
                                Log.d(TAG, "order aircab response" + new Gson().toJson(request));
                                // The parsed order is stored on the app object before the journey
                                // screen opens.
                                incarApp.setFixedFare(request);
                                // Takes the surcharge list of the fare type named "aircab" that
                                // has one. If several types match, the last one wins; if none
                                // match, the empty list is sent.
                                for (int i = 0; i < request.getApproximatedFareInfo().getTypes().size(); i++) {
                                    if (request.getApproximatedFareInfo().getTypes().get(i).getSurchargesList() != null &&
                                            request.getApproximatedFareInfo().getTypes().get(i).getType().equalsIgnoreCase("aircab")) {
                                        surcharges = request.getApproximatedFareInfo().getTypes().get(i).getSurchargesList();
                                    }
                                }

                                Intent in = new Intent(HomescreenActivity.this, JourneyDetailsActivity.class);
                                in.putExtra("extra_order", request);
                                in.putExtra("count_down", true);
                                // The cast selects the Serializable overload of putExtra. The
                                // default ArrayList is serializable, and a list returned by
                                // getSurchargesList must be serializable too.
                                in.putExtra("surcharges", (Serializable) surcharges);
                                startActivity(in);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            errorTV.setVisibility(View.VISIBLE);
            errorTV.setText("Code is required");
        }

        // Any edit hides the inline error again, until the next confirm. Each confirm comes back
        // here, so the watcher is added to the field only once.
        if (codeEditText.getTag(R.id.edt_num) != null) {
            return;
        }
        codeEditText.setTag(R.id.edt_num, Boolean.TRUE);
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                errorTV.setVisibility(View.GONE);
            }
        });
    }

    @OnClick(R.id.lay_call_center)
    void onClickCallcenter() {
        AppUtils.goToPhone(this, "");
    }

    void onClickOnCall() {
        OnCallDialogFragment fragment = new OnCallDialogFragment();
        fragment.show(getSupportFragmentManager(), "Corporate Ride");
    }

    /**
     * Builds a personal point-to-point order without a fixed fare. It uses the given booking type
     * ("street_ride" or "event_ride" from the two click handlers), the app's current cab category
     * and the last known location.
     */
    void onClickStreetEventRide(String bookingType) {
        StreetRideOrderRequest request = new StreetRideOrderRequest();
        List<String> cabtypes = new ArrayList<>();
        StreetRideOrderRequest.OrderStreetRide orderStreetRide = new StreetRideOrderRequest.OrderStreetRide();
        StreetRideOrderRequest.StartLocation startLocation = new StreetRideOrderRequest.StartLocation();
        orderStreetRide.setOrderMark("personal");
        orderStreetRide.setFixedFare(false);
        orderStreetRide.setOrderType("p2p");
        orderStreetRide.setBookingType(bookingType);
        // Pickup time is in epoch seconds. The calendar's time zone does not change
        // getTimeInMillis, so this is the current instant; integer division truncates, for example
        // 12,345 ms becomes 12.
        orderStreetRide.setPickupTime(Calendar.getInstance(TimeZone.getTimeZone("GMT+630")).getTimeInMillis() / 1000);
        cabtypes.add(incarApp.getCabType().getCategory());
        orderStreetRide.setCabTypes(cabtypes);
        Location location = myLocationProvider.getLastLocation();
        if (address.isEmpty()) {
            // Looked up in place, so the address below is the one found, or still "" without one.
            getUserAddress(location).subscribe(addresses -> { }, e -> Log.e(TAG, "no pickup address", e));
        }
        startLocation.setAddress(address);
        // The coordinates and the ride part are attached to the request only when a last location
        // exists.
        if (location != null) {
            startLocation.setLatitude(location.getLatitude());
            startLocation.setLongitude(location.getLongitude());
            orderStreetRide.setStartLocation(startLocation);
            request.setOrderStreetRide(orderStreetRide);
            Log.d(TAG, "order request" + new Gson().toJson(request));
        }

        // Progress shows on subscribe and is hidden on completion, in onError and in onNext, so
        // every outcome closes it.
        api.getOrdersApi().streetRideApi(request)
                .compose(ObservableUtils.applyIoSchedulers())
                .doOnSubscribe(() -> {
                    // Show the progress bar
                    showProgressBar();
                })
                .doOnCompleted(() -> {
                    hideProgressBar();
                    // Hide the progress bar
                })
                .subscribe(new NetworkSubscriber<JsonObject>(this) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideProgressBar();
                        showError(e);
                    }

                    @Override
                    public void onNext(JsonObject jsonElements) {
                        hideProgressBar();
                        Log.d(TAG, new Gson().toJson(jsonElements));
                        List<Surcharges> surcharges = new ArrayList<>();
                        try {
                            Log.d(TAG, "loadproperty " + jsonElements.toString());
                            JSONObject jsonObject = new JSONObject(jsonElements.toString());
                            Order order = orderJsonParser.parse(jsonObject);
                            // Surcharges are selected exactly as in callAirCabApi, then the order
                            // is stored on the app object.
                            for (int i = 0; i < order.getApproximatedFareInfo().getTypes().size(); i++) {
                                if (order.getApproximatedFareInfo().getTypes().get(i).getSurchargesList() != null &&
                                        order.getApproximatedFareInfo().getTypes().get(i).getType().equalsIgnoreCase("aircab")) {
                                    surcharges = order.getApproximatedFareInfo().getTypes().get(i).getSurchargesList();
                                }
                            }

                            incarApp.setFixedFare(order);
                            Intent in = new Intent(HomescreenActivity.this, JourneyDetailsActivity.class);
                            in.putExtra("extra_order", order);
                            in.putExtra("count_down", true);
                            in.putExtra("surcharges", (Serializable) surcharges);
                            startActivity(in);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });


    }

    /**
     * Asks for a location fix, whose arrival drives country detection and properties loading. It
     * then checks Google Play services. A non-zero result means they are unavailable: the
     * library's resolution dialog or a toast is shown, and the method returns with mapfragment
     * left null.
     */
    private void initActivity(Bundle savedInstanceState) {
        locationProvider.requestSingleLocationUpdate(this);
        // Google Play services must be available before the map is set up
        com.google.android.gms.common.GoogleApiAvailability googleApi = com.google.android.gms.common.GoogleApiAvailability.getInstance();
        int result = googleApi.isGooglePlayServicesAvailable(this);
        if (result != 0) {
            if (googleApi.isUserResolvableError(result)) {
                googleApi.showErrorDialogFragment(this, result, 0);
            } else {
                Toast.makeText(this, googleApi.getErrorString(result), Toast.LENGTH_LONG).show();

            }
            return;
        }

        // A fresh start adds a new map fragment. After recreation the fragment manager has already
        // restored it, so it is found by container id instead of adding a duplicate.
        if (savedInstanceState == null) {
            // The fragment's full-map callback routes through seeFullMapFor to slide the panels.
            mapfragment = new ExtendedMapFragment(isFullMap -> seeFullMapFor(this, isFullMap));
            androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.mapfragment, mapfragment);
            ft.commit();
        } else {
            mapfragment = (ExtendedMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapfragment);
        }
        // Runs in both branches, so the controller always receives the current fragment.
        mapNavigationController.setMapView(mapfragment);
        mapNavigationController.setDisplayRouteFromCurrentLocation(true);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (homescreenReceiver != null)
            unregisterReceiver(homescreenReceiver);
        MenuListeners.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on every pause, so onResume sees 0 unless something sets it between this pause
        // and the next resume.
        ApiConstants.homeclicked = 0;
    }

    /**
     * Every return to this screen shows the header buttons, refreshes the balance, stops the
     * overlay service and clears the saved last activity. When the saved availability is "Busy",
     * homeclicked is 0 and the ride is not aircab, the driver is sent to the trips screen. "Free"
     * and any other value keep the driver here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showHeaderButtons();
        loadBalance();
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor preferencesEditor = defaultPreferences.edit();
        String avail;
        Intent overlayService = new Intent(this, OverlayService.class);
        stopService(overlayService);
        preferencesEditor.putString("last_activity", "");
        preferencesEditor.apply();

        avail = MenuListeners.getSavedAvailability(this);

        if (avail.equals("Free")) {
            Log.d("availability_test", "Free");
        } else if (avail.equals("Busy")) {
            if (ApiConstants.homeclicked == 0 && !incarApp.isAircab()) {
                MenuListeners.goToNewTrips(this);
            }
        }
    }

    /**
     * Fetches the balance; on success it shows the currency label, a tab and the formatted amount,
     * then stores the amount. Errors are only logged, leaving the previous text on screen.
     */
    private void loadBalance() {
        api.getCabsApi().getBalance()
                .compose(ObservableUtils.applyIoSchedulers())
                .subscribe(new NetworkSubscriber<Balance>(this) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Log.e(TAG, "Error during getting a balance", e);
                    }

                    @Override
                    public void onNext(Balance balance) {
                        owayPayTV.setText(getString(R.string.mmk) + "\t" + Ut.getPattern(String.valueOf(balance.getBalance())));
                        storeBalanceInPrefs(balance);
                    }
                });
    }

    private void storeBalanceInPrefs(Balance balance) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        // Stored as a float, so only about seven significant digits survive: 12345678.9 reads back
        // as 12345679.0.
        editor.putFloat("balance", (float) balance.getBalance());
        Log.d(TAG, "Balance amount = " + balance.getBalance());
        editor.apply();
    }

    private void showHeaderButtons() {
        headerPreferences.setHeaderButtonsVisible(true);
    }

    @Override
    public void onLocationReceived(Location location) {
        Log.d(TAG, "On Location Receiver");
        getUserCountry(location);
    }

    /**
     * Starts a new properties task for the current userCountry; the field is replaced each time
     * rather than reused.
     */
    public void property() {
        mLoadPropertiesTask = null;
        mLoadPropertiesTask = new LoadProperties(this);
        mLoadPropertiesTask.execute();
    }


    @Override
    public void onMapLoaded() {
        mapNavigationController.resetLocation();
    }

    /**
     * A static bridge used by the map fragment's callback created in initActivity.
     */
    public static void seeFullMapFor(HomescreenActivity jd, Boolean isSeeFullMap) {
        jd.seeFullMap(isSeeFullMap);
    }


    /**
     * Shown when a reassignment broadcast arrives. The window type lets the dialog appear above
     * other apps: TYPE_APPLICATION_OVERLAY from Android 8.0, TYPE_SYSTEM_ALERT before that, and
     * both need the overlay permission. Close only dismisses; check opens the trips screen and
     * then dismisses.
     */
    private void showNewAssignmentPopup() {
        Log.d(TAG, "creating dialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(HomescreenActivity.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.popup_newjob_notification, null);
        builder.setView(dialogView);
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // For Android 8.0 and above
            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
        } else {
            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
        }
        alertDialog.show();
        Log.d(TAG, "showing dialog");
        Button but_close = (Button) dialogView.findViewById(R.id.newjob_close);
        Button but_check = (Button) dialogView.findViewById(R.id.newjob_check);
        but_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        but_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showmyjob();
                alertDialog.dismiss();
            }
        });
        // Also posts a notification with the default notification sound. The fixed id means a
        // later popup replaces the previous notification instead of adding another.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel must exist before posting on Android 8.0 and later.
            createChannels();
            Notification.Builder builder1 = new Notification.Builder(HomescreenActivity.this, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("Ridego Driver")
                    .setAutoCancel(true)
                    .setSound(notification)
                    .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS | Notification.FLAG_AUTO_CANCEL);

            // This local manager shadows the injected field of the same name.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(8, builder1.build());
        } else {
            androidx.core.app.NotificationCompat.Builder builder2 = new androidx.core.app.NotificationCompat.Builder(HomescreenActivity.this);
            builder2.setSmallIcon(R.mipmap.ic_launcher);
            builder2.setContentTitle("Ridego Driver");
            builder2.setAutoCancel(true);
            builder2.setSound(notification);
            builder2.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS | Notification.FLAG_AUTO_CANCEL);
            Notification notification1 = builder2.build();
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(8 /* ID of notification */, notification1);
        }

    }

    private void showmyjob() {
        MenuListeners.goToNewTrips(this);
    }

    /**
     * Slides the wallet strip vertically by its own height: showing runs from -height to 0, hiding
     * from 0 to -height. Example: a 120 px strip being hidden moves from 0 to -120 over 400 ms.
     * VISIBLE is set before the slide so the motion is seen; GONE is set only after it ends so the
     * slide-out is not cut short.
     */
    public void animateTopComponent(int visibility) {
        int fromy = visibility == View.GONE ? 0 : -owayPayLayout.getHeight();
        int toy = visibility == View.GONE ? -owayPayLayout.getHeight() : 0;
        if (visibility == View.VISIBLE)
            owayPayLayout.setVisibility(visibility);
        TranslateAnimation transAni = new TranslateAnimation(
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, fromy, Animation.ABSOLUTE, toy);
        transAni.setDuration(400);
        transAni.setFillAfter(true);
        transAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the animation drops the fillAfter offset, so the view's own position
                // and visibility apply again.
                owayPayLayout.clearAnimation();
                if (visibility == View.GONE)
                    owayPayLayout.setVisibility(visibility);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        owayPayLayout.startAnimation(transAni);
    }

    /**
     * Works like animateTopComponent but slides downward over 600 ms. It targets the aircab bottom
     * bar when the aircab layout is visible and the ride bar otherwise. The height is read at call
     * time, so a view that was never laid out has height 0 and does not move.
     */
    public void animateBottomComponent(int visibility) {
        RelativeLayout btmLayout;
        if (lay_aircab.getVisibility() == View.VISIBLE) {
            btmLayout = lay_aircab_bottom;
        } else {
            btmLayout = bottomLayout;
        }
        int fromy = visibility == View.GONE ? 0 : btmLayout.getHeight();
        int toy = visibility == View.GONE ? btmLayout.getHeight() : 0;
        if (visibility == View.VISIBLE)
            btmLayout.setVisibility(visibility);
        TranslateAnimation transAni = new TranslateAnimation(
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, fromy, Animation.ABSOLUTE, toy);
        transAni.setDuration(600);
        transAni.setFillAfter(true);
        transAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                btmLayout.clearAnimation();
                if (visibility == View.GONE)
                    btmLayout.setVisibility(visibility);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        btmLayout.startAnimation(transAni);
    }

    /**
     * true hides the panels. The wallet strip changes visibility at once, without animation, while
     * the bottom bar slides. Corporate logins always slide the bottom bar away, matching onCreate
     * hiding it.
     */
    private void seeFullMap(Boolean isSeeFullMap) {
        int visibility = isSeeFullMap ? View.GONE : View.VISIBLE;
        owayPayLayout.setVisibility(visibility);
        if (loginPreferences.isCorporate()) {
            animateBottomComponent(View.GONE);
            return;
        }
        animateBottomComponent(visibility);
    }

    /**
     * Created on first use and reused for every later request.
     */
    private void showProgressBar() {
        if (progressDialog == null) {
            progressDialog = ProgressDialogFactory.show(this);
        }
        progressDialog.show();
    }

    private void hideProgressBar() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Handles Retrofit errors only. The body, serialised with Gson, must have an "error" member,
     * whose text is shown inline in the aircab dialog. Other throwables, or a body without that
     * member, leave the message hidden.
     */
    private void processError(Throwable throwable, CustomTextView error) {
        if (throwable != null && throwable instanceof RetrofitError) {
            Log.d(TAG, "error==" + new Gson().toJson(((RetrofitError) throwable).getBody()) + "===" + (((RetrofitError) throwable).getResponse() != null ? ((RetrofitError) throwable).getResponse().getReason() : null));
            try {
                JSONObject jObjError = null;
                jObjError = new JSONObject(new Gson().toJson(((RetrofitError) throwable).getBody()));
                error.setVisibility(View.VISIBLE);
                error.setText(jObjError.get("error").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
