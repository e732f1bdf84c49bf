/*
 * Logs a driver in by posting the login data to the sessions endpoint, turning the handled 4xx
 * replies into exceptions with localized messages, and parsing any other reply as a LoginResponse.
 * The parsed settings are written to LoginPreferences, to the default SharedPreferences and to the
 * application object. login() wraps loginInternals(): after a successful reply it stores the
 * account, starts the PubnubService when a channel is given, registers for push, and starts the
 * location and heartbeat services. logout() works the other way round: it sends a server DELETE,
 * stops those services and clears the preferences. All collaborators are Guice-injected fields;
 * only isLoggedIn copes with them being null.
 */
package com.CalreVik.driver.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.Intents;
import com.CalreVik.driver.R;
import com.CalreVik.driver.api2.ApiConstants;
import com.CalreVik.driver.api2.exceptions.OldVersionErrorException;
import com.CalreVik.driver.entity.LoginData;
import com.CalreVik.driver.entity.LoginResponse;
import com.CalreVik.driver.gcm.HeartBeatGcmService;
import com.CalreVik.driver.gcm.PushRegistrar;
import com.CalreVik.driver.http.HttpHandler;
import com.CalreVik.driver.preferences.LanguagePreferences;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.CalreVik.driver.pubnub.PubnubService;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.inject.Inject;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Loginer {
    @Inject
    private LoginResponseJsonParser loginResponseJsonParser;
    @Inject
    private LoginPreferences loginPreferences;
    @Inject
    private LoginDataJsonParser loginDataJsonParser;
    @Inject
    private LanguagePreferences languagePreferences;
    @Inject
    private PushRegistrar pushRegistrar;
    @Inject
    private HttpHandler httpHandler;
    @Inject
    private Context context;

    /**
     * Assigned in loginInternals from the activity's application, so it is null until a login
     * reply has been parsed.
     */
    IncarApp incarApp;

    /**
     * Returns whether the user is logged in (using LoginPreferences class);
     * falls back to default SharedPreferences if LoginPreferences are not available.
     */

    public boolean isLoggedIn(Context context) {
        // The field is null when this instance was not built by the injector; the code then reads
        // the "LOGGED_IN" flag from the default preferences, which is false when never written.
        if (loginPreferences == null) {
            Log.d("LittleFluffy: Loginer", "LoginPreferences is null");
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context.getApplicationContext());
            return prefs.getBoolean("LOGGED_IN", false);
        }

        return loginPreferences.isLoggedIn();
    }

    /**
     * Gson target for the body of a 409 reply; each field maps to the JSON key named in its
     * annotation.
     */
    private static class UpdateAvailable {
        @SerializedName("version")
        int version;
        @SerializedName("error")
        String error;

        @SerializedName("url")
        String url;
    }

    /* Log-in the user, save the settings, fire some service on success */
    public void login(Activity activity, LoginData loginData) throws IOException, OldVersionException {

        Log.d("login request", "sending login");

        // Any exception from the request propagates from here, so a failed login stores no account
        // and starts no service.
        LoginResponse loginResponse = loginInternals(activity, loginData);
        // Uses the username from the request and the token, id, channel, corporate flag and image
        // from the reply; every cab-type value assumes getCabType() is not null.
        loginPreferences.setAccount(loginData.getUsername(), loginResponse.getToken(), loginResponse.getCabType().getCategory(), loginResponse.getId(), loginResponse.getCabType().getLanguage(), loginResponse.getCabType().getCurrency(), loginResponse.getCabType().getAlarm(), loginResponse.getCabType().getMenuOption(), loginResponse.getPubnub_channel(), loginResponse.getCabType().getLocRefreshInterval(), loginResponse.isCorporate(), loginResponse.getProfileImage());

        // A null or empty channel starts no extra service; push registration and location updates
        // below run in both cases.
        if (loginResponse.getPubnub_channel() != null && !loginResponse.getPubnub_channel().equals("")) {
            Log.e("reali_pbnb", "PUBNUB !!!!!!!!!!!!!");

            startListenPubnubService();
        } else {
            Log.e("reali_pbnb", "GCM !!!!!!!!!!!!!");

        }

        pushRegistrar.register(loginData.getGcm_registration_id());
        startLocationUpdates();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // service needs to call startForeground in first 5 seconds from start
            ContextCompat.startForegroundService(context, new Intent(context, HeartBeatGcmService.class));
        } else {
            context.startService(new Intent(context, HeartBeatGcmService.class));
        }

        // Called last, after every service start has been issued.
        ForcedLogout.registerLoginTime(context);

    }


    /* Real implementation of request to server. */
    public LoginResponse loginInternals(Activity activity, LoginData loginData)
            throws IOException, OldVersionException{
        try {
            // The body is the JSON form of loginData, posted to API_URL +
            // "sessions/cab_otp_connect".
            final Response response = httpHandler.Post(ApiConstants.API_URL + "sessions/cab_otp_connect", loginDataJsonParser.toJSON(loginData).toString());
            int responseCode = response.code();
            // string() reads the body stream once, so the text is kept and reused by both the Gson
            // and JSONObject parses.
            String body = response.body().string();

            final String raw = body;

            // Only 400, 401, 402, 403 and a 409 with an error field throw here; any other code,
            // 5xx included, goes on to the JSON parsing below.
            if (responseCode >= 400 && responseCode < 500) {
                String error;

                if (responseCode == 402) {
                    error = activity.getString(R.string.login_error_recharge_your_account);
                    throw new BaseError(error);
                } else if (responseCode == 409) {
                    // For a body such as {"version":..,"error":..,"url":..}, a non-null error
                    // becomes an OldVersionErrorException carrying the url and the message.
                    UpdateAvailable update = new Gson().fromJson(raw, UpdateAvailable.class);
                    if (update.error != null) {
                        throw new OldVersionErrorException(update.url,update.error);
                    }
                }else if(responseCode ==401) {
                    error = activity.getString(R.string.login_error_invalid_username_password);
                    throw new BaseError(error);
                }else if (responseCode ==403) {//inactive account
                    error = activity.getString(R.string.login_error_invalid_inactive_account);
                    throw new BaseError(error);
                }
                else if(responseCode ==400) {//driver penalty
                    error=activity.getResources().getString(R.string.driver_penalty);
                    throw new BaseError(error);
                }

            }

            Log.d("DRIVERS", "JSON received, code " + responseCode);

            // A body that is not a JSON object throws JSONException here, which the catch below
            // rethrows as a RuntimeException.
            final JSONObject json = new JSONObject(raw);
            LoginResponse loginResponse = loginResponseJsonParser.parse(json);

            // Meter settings and the image are saved here, before login() calls setAccount; a null
            // image is stored as "".
            loginPreferences.setMeterLayout(loginResponse.getCabType().getMeterLayout());
            loginPreferences.setMeterLayoutWidgets(loginResponse.getCabType().getMeterLayoutWidgets());
            loginPreferences.setDriverImage((loginResponse.getProfileImage()==null)?"":loginResponse.getProfileImage());

            incarApp = (IncarApp) activity.getApplication();
            incarApp.setCabType(loginResponse.getCabType());

            Log.d("cab type","cab type=="+new Gson().toJson(loginResponse.getCabType()));

            // A status of 0 saves "Busy"; any other value saves "Free", under the "availability"
            // key.
            if(loginResponse.getAvailabilityStatus()==0)
                MenuListeners.saveAvailability(activity, "Busy");
            else
                MenuListeners.saveAvailability(activity, "Free");


            //save shared prefs
            final SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context.getApplicationContext());
            // Alarm and language are also copied into the default preferences; commit() writes
            // them synchronously before the method returns.
            final SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("alarm_indicator", loginResponse.getCabType().getAlarm());
            edit.putString("language",loginResponse.getCabType().getLanguage());
            edit.commit();
            return loginResponse;

        } catch (JSONException e) {
            // JSONException should not happen
            throw new RuntimeException("Runtime error during generating json, this should not happen", e);
        }
    }

    /* Logs out from the server with a DELETE request, then stops the location and push services and clears the login data */
    public void logout() throws IOException {
        // Any failure of the server call, including an IOException, is printed and swallowed, so
        // the local cleanup below always runs.
        try {
            // we should log-out from server first
            this.httpHandler.executeDelete(ApiConstants.API_URL + "sessions/cabs");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intents.stopLocationSendService(this.context);
        Intents.stopLocationTrackingService(this.context);
        this.context.stopService(new Intent(this.context, HeartBeatGcmService.class));
        this.context.stopService(new Intent(this.context, PubnubService.class));

        // Preferences are cleared only after every service stop has been requested.
        this.loginPreferences.clear();
    }

    /* sends intent to indicate start of locationservices */
    public void startLocationUpdates(Context context) {
        // Start the service
        Intents.startLocationSendService(context);
        Intents.startLocationTrackingService(context);
    }
    /**
     * This overload uses the injected context, so it needs an injected instance.
     */
    public void startLocationUpdates() {
        this.startLocationUpdates(context);
    }

    private void startListenPubnubService(){
        // Started as a foreground service on every API level; below Android O, ContextCompat falls
        // back to startService.
        ContextCompat.startForegroundService(context, new Intent(context, PubnubService.class));
    }
}
