/*
 * Retries the upload of a stored order-finish record on minute ticks while the device is online.
 * ConnectionReceiver registers it for Intent.ACTION_TIME_TICK after a failed send. Each tick
 * repeats the same steps: inject the API and login preferences, read the pending record from
 * OrdersDatabase, encrypt it and post it to the finish endpoint. A success deletes the record, so
 * later ticks find nothing to send. A failure only logs the error.
 */
package com.CalreVik.driver.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.CalreVik.driver.api2.Api;
import com.CalreVik.driver.async.NetworkSubscriber;
import com.CalreVik.driver.database.OrdersDatabase;
import com.CalreVik.driver.entity.OrderFinish;
import com.CalreVik.driver.entity.OrderFinishEncode;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.CalreVik.driver.utils.EncryptorUtils;
import com.CalreVik.driver.utils.ObservableUtils;
import com.google.gson.Gson;
import com.google.inject.Inject;

import roboguice.RoboGuice;
import rx.functions.Action0;

public class OfflineTimeReceiver extends BroadcastReceiver {
    @Inject
    private Api api;

    @Inject
    private LoginPreferences loginPrefs;

    /**
     * Refreshed on every tick. The subscriber callbacks use it to reach the database.
     */
    private Context context;

    private void pushData(OrderFinish data) {
        Gson gson = new Gson();
        String json = gson.toJson(data);
        String token = loginPrefs.getSsoToken();
        // Same key derivation as ConnectionReceiver: the MD5 of the token with the order id
        // appended, e.g. md5(token + "42") for order 42.
        String compositeKey = token + data.getOrderId();
        String md5key = EncryptorUtils.md5(compositeKey);
        String encresult = "";

        // If encryption fails, the trace is printed and the request is still sent with encresult
        // unchanged.
        try {
            encresult = EncryptorUtils.encrypt(EncryptorUtils.md5(String.valueOf(data.getOrderId())),
                    md5key,
                    json,
                    EncryptorUtils.md5(token));
        } catch (Exception e) {
            e.printStackTrace();
        }

        OrderFinishEncode dataReq = new OrderFinishEncode();
        dataReq.setEncBooking(encresult);

        api.getOrdersApi().finish(data.getOrderId(), dataReq)
                .compose(ObservableUtils.applyComputeSchedulers())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                    }
                })
                .subscribe(new NetworkSubscriber<OrderFinish.Response>(context) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Log.e("OFFLINE API", e.getMessage(), e);
                    }

                    @Override
                    public void onNext(OrderFinish.Response response) {
                        // The sent order-finish row is dropped, as in ConnectionReceiver.
                        OrdersDatabase.getInstance(OfflineTimeReceiver.this.context).dropOrderFinishDB(OfflineTimeReceiver.this.context);
                    }
                });
    }

    protected boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnected());
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        context = ctx;
        RoboGuice.injectMembers(ctx.getApplicationContext(), this);
        // Other actions are ignored. compareTo returns 0 only when the action string equals
        // ACTION_TIME_TICK.
        if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
            if (isOnline(ctx)) {
                System.out.println("MASUK ONLINE=====");
                OrdersDatabase db = OrdersDatabase.getInstance(ctx);
                OrderFinish data = db.getOrderFinishData();
                // An order id of 0 counts as no pending record.
                if ( data != null && data.getOrderId() != 0 ) {
                    System.out.println("MASUK ONLINE 2=====");
                    pushData(data);
                }
            }
        }
    }
}
