/*
 * Shows the driver's pending orders in a list and keeps it current while the screen is in front.
 * Each load fetches pending orders from the API off the main thread, reads display options from
 * the application's cab type, and hands them to AdapterFiller to fill OrdersAdapter. A receiver
 * built in onCreate is registered in onResume and unregistered in onPause, so three broadcast
 * actions trigger a reload only while the fragment is resumed. Tapping a row or its accept button
 * opens ConfirmationActivity for that order.
 */
package com.CalreVik.driver.ui.orders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentPagerAdapter;

import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.api2.Api;
import com.CalreVik.driver.async.NetworkSubscriber;
import com.CalreVik.driver.base.BaseRoboListFragment;
import com.CalreVik.driver.entity.Order;
import com.CalreVik.driver.ui.confirmation.ConfirmationActivity;
import com.CalreVik.driver.ui.orders.adapters.OrdersAdapter;
import com.CalreVik.driver.utils.AdapterFiller;
import com.CalreVik.driver.utils.ObservableUtils;
import com.google.inject.Inject;

import java.util.List;

import rx.functions.Action0;

public class PendingOrdersFragment extends BaseRoboListFragment implements OrdersAdapter.OnOrderAcceptClickedListener {

    private static final String TAG = PendingOrdersFragment.class.getSimpleName();
    @Inject
    private AdapterFiller<Order> adapterFiller;
    @Inject
    private Api api;
    @Inject
    private OrdersAdapter ordersAdapter;
    /**
     * Created once in onCreate and reused for every register/unregister pair in onResume and
     * onPause.
     */
    private OrderStatusChangedReceiver orderStatusChangedReceiver;

    /**
     * Null until onActivityCreated runs; onNext checks for null and falls back to default display
     * options.
     */
    private IncarApp incarApp;
    /**
     * Set only by the one-argument constructor; the no-argument constructor leaves it null.
     */
    public FragmentPagerAdapter pagerAdapter;

  /**
   * Android recreates fragments through a public no-argument constructor, so this one must exist
   * alongside the other.
   */
  public PendingOrdersFragment() {
    }
    public PendingOrdersFragment(FragmentPagerAdapter pagerAdapter) {
    this.pagerAdapter = pagerAdapter;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        incarApp = (IncarApp) getActivity().getApplication();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        orderStatusChangedReceiver = new OrderStatusChangedReceiver();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Order order = ordersAdapter.getItem(position);
        ConfirmationActivity.start(getActivity(), order);
    }

    @Override
    public void onOrderAcceptClicked(Order order) {
        ConfirmationActivity.start(getActivity(), order);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the registration in onResume; broadcasts sent while paused are not delivered
        // here.
        getActivity().unregisterReceiver(orderStatusChangedReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // contextResumed has an empty body in OrdersAdapter, so this call does nothing.
        ordersAdapter.contextResumed();

        // Any of these three actions causes a full reload; the receiver ignores the intent's
        // contents.
        IntentFilter intentFilter = new IntentFilter("order_accepted_by_someone_else");
        intentFilter.addAction("com.CalreVik.driver.NEW_ORDER");
        intentFilter.addAction("com.CalreVik.driver.DESTINATION_UPDATE");
        getActivity().registerReceiver(orderStatusChangedReceiver, intentFilter);

        // Reloading on every resume picks up orders that changed while the screen was paused.
        loadOrders();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must be set before rows are bound, because the adapter only wires the accept button when
        // a listener is present.
        ordersAdapter.setOnOrderAcceptClickedListener(this);
        setListAdapter(ordersAdapter);
        getListView().setDivider(null);
        getListView().setDividerHeight(0);
    }

    private void loadOrders() {

        // The same key is used for unsubscribe and subscribe, so each reload replaces the earlier
        // load request instead of running beside it.
        unsubscribe("load_pending_orders");

        subscribe("load_pending_orders", api.getOrdersApi().getPendingOrders()
                .compose(ObservableUtils.applyIoSchedulers())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // The list stays hidden behind the progress state until the request
                        // completes or fails.
                        setListShown(false);
                    }
                }).doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        setListShown(true);
                    }
                }).subscribe(new NetworkSubscriber<List<Order>>(getActivity()) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Log.e(TAG, "error loading pending orders", e);
                        // RxJava never calls onCompleted after onError, so the list must be shown
                        // again here or the screen would stay in its loading state.
                        setListShown(true);
                    }

                    @Override
                    public void onNext(List<Order> orders) {

                        // Defaults used when no cab type is available: English on, 100 m units
                        // off, P2P total shown, fee shown, empty currency.
                        boolean english = true;
                        boolean showOnly100m = false;
                        boolean showP2PTotal = true;
                        boolean hideFee = false;
                        String currency = "";
                        if(incarApp!=null && incarApp.getCabType()!=null) {
                            english = incarApp.getCabType().isEnglish();
                            // True only for a unit equal to "100 METERS" ignoring case, such as
                            // "100 meters"; a null unit gives false.
                            showOnly100m = incarApp.getCabType().getSubsDistUnit()!=null && incarApp.getCabType().getSubsDistUnit().equalsIgnoreCase("100 METERS");
                            // Any nonzero value shows the P2P total, while hideFee is true only
                            // for exactly 1, so a value of 2 in each gives showP2PTotal true and
                            // hideFee false.
                            showP2PTotal = incarApp.getCabType().getShowP2PTotal()!=0;
                            hideFee = incarApp.getCabType().getHideFeeInfo() == 1;
                            currency = incarApp.getCabType().getCurrency();
                            // Given to the adapter before filling so journey info for each row is
                            // worked out with the same cab type.
                            ordersAdapter.setCabType(incarApp.getCabType());
                        }
                        adapterFiller.fillOrderAdapter(ordersAdapter, orders, english, showOnly100m, showP2PTotal, hideFee, currency);
                    }
                })
        );
    }

    private class OrderStatusChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            loadOrders();
        }
    }
}
