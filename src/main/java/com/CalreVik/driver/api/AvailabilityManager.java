/*
 * Sends the driver's availability to the server and converts the server's answer back into one of
 * the two labels Busy or Free. The request and the reply both use the strings "0" and "1", and any
 * unexpected value on either side ends in a RuntimeException.
 */
package com.CalreVik.driver.api;

import android.util.Log;

import com.CalreVik.driver.api2.ApiConstants;
import com.CalreVik.driver.http.HttpHandler;
import com.google.inject.Inject;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * provide request for setting driver's job status
 *
 */
public class AvailabilityManager {

    private static final String TAG = AvailabilityManager.class
            .getSimpleName();

    public static final String BUSY_TXT = "Busy";
    public static final String FREE_TXT = "Free";

    @Inject
    private HttpHandler httpHandler;

    /**
     * set availability when busy press busy or free press on free.
     *
     * @param status when free, status = free, else = busy
     * @return
     * @throws IOException
     */
    public String setAvailability(String status) throws IOException {
        String availability;

        try {

            JSONObject json = new JSONObject();
            // The label is mapped as it is sent: Free becomes "0" and Busy becomes "1". Null or
            // any other text throws before any request is made.
            if (status != null && status.equals(FREE_TXT)) {
                json.put("availability", "0");
            } else if (status != null && status.equals(BUSY_TXT)) {
                json.put("availability", "1");
            } else {
                throw new RuntimeException("No button status found");
            }

            //set availability
            String result = httpHandler.executePost(ApiConstants.API_URL
                    + "cabs/available", json.toString());

            JSONObject jsonResponse = new JSONObject(result);
            Log.i(TAG, "jsonResponse.. setting availability : "
                    + jsonResponse.toString());

            // getString throws JSONException when the key is missing, and the catch below rethrows
            // it unchecked.
            String availabilityResponse = jsonResponse
                    .getString("availability_status");
            Log.i(TAG, "availabilityResponse.. setting availability : "
                    + availabilityResponse);

            // The reply is read with its own mapping, where "0" yields Busy and "1" yields Free;
            // for example, a reply with availability_status "1" returns Free.
            if (availabilityResponse != null
                    && availabilityResponse.equals("0")) {
                availability = BUSY_TXT;
            } else if (availabilityResponse != null
                    && availabilityResponse.equals("1")) {
                availability = FREE_TXT;
            } else {
                throw new RuntimeException("Availability Status not retrieved");
            }

            return availability;
        } catch (JSONException e) {
            throw new RuntimeException(
                    "Runtime error during generating json, this should not happen",
                    e);
        }
    }
}
