/*
 * Read-only requests for driver statistics, message lists, the profile and the referral text. Each
 * public method appends a fixed path to ApiConstants.API_URL and passes it to a private helper.
 * The helper picks one of three HttpHandler fetches: a JSON object without a token, a JSON array,
 * or a JSON object fetched with the caller's transport token. Results come back as raw org.json
 * values, and any IOException or JSONException from the handler passes through.
 */
package com.CalreVik.driver.api;

import android.util.Log;

import com.CalreVik.driver.api2.ApiConstants;
import com.CalreVik.driver.http.HttpHandler;
import com.google.inject.Inject;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * get json data from server
 */
public class GetJsonFromServerManager {

    @Inject
    private HttpHandler httpHandler;

    /**
     * get the driver's  feedback from orders
     *
     * @return
     * @throws IOException
     * @throws JSONException
     */
    public JSONObject getFeedbackFromOrders() throws IOException,
            JSONException {
        // Fetches cabs/orders/average_driver_rating as a JSON object, with no token argument.
        JSONObject jsonString = getOrdersFromMethod("cabs/orders/average_driver_rating");
        return jsonString;
    }

    /**
     * get the finished order statistics
     *
     * @return
     * @throws IOException
     * @throws JSONException
     */
    public JSONObject getFinishedOrderResult() throws IOException,
            JSONException {
        // Same object fetch, against cabs/statistic.
        JSONObject jsonString = getOrdersFromMethod("cabs/statistic");
        return jsonString;
    }

    /**
     * get in app messages list
     *
     * @return
     * @throws IOException
     * @throws JSONException
     */
    public JSONArray getInAppMessages() throws IOException,
            JSONException {
        JSONArray jsonString = getInAppMessagesFromMethod("cabs/inapp_messages");
        return jsonString;
    }

    private JSONArray getInAppMessagesFromMethod(String method)
            throws IOException, JSONException {
        // Array fetch; the result is logged through toString before it is returned, so the
        // handler's value must be non-null here.
        JSONArray jsonString = httpHandler.getJSONArrayFromWebservice(ApiConstants.API_URL
                + method);
        Log.d("JSON", jsonString.toString());
        return jsonString;
    }

    /**
     * get messgage list
     *
     * @return
     * @throws IOException
     * @throws JSONException
     */
    public JSONArray getMessages() throws IOException, JSONException {
        JSONArray jsonString = getMessageFromMethod("cabs/notifications_list");
        return jsonString;
    }

    private JSONArray getMessageFromMethod(String method) throws IOException,
            JSONException {
        // Same array fetch as the in-app message helper, used for cabs/notifications_list.
        JSONArray jsonString = httpHandler.getJSONArrayFromWebservice(ApiConstants.API_URL
                + method);
        Log.d("JSON", jsonString.toString());
        return jsonString;
    }

    /**
     * get number of jobs
     *
     * @return
     * @throws IOException
     * @throws JSONException
     */
    public JSONObject getNumberOfJobs() throws IOException, JSONException {
        // The counts come back as a JSON object from cabs/orders/counts.
        JSONObject jsonObj = getOrdersFromMethod("cabs/orders/counts");
        return jsonObj;
    }

    private JSONObject getOrdersFromMethod(String method) throws IOException,
            JSONException {
        // Uses getJSONFromWebservice, the fetch variant that takes no token, unlike the profile
        // and referral helpers.
        JSONObject jsonString = httpHandler.getJSONFromWebservice(ApiConstants.API_URL
                + method);
        Log.d("ggg", "fff");
        return jsonString;
    }

    /**
     * get user's profie information
     *
     * @param transportToken user's sso token
     * @throws IOException
     * @throws JSONException
     */
    public JSONObject getProfiles(String transportToken) throws IOException,
            JSONException {
        JSONObject resultObject = getProfileFromMethod(
                "cabs/profile", transportToken);
        return resultObject;
    }

    private JSONObject getProfileFromMethod(String method, String transportToken)
            throws IOException, JSONException {
        // The caller's transport token is passed along with the URL for cabs/profile.
        JSONObject resultObject = httpHandler.getJSONObjectFromWebservice(
                ApiConstants.API_URL + method, transportToken);
        Log.d("JSON", resultObject.toString());
        return resultObject;
    }

    /**
     * get referral scheme
     *
     * @param transportToken user's sso token
     * @throws IOException
     * @throws JSONException
     */
    public JSONObject getReferrerScheme(String transportToken)
            throws IOException, JSONException {
        JSONObject jsonObj = getReferrerSchemeFromMethod(
                "cabs/invitations/message", transportToken);
        return jsonObj;
    }

    private JSONObject getReferrerSchemeFromMethod(String method,
                                                   String transportToken) throws IOException, JSONException {
        // Same token-carrying object fetch, aimed at cabs/invitations/message.
        JSONObject jsonString = httpHandler.getJSONObjectFromWebservice(
                ApiConstants.API_URL + method, transportToken);
        Log.d("JSON", jsonString.toString());
        return jsonString;
    }
}
