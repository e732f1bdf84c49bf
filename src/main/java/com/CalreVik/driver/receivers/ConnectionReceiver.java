/*
 * Uploads a stored order-finish record when a broadcast arrives and the device has an active
 * connection. onReceive keeps the context, injects the API and login preferences, then reads the
 * pending record from OrdersDatabase and hands it to pushData. pushData encrypts the record and
 * sends it to the orders finish endpoint. Success deletes the stored record. Failure registers an
 * OfflineTimeReceiver for minute ticks, and that receiver retries the same upload.
 */
package com.CalreVik.driver.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

public class ConnectionReceiver extends BroadcastReceiver {
    @Inject
    private Api api;

    @Inject
    private LoginPreferences loginPrefs;

    /**
     * Set on each onReceive. pushData and its subscriber callbacks read it, so it must be assigned
     * before pushData runs.
     */
    private Context context;
    // One minute-tick retry at a time, however many sends fail
    private static BroadcastReceiver retryReceiver;

    private void pushData(OrderFinish data) {
        Gson gson = new Gson();
        String json = gson.toJson(data);
        String token = loginPrefs.getSsoToken();
        // The key is the MD5 of the SSO token with the order id appended; for order 42 it is
        // md5(token + "42").
        String compositeKey = token + data.getOrderId();
        String md5key = EncryptorUtils.md5(compositeKey);
        String encresult = "";

        // If encryption throws, the trace is printed and the request still goes out with encresult
        // at its initial value.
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

        // The finish call runs on the schedulers ObservableUtils applies for compute work. The
        // subscribe and terminate hooks do nothing.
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

                        // retry on every minute tick
                        IntentFilter filter = new IntentFilter();
                        filter.addAction(Intent.ACTION_TIME_TICK);
                        // retryReceiver is static and not reset here. Only the first failure in
                        // the process registers a tick receiver, and later failures rely on that
                        // one.
                        if (retryReceiver == null) {
                            retryReceiver = new OfflineTimeReceiver();
                            // a manifest receiver's own context may not register receivers
                            ConnectionReceiver.this.context.getApplicationContext().registerReceiver(retryReceiver, filter);
                        }
                    }

                    @Override
                    public void onNext(OrderFinish.Response response) {
                        // A successful response deletes the stored order-finish data, so later
                        // broadcasts and ticks find nothing to resend.
                        OrdersDatabase.getInstance(ConnectionReceiver.this.context)
                                .dropOrderFinishDB(ConnectionReceiver.this.context);
                    }
                });
    }

    protected boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A null result means there is no active network. A network that exists but is not
        // connected also counts as offline.
        return (netInfo != null && netInfo.isConnected());
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        context = ctx;
        // api and loginPrefs stay null until this injection, so it must come before pushData.
        RoboGuice.injectMembers(ctx.getApplicationContext(), this);
        System.out.println("ONLINE STATUS : " + isOnline(ctx));
        if (isOnline(ctx)) {
            OrdersDatabase db = OrdersDatabase.getInstance(ctx);
            OrderFinish data = db.getOrderFinishData();
            // An order id of 0 is treated as no pending record.
            if (data != null && data.getOrderId() != 0) {
                pushData(data);
            }
        }
    }
}
