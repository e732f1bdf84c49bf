/*
 * Static helpers behind the driver's menu screens. They open the app's activities, launch a
 * companion package or its store page, log out, and store the availability and balance in the
 * default SharedPreferences. They also fetch message, balance, finished-order and pending-job data
 * through the Api observables on IO schedulers and pass each result to an optional listener.
 * getNumberOfJobs(BaseRoboActivity, …) starts a loader whose background fetch fills three badge
 * TextViews. The static views list is shared state: getNumberOfJobs sets it, the loader callback
 * reads it, and onDestroy empties it. The remaining helpers show the helpline dialog, request an
 * availability change, and register or unregister the order-status receiver.
 */
package com.CalreVik.driver.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.CalreVik.driver.AppUtils;
import com.CalreVik.driver.Intents;
import com.CalreVik.driver.LogoutTask;
import com.CalreVik.driver.R;
import com.CalreVik.driver.RoboAsyncTaskLoader;
import com.CalreVik.driver.SetAvailability;
import com.CalreVik.driver.api2.Api;
import com.CalreVik.driver.api2.listeners.BalanceListener;
import com.CalreVik.driver.api2.listeners.MessageListener;
import com.CalreVik.driver.api2.listeners.NumberOfJobsListener;
import com.CalreVik.driver.api2.listeners.OrderResultListener;
import com.CalreVik.driver.async.NetworkSubscriber;
import com.CalreVik.driver.base.BaseRoboActivity;
import com.CalreVik.driver.database.OrdersDatabase;
import com.CalreVik.driver.entity.Availability;
import com.CalreVik.driver.entity.Balance;
import com.CalreVik.driver.gcm.HeartBeatGcmService;
import com.CalreVik.driver.pubnub.PubnubService;
import com.CalreVik.driver.receivers.OrdersStatusChangedReceiver;
import com.CalreVik.driver.ui.balance.BalanceActivity;
import com.CalreVik.driver.ui.history.OrdersHistoryActivity;
import com.CalreVik.driver.ui.messages.MessageActivity;
import com.CalreVik.driver.ui.orders.new_orders.NewOrdersListPagerActivity;
import com.CalreVik.driver.ui.profile.ProfileActivity;
import com.CalreVik.driver.ui.ratings.DriverRatingActivity;
import com.CalreVik.driver.ui.referrer_scheme.ReferrerSchemeActivity;
import com.CalreVik.driver.utils.ObservableUtils;
import com.google.gson.internal.LinkedTreeMap;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONObject;

public class MenuListeners {

    private static final String TAG = MenuListeners.class.getSimpleName();

    public static final int REQUEST_PROFILE = 0;

    /**
     * Replaced by each call to getNumberOfJobs and read later by its loader callback, possibly
     * after that call has returned.
     */
    private static ArrayList<View> views;

    /**
     * goTo12HourJobs, goToNewJobs, goToMyJobs and goToNewTrips all start the same pager activity
     * with no extras.
     */
    public static void goTo12HourJobs(Context context){
        Intent intent = new Intent(context, NewOrdersListPagerActivity.class);
        context.startActivity(intent);
    }

    public static void goToNewJobs(Context context){
        Intent intent = new Intent(context, NewOrdersListPagerActivity.class);
        context.startActivity(intent);
    }

    public static void goToMyJobs(Context context){
        Intent intent = new Intent(context, NewOrdersListPagerActivity.class);
        context.startActivity(intent);

    }

    public static void goToNewTrips(Context context){
        Intent intent = new Intent(context, NewOrdersListPagerActivity.class);
        context.startActivity(intent);

    }

    public static void goToProfile(Context context){
        Intent intent = new Intent(context, ProfileActivity.class);
        context.startActivity(intent);

    }

    public static void goToCompleted(Context context){
        Intent intent = new Intent(context, OrdersHistoryActivity.class);
        context.startActivity(intent);

    }

public static void goToReferrerScheme(Context context){
    Intent intent = new Intent(context, ReferrerSchemeActivity.class);
    context.startActivity(intent);

}

public static void goToBalance(Context context){
    Intent intent = new Intent(context, BalanceActivity.class);
    context.startActivity(intent);

}

public static void goToMessages(Context context){
    Intent intent = new Intent(context, MessageActivity.class);
    context.startActivity(intent);
}
    public static void goToRating(Context context) {
        Intent intent = new Intent(context, DriverRatingActivity.class);
        context.startActivity(intent);
    }

/**
 * The token and the id travel in a Bundle stored under the "data" extra, along with a fixed action
 * and a "text/plain" type.
 */
public static void goToOwayPay(Context context, String token, long id){

    Intent owayPayIntent = context.getPackageManager().getLaunchIntentForPackage ( "com.calrevik.owaypay" ) ;

    Bundle bundle = new Bundle();
    bundle.putString("token", token);
    bundle.putLong("id", id);

    // getLaunchIntentForPackage returns null when the package is not installed or has no launcher
    // activity, so the store page is opened instead.
    if (owayPayIntent != null){
        owayPayIntent.setAction("com.calrevik.owaypay.driverlogin");
        owayPayIntent.putExtra("data", bundle);
        owayPayIntent.setType("text/plain");
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context.
        owayPayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(owayPayIntent);
    }
    else{
        // app not installed, open its store page
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri= Uri.parse("market://details?id=com.calrevik.owaypay");

        intent.setData(uri);
        // When no app handles the market: URI, the exception is logged and the method returns with
        // nothing opened.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No app can open the store page", e);
        }
    }


}



    /**
     * The local orders database is dropped and the same four services that Loginer.logout stops
     * are stopped here first; LogoutTask then runs asynchronously with the fromProfile flag.
     */
    public static void logout(Context context, boolean fromProfile){
        OrdersDatabase.getInstance(context).dropDB(context);
        Intents.stopLocationSendService(context);
        Intents.stopLocationTrackingService(context);
        context.stopService(new Intent(context, HeartBeatGcmService.class));
        context.stopService(new Intent(context, PubnubService.class));
        new LogoutTask(context, fromProfile).execute();
    }

    /**
     * A null context or value does nothing; getSavedAvailability reads this key back.
     */
    public static void saveAvailability(Context context, String availability){
        if(context==null||availability==null)
            return;

        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("availability", availability);
        edit.commit();
    }

    /**
     * balance must not be null, because floatValue() is called on it below.
     */
    public static void saveBalance(Context context, Double balance){
        if(context==null)
            return;
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = pref.edit();
        // The value is narrowed to a float, so for example 12.345678901 is stored as about
        // 12.345679.
        edit.putFloat("balance", balance.floatValue());

        Log.d("DRIVERS", "BALANCE to save: "+ balance);
        edit.commit();
    }

    public static int getScreenWidthInPX(Activity context){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // It's returning orientation preference suited width
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static void getNumberOfJobs(final BaseRoboActivity context, java.util.List<? extends View> viewsList){

        // The caller's list is copied, so later changes to that list do not affect the badges.
        views = new ArrayList<View>(viewsList);

        // Loader id 0: if a loader with that id already exists, initLoader reuses it with these
        // new callbacks instead of creating a NumberLoader.
        context.getSupportLoaderManager().initLoader(0,null, new LoaderManager.LoaderCallbacks<JSONObject>() {
            @Override
            public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
                return new NumberLoader(context);
            }

            @Override
            public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
                // Null data, which the loader returns on any error, or fewer than three views
                // leaves the badges unchanged.
                if(data!=null){
                    if(views.size()>=3){
                        ((TextView) views.get(0)).setText(data.optString("within_12_hours_cnt"));
                        views.get(0).setVisibility(View.VISIBLE);
                        ((TextView) views.get(1)).setText(data.optString("future_cnt"));
                        views.get(1).setVisibility(View.VISIBLE);
                        ((TextView) views.get(2)).setText(data.optString("my_jobs_cnt"));
                        views.get(2).setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onLoaderReset(Loader<JSONObject> loader) {

            }
        });
    }


    /**
     * The listener is optional; on failure NetworkSubscriber.onError runs first and the error is
     * then logged.
     */
    public static void getMessages(Api api, final Context context, final MessageListener messageListener){
        api.getCabsApi().getMessages().compose(ObservableUtils.<ArrayList>applyIoSchedulers()).subscribe(new NetworkSubscriber<ArrayList>(context){
            @Override
            public void onNext(ArrayList messageList) {
                if(messageListener != null) {
                    messageListener.onMessageReceive(messageList);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Log.e(TAG, "Error during getting a number of finished orders", e);
            }
        });
    }

    /**
     * The listener is told first, then the same value is persisted through saveBalance.
     */
    public static void getBalance(Api api, final Context context, final BalanceListener balanceListener, String token){
        api.getCabsApi().getBalance()
                .compose(ObservableUtils.<Balance>applyIoSchedulers())
                .subscribe(new NetworkSubscriber<Balance>(context){
                    @Override
                    public void onNext(Balance balance) {
                        if(balanceListener!=null){
                            balanceListener.onBalanceAvailable(balance.getBalance());
                        }
                        saveBalance(context, balance.getBalance());
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Log.e(TAG, "Error during getting a balance", e);
                    }
                });
    }

/**
 * Finished-order results arrive as Gson's LinkedTreeMap and are passed through unchanged.
 */
public static void getOrderResult(Api api, final Context context, final OrderResultListener orderResultListener){
    api.getOrdersApi().getFinishedOrderResult().compose(ObservableUtils.<LinkedTreeMap>applyIoSchedulers()).subscribe(new NetworkSubscriber<LinkedTreeMap>(context){
        @Override
        public void onNext(LinkedTreeMap orderResults) {
            if(orderResultListener != null) {
                orderResultListener.orderResults(orderResults);
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            Log.e(TAG, "Error during getting a number of finished orders", e);
        }
    });
}
    /**
     * The token is passed to the request; the listener receives the pending count as an Integer.
     */
    public static void getNumberOfJobs(Api api, final Context context, final NumberOfJobsListener listener, String token){
        api.getOrdersApi().getNumberOfPendingTasks(token).compose(ObservableUtils.<Integer>applyIoSchedulers()).subscribe(new NetworkSubscriber<Integer>(context){
            @Override
            public void onNext(Integer numberOfJobs) {
                if(listener!=null){
                    listener.onNumberOfJobsChanged(numberOfJobs);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Log.e(TAG, "Error during getting a number of pending tasks", e);
            }
        });
    }

    /**
     * Only empties the list, so a loader result that arrives afterwards sees fewer than three
     * views and is ignored.
     */
    public static void onDestroy(){
        if(views!=null)
            views.clear();
    }

    /**
     * Background loader that returns the job counts as a JSONObject from the injected
     * GetJsonFromServerManager.
     */
    public static class NumberLoader extends RoboAsyncTaskLoader<JSONObject>{

        private static final String TAG = NumberLoader.class.getSimpleName();

        @Inject
        private GetJsonFromServerManager getJsonFromServerManager;

        public NumberLoader(Context context) {
            super(context);
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            try {
                // Forces a fresh fetch on every start rather than keeping a cached result; a
                // RejectedExecutionException from the executor is only logged.
                forceLoad();
            } catch (RejectedExecutionException e) {
                Log.e(TAG, "error getting number of jobs", e);
            }
        }

        @Override
        public JSONObject loadInBackground() {
            // Any exception becomes a null result, which onLoadFinished skips.
            try {
                return getJsonFromServerManager.getNumberOfJobs();
            } catch (Exception e) {
                Log.e(NumberLoader.class.getName(), "Error during downloading number of jobs", e);
            }
            return null;
        }
    }

    public static String getSavedAvailability(Context context) {
        final SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // Returns null when no availability has been saved.
        return p.getString("availability", null);
    }

    public static void callHelp(Context context, String phone) {
        AppUtils.goToPhone(context, phone);
    }

    public static void useHelpLine(final Activity context){
        final SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // Falls back to the helpline_number string resource; a value of "" or "NONE" shows no
        // dialog.
        final String phone = p.getString("helpline", context.getString(R.string.helpline_number));
        if(!phone.equals("")&&!phone.equals("NONE")) {
            AlertDialog a = new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.helpline_title))
                    .setMessage(context.getString(R.string.helpline_body) + phone)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            callHelp(context, phone);
                        }
                    })
                    .setNegativeButton("No", null).show();
            // The window is available once show() has run, so the background is set after it.
            a.getWindow().setBackgroundDrawableResource(android.R.color.white);
        
        }
    }

    public static void setAvailability(Context context, String status, Availability.AvailabilityListener listener){
        IntentFilter f = new IntentFilter();
        f.addAction("availability_status");
        // SetAvailability carries the requested status and reports back through the listener.
        new SetAvailability(context, status, listener).execute();
    }

    /**
     * Registers a receiver to drive orders action BroadCast
     *
     * @param orderReceiver The receiver to be notified
     */
    public static void registerJobReceiver(Context context, OrdersStatusChangedReceiver orderReceiver) {
        // The receiver gets these three actions until unregisterJobReceiver is called with the
        // same instance.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.CalreVik.driver.NEW_ORDER");
        filter.addAction("com.CalreVik.driver.DESTINATION_UPDATE");
        filter.addAction("order_accepted_by_someone_else");
        context.registerReceiver(orderReceiver, filter);
    }

    public static void unregisterJobReceiver(Context context, OrdersStatusChangedReceiver orderReceiver){
        // Android throws IllegalArgumentException when this receiver was never registered on this
        // context.
        context.unregisterReceiver(orderReceiver);
    }
}
