/*
 * Turns an exception from an API call into one short toast, preferring a message sent by the
 * server over a string resource. Subclasses map HTTP status codes to resources through
 * getStringResForErrorCode and may override the generic fallback message. A 401 recorded in the
 * shared HttpHandler.statusCode also broadcasts a logout action.
 */
package com.CalreVik.driver.api;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.CalreVik.driver.R;
import com.CalreVik.driver.http.HttpHandler;
import com.google.inject.Inject;

import java.io.IOException;

/**
 * api error handler
 */
public abstract class ApiErrorHandler {
    public static final int NO_CREDITS = 1337;
    public static final int ONE_JOB_ALLOWED = 1338;

    @Inject
    private Context context;

    private String getErrorStringForErrorCodeException(
            ErrorCodeReturnedException e) {
        return e.getServerMessage();
    }

    private int getErrorStringResIdForErrorCodeException(
            ErrorCodeReturnedException e) {
        // Error code 1337 maps to the no-credits text; any other code defers to the subclass by
        // HTTP status. For example, status 402 with code 1337 gives no_enough_credits.
        return e.getErrorCode() != NO_CREDITS ? getStringResForErrorCode(e
                .getHttpStatusCode()) : R.string.no_enough_credits;
    }

    protected int getGenericErrorMessageResId() {
        return R.string.unknown_api_error;
    }

    public void handleException(Exception e) {
        String errorMessage = "";
        int errorResId = -1;
        int statusCode = HttpHandler.statusCode;
        Log.e("ApiErrorHandler:", "" + statusCode);
        // get servermessage
        if (e instanceof ErrorCodeReturnedException) {
            ErrorCodeReturnedException ecre = (ErrorCodeReturnedException) e;
            errorMessage = getErrorStringForErrorCodeException(ecre);
            errorResId = getErrorStringResIdForErrorCodeException(ecre);
        } else if (e instanceof IOException) {
            errorResId = R.string.network_error;
        } else if (HttpHandler.statusCode == 401) {
            errorResId = R.string.unauthorized;
            // The shared status is reset so that a later, unrelated error is not read as another
            // 401.
            HttpHandler.statusCode = 0;
            // if 401, send logout action broadcast
            context.sendBroadcast(new Intent("com.CalreVik.driver.LOGOUT"));
        } else {
            errorResId = getGenericErrorMessageResId();
        }
        // if servermessage empty, show errorResId
        if (errorMessage == null || TextUtils.isEmpty(errorMessage)) {
            if (errorResId != -1) {
                Toast.makeText(context, errorResId, Toast.LENGTH_SHORT).show();
            }
        } else {
            // show servermessage
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    protected abstract int getStringResForErrorCode(int httpStatusCode);
}
