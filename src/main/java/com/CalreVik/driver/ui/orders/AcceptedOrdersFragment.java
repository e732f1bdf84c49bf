/*
 * Fetches accepted orders from the orders API and removes locally stored GPS tracks whose order
 * IDs are missing from the result. It then fills the shared OrdersAdapter using display settings
 * read from the application's cab type. A selected row leads to the meter screen for a started,
 * metered order, but only with GPS on; every other order leads to journey details. incarApp is set
 * in onActivityCreated and read by the load callbacks, and each reload replaces the keyed
 * subscription.
 */
package com.CalreVik.driver.ui.orders;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentPagerAdapter;

import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.Intents;
import com.CalreVik.driver.R;
import com.CalreVik.driver.api2.Api;
import com.CalreVik.driver.async.NetworkSubscriber;
import com.CalreVik.driver.base.BaseRoboListFragment;
import com.CalreVik.driver.bus.FinishJourneyEvent;
import com.CalreVik.driver.entity.Order;
import com.CalreVik.driver.gpsodometer.Track;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.CalreVik.driver.ui.dialogs.CommonNotificationActivity;
import com.CalreVik.driver.ui.journey.JourneyDetailsActivity;
import com.CalreVik.driver.ui.orders.adapters.OrdersAdapter;
import com.CalreVik.driver.utils.AdapterFiller;
import com.CalreVik.driver.utils.GpsProvider;
import com.CalreVik.driver.utils.ObservableUtils;
import com.google.inject.Inject;

import org.java_websocket.client.WebSocketClient;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Func1;

/**
 * Tab of the driver's accepted orders. Each resume reloads the list. The first load opens the first
 * order in it, if there is one.
 */
public class AcceptedOrdersFragment extends BaseRoboListFragment {
    private static final String TAG = AcceptedOrdersFragment.class.getSimpleName();
    @Inject
    private Api api;
    @Inject
    private OrdersAdapter ordersAdapter;
    @Inject
    private AdapterFiller<Order> orderAdapterFiller;
    @Inject
    private LoginPreferences loginPreferences;
    @Inject
    private WebSocketClient webSocketClient;

    /**
     * Set in onActivityCreated; onNext checks it for null, so a result arriving earlier uses the
     * default display settings.
     */
    private IncarApp incarApp;

    /**
     * Set by the pager's constructor; stays null when the framework recreates the fragment through
     * the no-argument constructor.
     */
    public FragmentPagerAdapter pagerAdapter;

    private ListView listView;

    /**
     * Instance state, so it starts false again in a recreated fragment; within one instance, later
     * resumes never reopen the first order.
     */
    private boolean firstOrderOpened;

    private void loadAcceptedOrders() {
        // Dropping the previous subscription under the same key keeps overlapping resumes from
        // delivering two result sets.
        unsubscribe("load_accepted_orders");
        subscribe(
                "load_accepted_orders",
                api.getOrdersApi().getAcceptedOrders()
                        .flatMap(new Func1<List<Order>, rx.Observable<List<Order>>>() {
                            @Override
                            public rx.Observable<List<Order>> call(List<Order> orders) {
                                // drop stored tracks of orders that are no longer accepted
                                if (orders != null && orders.size() > 0) {
                                    // For a null or empty result nothing is pruned, so stored
                                    // tracks survive an empty response; each ID becomes a string
                                    // by concatenation, e.g. 1234 gives "1234".
                                    ArrayList<String> orderIds = new ArrayList<String>(orders.size());
                                    for (int i = 0; i < orders.size(); i++) {
                                        orderIds.add(i, orders.get(i).getOrderId() + "");
                                    }
                                    Track.removeNotUsedTracks(incarApp, orderIds);
                                }
                                // Re-emits the same list, so onNext receives it unchanged after
                                // the pruning step.
                                return rx.Observable.just(orders);
                            }
                        }).compose(ObservableUtils.<List<Order>>applyIoSchedulers())
                        .doOnSubscribe(new rx.functions.Action0() {
                            @Override
                            public void call() {
                                // Hides the list behind the progress indicator while the request
                                // runs; doOnCompleted shows it again.
                                setListShown(false);
                            }
                        }).doOnCompleted(new rx.functions.Action0() {
                            @Override
                            public void call() {
                                setListShown(true);
                            }
                        })
                        .subscribe(
                                new NetworkSubscriber<List<Order>>(getActivity()) {
                                    @Override
                                    public void onError(Throwable e) {
                                        // NetworkSubscriber handles the error first; the list is
                                        // then shown here because doOnCompleted does not run after
                                        // an error.
                                        super.onError(e);
                                        Log.e(TAG, "error loading accepted orders", e);
                                        setListShown(true);
                                    }

                                    @Override
                                    public void onNext(List<Order> orders) {
                                        // Defaults used until the cab type is known: English, no
                                        // 100-meter unit, point-to-point totals shown, fee info
                                        // not hidden, empty currency.
                                        boolean english = true;
                                        boolean forDoubleClick = false;
                                        boolean showPriceinP2P = true;
                                        boolean isNo = false;
                                        String currency = "";
                                        if (incarApp != null
                                                && incarApp.getCabType() != null) {
                                            english = incarApp.getCabType()
                                                    .isEnglish();
                                            // True only for a unit equal to "100 METERS" ignoring
                                            // case: "100 meters" gives true, while "1 KM" or null
                                            // gives false.
                                            forDoubleClick = incarApp
                                                    .getCabType()
                                                    .getSubsDistUnit() != null
                                                    && incarApp
                                                    .getCabType()
                                                    .getSubsDistUnit()
                                                    .equalsIgnoreCase(
                                                            "100 METERS");
                                            // Any nonzero value shows the point-to-point price;
                                            // fee info is hidden only when getHideFeeInfo is
                                            // exactly 1.
                                            showPriceinP2P = (incarApp
                                                    .getCabType()
                                                    .getShowP2PTotal() != 0);
                                            isNo = (incarApp
                                                    .getCabType()
                                                    .getHideFeeInfo() == 1);
                                            currency = incarApp.getCabType()
                                                    .getCurrency();
                                            // The adapter receives the cab type only when it is
                                            // known; otherwise it keeps whatever it had.
                                            ordersAdapter.setCabType(incarApp
                                                    .getCabType());
                                        }
                                        orderAdapterFiller.fillOrderAdapter(
                                                ordersAdapter, orders, english,
                                                forDoubleClick,
                                                showPriceinP2P, isNo,
                                                currency);
                                        // The first successful load opens the first order in the
                                        // list, if there is one. A return to the tab does not.
                                        if (ordersAdapter.getCount() > 0 && !firstOrderOpened) {
                                            firstOrderOpened = true;
                                            startConfirmation(0);
                                        }
                                    }
                                }));
    }

    private void startConfirmation(int position) {
        Order order = ordersAdapter.getItem(position);
        final Intent i;
        // getStatus must be non-null here because equals is called on it; only status "started"
        // with subStatus "metered" goes to the meter screen.
        if (order.getStatus().equals("started") && order.getSubStatus() != null && order.getSubStatus().equals("metered")) {
            // With GPS off, only a warning appears and nothing opens; after the first load
            // firstOrderOpened is already true, so the next resume does not try again.
            if (!GpsProvider.isGPSEnabled(getActivity().getApplicationContext())) {
                showWarning(getString(R.string.dialog_gps_disabled_positive),
                        -1);
                return;
            }
            i = Intents.getMeterIntent(getActivity(), loginPreferences);
        } else {
            // Every non-metered order posts FinishJourneyEvent on the default bus before its
            // journey details open.
            EventBus.getDefault().post(new FinishJourneyEvent());
            i = new Intent(getActivity(),
                    JourneyDetailsActivity.class);
        }
        // Both branches pass the order under "extra_order", read again from the adapter at the
        // same position.
        i.putExtra("extra_order", ordersAdapter.getItem(position));
        startActivity(i);
    }

    public AcceptedOrdersFragment() {
        super();
    }

    public AcceptedOrdersFragment(FragmentPagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assumes the application object is an IncarApp; the cast throws otherwise.
        incarApp = (IncarApp) getActivity().getApplication();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        startConfirmation(position);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadAcceptedOrders();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list starts hidden behind the progress indicator until the first load shows it.
        setListAdapter(ordersAdapter);
        getListView().setDivider(null);
        getListView().setDividerHeight(0);
        setListShown(false);
    }

    /**
     * Opens the warning as its own activity with the "title", "message" and "imageID" extras; the
     * GPS case passes -1 as the image.
     */
    public void showWarning(String message, int imageID) {
        Intent dialogIntent = new Intent(getActivity(),
                CommonNotificationActivity.class);
        String title = getString(R.string.warning);
        dialogIntent.putExtra("title", title);
        dialogIntent.putExtra("message", message);
        dialogIntent.putExtra("imageID", imageID);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dialogIntent);
    }
}
