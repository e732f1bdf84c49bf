/*
 * Shows a floating OverlayView for an order during a journey and turns taps on it into either
 * Google Maps turn-by-turn navigation or a reopened journey-details or meter screen. Each start
 * command reads the order, surcharges and screen_type extras, replaces any earlier overlay, and
 * attaches listeners that use that order. The choice on each tap depends on DriverModel's trip
 * type and overlay state, and the tap flips that overlay state, so repeated taps alternate between
 * navigation and the details screen. Static IncarApp flags record whether navigation opened. The
 * back key always returns to the details screen.
 */
package com.CalreVik.driver.services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.CalreVik.driver.AppUtils;
import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.bus.FinishJourneyEvent;
import com.CalreVik.driver.data.models.DriverModel;
import com.CalreVik.driver.data.models.OverLayState;
import com.CalreVik.driver.data.models.TripTypeState;
import com.CalreVik.driver.entity.Order;
import com.CalreVik.driver.entity.Surcharges;
import com.CalreVik.driver.ui.journey.JourneyDetailsActivity;
import com.CalreVik.driver.ui.meter.MeterActivity;
import com.CalreVik.driver.ui.widgets.OverlayView;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class OverlayService extends Service {

    private OverlayView overlayView;
    /**
     * Set on every start command and read later by startJourneyDetailsActivity, so the latest
     * command decides the screen.
     */
    private int screenType;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service works only through start commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing intent or missing extras stops the service, so no overlay is shown.
        if (intent == null || intent.getExtras() == null) {
            stopSelf();
            return START_REDELIVER_INTENT;
        }
        final Order order = intent.getExtras().getParcelable("extra_order");
        // This is an unchecked cast; a missing "surcharges" extra gives null, which is passed on
        // to the launched screen.
        final List<Surcharges> surcharges = (List<Surcharges>) intent.getExtras().getSerializable("surcharges");

        if (order == null) {
            stopSelf();
            return START_REDELIVER_INTENT;
        }

        // 0 when absent, which selects JourneyDetailsActivity.
        screenType = intent.getExtras().getInt("screen_type", 0);

        // Removing the old view first keeps one overlay in the window and drops listeners that
        // refer to an earlier order.
        if (overlayView != null) overlayView.removeViewFromWindow();
        overlayView = new OverlayView(this);
        overlayView.addViewToWindow();

        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These two steps run on every tap, whichever branch follows.
                IncarApp.isStopService = false;
                EventBus.getDefault().post(new FinishJourneyEvent());

                if (DriverModel.INSTANCE.getTripTypeState() == TripTypeState.TO_PASSENGER_LOCATION) {
                    if (DriverModel.INSTANCE.getOverLayState() == OverLayState.MAP) {
                        // This branch navigates to the pickup point, so it needs the start
                        // location; without it the tap does nothing more.
                        if (order != null && order.getStartLocation() != null) {
                            LatLng latLng = order.getStartLocation().getLatLng();
                            try {
                                // Locale.ENGLISH keeps a dot as the decimal separator, so 51.5074
                                // and -0.1278 format as google.navigation:q=51.507400,-0.127800.
                                String geoUri = String.format(Locale.ENGLISH, "google.navigation:q=%f,%f", latLng.latitude, latLng.longitude);
                                Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                                // Limiting the intent to the Google Maps package means it throws
                                // when that app is absent, which the catch below handles.
                                mapIntent.setPackage("com.google.android.apps.maps");
                                mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(mapIntent);

                                // The state moves to DETAIL only after navigation opens, so a
                                // failed attempt leaves MAP and the next tap tries again.
                                DriverModel.INSTANCE.setOverLayTypeState(OverLayState.DETAIL);
                                IncarApp.isNewOrderNeedToBeShown = false;
                            }catch (Exception e){
                                Log.e("Driver nav error", "Error opening a navigation", e);
                                IncarApp.isNewOrderNeedToBeShown = true;
                            }
                        }
                    } else {
                        // The state is set to MAP before the details screen opens, so the next tap
                        // navigates.
                        DriverModel.INSTANCE.setOverLayTypeState(OverLayState.MAP);
                        startJourneyDetailsActivity(order, surcharges);
                    }
                } else {
                    if (DriverModel.INSTANCE.getOverLayState() == OverLayState.MAP) {
                        // In this branch DETAIL is set before navigation is tried, so a failed
                        // launch still flips the state.
                        DriverModel.INSTANCE.setOverLayTypeState(OverLayState.DETAIL);
                        // The destination is used when present; otherwise navigation falls back to
                        // the start location.
                        if (order.getEndLocation() != null) {
                            IncarApp.isActiveNav = true;
                            LatLng latLng = order.getEndLocation().getLatLng();
                            if (latLng != null) {
                                try {
                                    String geoUri = String.format(Locale.ENGLISH, "google.navigation:q=%f,%f", latLng.latitude, latLng.longitude);
                                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                                    mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mapIntent.setPackage("com.google.android.apps.maps");
                                    startActivity(mapIntent);
                                    IncarApp.isNewOrderNeedToBeShown = false;
                                } catch (Exception e) {
                                    IncarApp.isNewOrderNeedToBeShown = true;
                                }
                            }
                        } else if (order.getStartLocation() != null) {
                            IncarApp.isActiveNav = true;
                            // Here the start location is non-null.
                            LatLng latLng = order.getStartLocation().getLatLng();
                            if (latLng != null) {
                                try {
                                    String geoUri = String.format(Locale.ENGLISH,"google.navigation:q=%f,%f", latLng.latitude, latLng.longitude);
                                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                                    mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mapIntent.setPackage("com.google.android.apps.maps");
                                    startActivity(mapIntent);
                                    IncarApp.isNewOrderNeedToBeShown = false;
                                } catch (Exception e) {
                                    IncarApp.isNewOrderNeedToBeShown = true;
                                }
                            }
                        }
                    } else {
                        DriverModel.INSTANCE.setOverLayTypeState(OverLayState.MAP);
                        startJourneyDetailsActivity(order, surcharges);
                    }
                }
            }
        });

        overlayView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back switches the state to MAP and opens the details screen; every other key is
                // left to default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    DriverModel.INSTANCE.setOverLayTypeState(OverLayState.MAP);
                    startJourneyDetailsActivity(order, surcharges);
                    return true;
                }

                return false;
            }
        });

        return START_REDELIVER_INTENT;
    }

    private void startJourneyDetailsActivity(Order order, List<Surcharges> surcharges) {
        Intent intent;
        // Any nonzero screen type opens MeterActivity.
        if (screenType == 0) {
            intent = new Intent(this, JourneyDetailsActivity.class);
        } else {
            intent = new Intent(this, MeterActivity.class);
        }
        intent.putExtra("count_down", false);
        // Needed because an activity is started from a service context rather than from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_order", order);
        intent.putExtra("surcharges", (Serializable) surcharges);
        startActivity(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(2, AppUtils.startMyOwnForeground(this));
        } else {
            startForeground(1, new Notification());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the floating view so it does not remain in the window once the service stops.
        if (overlayView != null) overlayView.removeViewFromWindow();
        overlayView = null;
    }
}
