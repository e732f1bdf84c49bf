/*
 * Groups the HTTP pieces that talk to the API at ApiConstants.API_URL: an OkHttp interceptor that
 * attaches the stored SSO token to outgoing requests, a push registrar that tells the server about
 * the device's GCM registration, and a lookup of a single order. Fields are filled by Guice
 * injection, and where a method finds its HttpHandler or parser still null it builds a new one
 * itself. That way the calls still work on an object created without injection.
 */
package com.CalreVik.driver.api;

import android.content.Context;
import android.util.Log;

import com.CalreVik.driver.api2.ApiConstants;
import com.CalreVik.driver.entity.GcmRegistration;
import com.CalreVik.driver.entity.json.GcmRegistrationJsonParser;
import com.CalreVik.driver.gcm.PushRegistrar;
import com.CalreVik.driver.http.HttpHandler;
import com.CalreVik.driver.navigation.RouteProvider;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.google.inject.Inject;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * api connector
 *
 */
public class ApiConnector {

    private final static String TAG = ApiConnector.class.getName();

    @Inject
    private RouteProvider routeProvider;
    @Inject
    private Context context;
    @Inject
    private HttpHandler httpHandler;

    /**
     * return token interceptor, for all request add token header
     */
    public static class TokenInterceptor implements Interceptor {

        /**
         * Injected, so the interceptor must be built through the injector; otherwise intercept
         * fails as soon as it reads the token.
         */
        @Inject
        LoginPreferences preferences;

        @Override
        public Response intercept(Chain chain) throws IOException {
            String token = preferences.getSsoToken();
            Request request = chain.request();
            Log.d(TAG, "token present = " + (token != null));
            /* if token not empty, add into headers */
            if (token != null) {
                // The token is sent as the raw Authorization header value, with no scheme prefix,
                // and header() replaces any Authorization value already on the request. Without a
                // token the request goes through unchanged.
                request = request.newBuilder().header("Authorization", token)
                        .build();
                return chain.proceed(request);
            } else {
                return chain.proceed(request);
            }

        }
    }

    /**
     * Push registration against the notifications/cabs endpoint: register posts the registration
     * as JSON, and unregister sends a DELETE with no body to the same URL.
     */
    public static class ServerRegistrar implements PushRegistrar.ServerRegistrar {
        @Inject
        private HttpHandler httpHandler;
        @Inject
        private GcmRegistrationJsonParser gcmRegistrationJsonParser;

        @Override
        public boolean register(GcmRegistration gcmRegistration)
                throws IOException {
            // http post to register push server
            if (httpHandler == null) {
                httpHandler = new HttpHandler();
            }
            if (gcmRegistrationJsonParser == null) {
                gcmRegistrationJsonParser = new GcmRegistrationJsonParser();
            }
            Log.e(TAG, "registrationId " + gcmRegistration.getRegistrationId());
            String url = ApiConstants.API_URL + "notifications/cabs";
            try {
                httpHandler.executePost(url,
                        gcmRegistrationJsonParser.toJson(gcmRegistration)
                                .toString());
                // Success means the POST returned without throwing. An IOException from the
                // handler reaches the caller, and only a failure to build the JSON is reported as
                // false.
                return true;
            } catch (JSONException e) {
                Log.e(TAG, "GCM registration parser error: " + e.getMessage());
                return false;
            }
        }

        @Override
        public boolean unregister(GcmRegistration gcmRegistration)
                throws IOException {
            // http delete to unregister from push server
            String url = ApiConstants.API_URL + "notifications/cabs";
            if (httpHandler == null) {
                httpHandler = new HttpHandler();
            }
            httpHandler.executeDelete(url);
            // Reports true whenever the DELETE returns; failures surface only as an IOException.
            return true;
        }
    }

    /**
     * get order details
     *
     * @param id             the orerid
     * @param transportToken the sso token
     * @return
     * @throws JSONException
     * @throws IOException
     */
    public JSONObject getOrderDetails(long id, String transportToken)
            throws JSONException, IOException {
        if (httpHandler == null) {
            httpHandler = new HttpHandler();
        }
        // The order id is appended to the path, so id 42 requests orders/42, and the token is
        // passed to the handler along with the URL.
        String url = ApiConstants.API_URL + "orders/" + id;
        JSONObject jsonObject = httpHandler.getJSONObjectFromWebservice(url, transportToken);
        return jsonObject;
    }
}
