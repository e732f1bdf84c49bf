/*
 * Builds an ErrorCodeReturnedException from an OkHttp error response by reading its JSON body for
 * a message and an error id. Any failure to read or parse the body gives an exception that carries
 * only the status code.
 */
package com.CalreVik.driver.api;

import android.util.Log;

import com.squareup.okhttp.Response;

import org.json.JSONObject;

/**
 * error extractor
 */
public class ErrorCodeReturnedExceptionExtractor {

    public ErrorCodeReturnedException parse(Response response) {
        int httpStatusCode = response.code();

        try {

            // Reading the body consumes it, so the response body cannot be read again after this
            // call.
            String jsonData = response.body().string();
            Log.d("ErrorCodeReturnedExcep", "jsonSTring " + jsonData);

            JSONObject json = new JSONObject(jsonData);

            Log.d("ErrorCodeReturnedExcep", " kat gya " + jsonData);

            String msg = "";
            // A referrer_code array wins over error_message, and its first entry is prefixed with
            // "Referral code ".
            if (json.has("referrer_code")) {
                msg = "Referral code " + (json.getJSONArray("referrer_code")).get(0).toString();
            } else if (json.has("error_message")) {
                msg = json.getString("error_message");
            }

            // Used when the body has no error_id.
            int error_id = 422;

            if (json.has("error_id"))
                error_id = json.getInt("error_id");
            // An "error" field overrides the message chosen above; for example,
            // {"error_message":"a","error":"b"} gives "b" with id 422.
            if (json.has("error"))
                msg = json.getString("error");

            Log.d("ErrorCodeReturnedExcep", " msg  " + msg);
            return new ErrorCodeReturnedException(httpStatusCode,
                    error_id, msg);
        } catch (Exception e) {
            // non-json or unreadable body: keep only the status code
            Log.d("ErrorCodeReturnedExcep", "kat gya 2 " + e);
            return new ErrorCodeReturnedException(httpStatusCode);
        }
    }
}
