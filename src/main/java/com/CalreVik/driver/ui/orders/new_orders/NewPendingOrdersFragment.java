/*
 * Fetches the driver's pending orders from the server and shows them in a list, or shows a "no
 * pending trips" message when there are none. onResume registers a broadcast receiver for three
 * actions and starts a load, and each matching broadcast starts another load. loadOrders keeps one
 * request under the key "load_pending_orders" and shows a progress dialog while it runs. On a
 * result it copies the cab type's display settings onto each order through fillOrderAdapter, then
 * builds a new TripsAcceptedAdapter in initView. Tapping a row stores that order on the
 * application and opens ConfirmationActivity.
 */
package com.CalreVik.driver.ui.orders.new_orders;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.R;
import com.CalreVik.driver.api2.Api;
import com.CalreVik.driver.async.NetworkSubscriber;
import com.CalreVik.driver.base.BaseRoboFragment;
import com.CalreVik.driver.entity.CabType;
import com.CalreVik.driver.entity.Order;
import com.CalreVik.driver.fare.JourneyInfoFromOrderExtractor;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.CalreVik.driver.ui.confirmation.ConfirmationActivity;
import com.CalreVik.driver.ui.orders.new_orders.adapters.TripsAcceptedAdapter;
import com.CalreVik.driver.ui.widgets.CustomTextView;
import com.CalreVik.driver.utils.ObservableUtils;
import com.CalreVik.driver.utils.ProgressDialogFactory;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action0;

public class NewPendingOrdersFragment extends BaseRoboFragment implements TripsAcceptedAdapterCallback {
    /**
     * Set only by the one-argument constructor and null after the no-argument one; when it is
     * null, onResume and onPause skip registering and unregistering the receiver.
     */
    private Context context;
    @Inject
    private Api api;
    @Inject
    private LoginPreferences loginPreferences;
    @Inject
    private JourneyInfoFromOrderExtractor journeyInfoFromOrderExtractor;
    @BindView(R.id.rv_accepted_orders)
    RecyclerView rv_accepted_orders;
    @BindView(R.id.tv_message_accepted_orders)
    CustomTextView tv_message_accepted_orders;
    private View view;
    private Dialog progressDialog;
    private LinearLayoutManager linearLayoutManager;
    /**
     * The list handed to each new adapter. It is refilled in place by clear-then-add, and the
     * adapter removes entries from this same instance.
     */
    private List<Order> orderList = new ArrayList<>();
    private TripsAcceptedAdapter rv_adapter;
    private IncarApp incarApp;

    /**
     * Used by NewOrdersPagerAdapter, which passes the context used for the receiver and the list
     * layout.
     */
    @SuppressLint("ValidFragment")
    public NewPendingOrdersFragment(Context context) {
        this.context = context;
    }

    /**
     * Leaves context null.
     */
    public NewPendingOrdersFragment() {

    }

    /**
     * Drops the finished subscription so it does not stay registered under the key after its
     * result is handled.
     */
    private void stopLoadPendingOrders() {
        unsubscribe("load_pending_orders");
    }

    private void loadOrders() {
        // Cancelling first means a broadcast that arrives mid-request replaces the running request
        // instead of starting a second one alongside it.
        unsubscribe("load_pending_orders");

        subscribe("load_pending_orders",
                api.getOrdersApi().getPendingOrdersWithSSOToken(loginPreferences.getSsoToken())
                        .compose(ObservableUtils.applyIoSchedulers())
                        .doOnSubscribe(new Action0() {
                            @Override
                            public void call() {
                                showProgressBar();
                            }
                        })
                        .doOnCompleted(new Action0() {
                            @Override
                            public void call() {
                                hideProgressBar();
                            }
                        })
                        .subscribe(new NetworkSubscriber<List<Order>>(getActivity()) {
                            @Override
                            public void onError(Throwable e) {
                                // The base NetworkSubscriber handles the error first, then the
                                // dialog is dismissed.
                                super.onError(e);
                                hideProgressBar();
                            }

                            @Override
                            public void onNext(List<Order> orders) {
                                hideProgressBar();
                                Log.d("TAG", "order pending size " + orders.size());
                                Log.d("TAG", "order pending json" + new com.google.gson.Gson().toJson(orders));
                                // Visibility depends only on the raw response size, before
                                // fillOrderAdapter or the adapter filters anything out.
                                if (orders.size() > 0) {
                                    tv_message_accepted_orders.setVisibility(View.GONE);
                                    rv_accepted_orders.setVisibility(View.VISIBLE);
                                } else {
                                    tv_message_accepted_orders.setText(tv_message_accepted_orders.getContext().getResources().getString(R.string.trips_no_pending_trips));
                                    tv_message_accepted_orders.setVisibility(View.VISIBLE);
                                    rv_accepted_orders.setVisibility(View.GONE);
                                }
                                // Per-order display settings come from the cab type. Without one,
                                // orderList is replaced by the response as it is.
                                if (incarApp != null && incarApp.getCabType() != null) {
                                    boolean language = incarApp.getCabType().isEnglish();
                                    // Matches regardless of case, so a unit of "100 meters" also
                                    // switches the format; a null unit counts as unchanged.
                                    boolean isFormatChanged = incarApp.getCabType().getSubsDistUnit() != null && incarApp.getCabType().getSubsDistUnit().equalsIgnoreCase("100 METERS");
                                    // Any nonzero value enables the total; for example, 2 gives
                                    // true.
                                    boolean isP2PTotal = incarApp.getCabType().getShowP2PTotal() != 0;
                                    // Only the value 1 hides fare info; 0, 2 or any other value
                                    // gives false.
                                    boolean isHideFareInfo = incarApp.getCabType().getHideFeeInfo() == 1 ? true : false;
                                    String currencySymbol = incarApp.getCabType().getCurrency();
                                    fillOrderAdapter(orders, language, isFormatChanged, isP2PTotal, isHideFareInfo, currencySymbol);
                                } else {
                                    orderList.clear();
                                    orderList.addAll(orders);
                                }
                                // A fresh layout manager and adapter are built on every successful
                                // load rather than notifying the old adapter.
                                initView(orderList, incarApp.getCabType());
                                stopLoadPendingOrders();
                            }
                        }));

    }

    /**
     * Mutates the incoming Order objects and then collects them into orderList. The English flag,
     * P2P total and currency are always overwritten. The 100 m fare flag and the hide-fee flag are
     * only ever set to 1, so a false flag keeps whatever value the order already carried.
     */
    public void fillOrderAdapter(List<Order> originalOrdersList, boolean lang, boolean isFormatChanged,
                                 boolean isP2PTotal, boolean isHideFareInfo, String currencySymbol) {
        orderList.clear();
        for (Order order : originalOrdersList) {
            if (lang)
                order.setEnglish(1);
            else
                order.setEnglish(0);
            if (isFormatChanged)
                order.setIs100MFare(1);
            order.setShowP2PTotal(isP2PTotal);

            if (isHideFareInfo)
                order.setHideFee(1);
            order.setCurrency(currencySymbol);
            orderList.add(order);
        }
    }


    /**
     * Creates the dialog through ProgressDialogFactory only on the first call and reuses it on
     * later loads.
     */
    private Dialog getProgressDialog() {
        if (progressDialog == null)
            this.progressDialog = ProgressDialogFactory.show(getContext());

        return progressDialog;
    }

    private void showProgressBar() {
        getProgressDialog().show();
    }

    private void hideProgressBar() {
        // Does nothing if no load has ever created the dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching; the fragment framework adds the view to the container
        // itself.
        view = inflater.inflate(R.layout.fragment_accepted, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills rv_accepted_orders and tv_message_accepted_orders through the generated binding;
        // both are used when a response arrives.
        ButterKnife.bind(this, view);
    }


    private void initView(List<Order> orderList, CabType cabType) {
        // Vertical list in normal, not reversed, order.
        linearLayoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false);
        rv_accepted_orders.setLayoutManager(linearLayoutManager);
        rv_accepted_orders.setHasFixedSize(true);
        // The type argument "pending" tells the shared adapter which list it serves; this fragment
        // is its callback for row clicks.
        rv_adapter = new TripsAcceptedAdapter(this.context, orderList, cabType, journeyInfoFromOrderExtractor, this, "pending");
        rv_accepted_orders.setAdapter(rv_adapter);
    }


    @Override
    public void onTripsAcceptedAdapterClickListener(Order order) {
        // Stores the tapped order on the application before the confirmation screen starts.
        incarApp.setFixedFare(order);
        Log.d("Pending order", "order===" + new com.google.gson.Gson().toJson(order));
        ConfirmationActivity.start(getActivity(), order);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cast to the app's Application subclass; until this runs, incarApp is null.
        incarApp = (IncarApp) getActivity().getApplication();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private BroadcastReceiver orderStatusChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching broadcast triggers a full reload from the server.
            loadOrders();
        }
    };

    @Override
    public void onPause() {
        // Paired with the registration in onResume, so the receiver is only active while the
        // fragment is resumed.
        if (orderStatusChangedReceiver != null && context != null)
            context.unregisterReceiver(orderStatusChangedReceiver);

        super.onPause();
    }

    @Override
    public void onResume() {

        // One receiver listens for three actions: an order taken by someone else, a new order, and
        // a destination update.
        IntentFilter filter = new IntentFilter("order_accepted_by_someone_else");
        filter.addAction("com.CalreVik.driver.NEW_ORDER");
        filter.addAction("com.CalreVik.driver.DESTINATION_UPDATE");
        if (context != null)
            context.registerReceiver(orderStatusChangedReceiver, filter);
        // Reloads on every resume so the list is current whenever the page becomes active.
        loadOrders();
        super.onResume();
    }
}
