/*
 * Base Rx subscriber for network calls that turns failures into user-facing reactions, leaving the
 * other callbacks to subclasses. onError dispatches by exception type: a Retrofit error is handled
 * by its cause first and then by HTTP status, a bare UnknownHostException shows a no-connection
 * toast, and an ErrorCodeReturnedException with status 401 logs out. The Context is held weakly so
 * a pending request does not keep a screen alive, and each handler fetches it again when it runs.
 * Exceptions of any other type get no reaction here.
 */
package com.CalreVik.driver.async;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.CalreVik.driver.R;
import com.CalreVik.driver.api.ErrorCodeReturnedException;
import com.CalreVik.driver.api.MenuListeners;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit.RetrofitError;

public abstract class NetworkSubscriber<T> extends BaseSubscriber<T> {

    /**
     * Weak so this subscriber never keeps its Context alive; get() may return null once the
     * Context has been collected.
     */
    private WeakReference<Context> context;

    public NetworkSubscriber(Context context) {
        this.context = new WeakReference<>(context);
    }

    private void handleErrorCodeException(Throwable t) {
        final ErrorCodeReturnedException ex = (ErrorCodeReturnedException) t;
        // Only status 401 has an action, logging out through MenuListeners; every other code falls
        // through with no effect.
        switch (ex.getHttpStatusCode()) {
            case 401:
                MenuListeners.logout(context.get(), true);
                break;
        }
    }

    /**
     * Reached for a Retrofit 401: shows the unauthorized toast and sends the LOGOUT broadcast, but
     * only while the Context still exists.
     */
    private void handleNotAuthError() {
        if (context != null) {
            Context c = context.get();
            if (c != null) {
                Log.d("TAG", " handleNotAuthError context==" + c);
                Toast.makeText(c, c.getString(R.string.unauthorized), Toast.LENGTH_SHORT).show();
                c.sendBroadcast(new Intent("com.CalreVik.driver.LOGOUT"));
            }
        }
    }


    @Override
    public void onError(Throwable e) {
        // check if retrofit caused error
        if (e instanceof RetrofitError) {
            handleRetrofitError((RetrofitError) e);
        } else
            if (e instanceof UnknownHostException) {
                handleUnknownHostException(e);
            } else
                if (e instanceof ErrorCodeReturnedException) {
                    handleErrorCodeException(e);
                }

    }

    /**
     * Cause takes priority over status: an unknown host or timeout is handled first, and the
     * status is read only when a response exists. For example, 401 shows the unauthorized toast
     * and logout broadcast, 503 reaches handleServerDownError, and 404 does nothing.
     */
    private void handleRetrofitError(RetrofitError e) {
        if (e.getCause() instanceof UnknownHostException) {
            handleUnknownHostException(e.getCause());
        } else
            if (e.getCause() instanceof SocketTimeoutException) {
                handleSocketTimeoutException(e.getCause());
            } else {
                if (e.getResponse() != null) {
                    if (e.getResponse().getStatus() == 401) {
                        handleNotAuthError();
                    }
                    if (e.getResponse().getStatus() >= 500) {
                        handleServerDownError();
                    }
                }
            }
    }

    private void handleServerDownError() {
        if (context != null) {
            Context c = context.get();
        }
    }


    private void handleUnknownHostException(Throwable t) {
        if (context != null) {
            Context c = context.get();
            // A Context whose class simple name contains LocationSendService gets no toast, so
            // that component raises no no-connection message.
            if (c != null && !c.getClass().getSimpleName().contains("LocationSendService")) {
                Toast.makeText(c, c.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void handleSocketTimeoutException(Throwable t) {
        if (context != null) {
            Context c = context.get();
        }
    }
}
