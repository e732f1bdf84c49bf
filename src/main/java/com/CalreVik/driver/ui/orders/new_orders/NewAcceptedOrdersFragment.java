/*
 * Fetches the driver's accepted orders each time the fragment resumes, using the stored SSO token,
 * and shows them in a RecyclerView or, when there are none, in a message view. Before showing them
 * it passes the returned order ids to Track.removeNotUsedTracks. When the application holds a cab
 * type, each order is stamped with display settings taken from that cab type. The shared orderList
 * field is refilled in place and handed to a newly built adapter on every load. Tapping an order
 * opens the meter screen for a started metered trip when GPS is on, and the journey details screen
 * in the other cases.
 */
package com.CalreVik.driver.ui.orders.new_orders;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.CalreVik.driver.Intents;
import com.CalreVik.driver.R;
import com.CalreVik.driver.api2.Api;
import com.CalreVik.driver.async.NetworkSubscriber;
import com.CalreVik.driver.base.BaseRoboFragment;
import com.CalreVik.driver.bus.FinishJourneyEvent;
import com.CalreVik.driver.entity.CabType;
import com.CalreVik.driver.entity.Order;
import com.CalreVik.driver.fare.JourneyInfoFromOrderExtractor;
import com.CalreVik.driver.gpsodometer.Track;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.CalreVik.driver.ui.journey.JourneyDetailsActivity;
import com.CalreVik.driver.ui.login.LoginErrorDialog;
import com.CalreVik.driver.ui.orders.new_orders.adapters.TripsAcceptedAdapter;
import com.CalreVik.driver.ui.widgets.CustomTextView;
import com.CalreVik.driver.utils.GpsProvider;
import com.CalreVik.driver.utils.ObservableUtils;
import com.CalreVik.driver.utils.ProgressDialogFactory;
import com.google.inject.Inject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action0;
import rx.functions.Func1;

public class NewAcceptedOrdersFragment extends BaseRoboFragment implements TripsAcceptedAdapterCallback  {


    /**
     * Set by the constructor or, failing that, in onActivityCreated; read by initView, the
     * empty-list message and showWarning.
     */
    private Context context;
    private View view;

    @BindView(R.id.rv_accepted_orders)
    RecyclerView rv_accepted_orders;
    @BindView(R.id.tv_message_accepted_orders)
    CustomTextView tv_message_accepted_orders;

    private LinearLayoutManager linearLayoutManager;
    private TripsAcceptedAdapter rv_adapter;
    /**
     * One list instance is reused across loads: it is cleared and refilled, then passed to each
     * new adapter.
     */
    private List<Order> orderList = new ArrayList<>();

    @Inject
    private Api api;
    @Inject
    private LoginPreferences loginPreferences;
    @Inject
    private JourneyInfoFromOrderExtractor journeyInfoFromOrderExtractor;

    /**
     * Created on first use and kept, so later loads show and dismiss the same dialog.
     */
    private Dialog progressDialog;
    private IncarApp incarApp;

    public NewAcceptedOrdersFragment() {
    }

    /**
     * context is set here, or from the activity in onActivityCreated when this constructor was not
     * used. initView, the empty-list message and showWarning all read it.
     */
    @SuppressLint("ValidFragment")
    public NewAcceptedOrdersFragment(Context context) {
        this.context = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The application object supplies the cab type for stamping orders and receives
        // setFixedFare on click.
        incarApp = (IncarApp) getActivity().getApplication();
        if (context == null) {
            context = getActivity();
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_accepted, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from a journey screen shows the current list.
        loadAcceptedOrders();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bound views stay null until this runs, so the list and message views can be used
        // only after onViewCreated.
        ButterKnife.bind(this, view);
    }

    //METHODS

    private void loadAcceptedOrders() {
        // Drops any earlier subscription stored under this key before a new request starts, so
        // repeated resumes do not stack up loads.
        unsubscribe("load_accepted_orders");
        rx.Observable<List<Order>> orderlistObs = api.getOrdersApi().getAcceptedOrdersWithSSOToken(loginPreferences.getSsoToken());
        subscribe("load_accepted_orders", orderlistObs.flatMap(new Func1<List<Order>, rx.Observable<List<Order>>>() {
            @Override
            public rx.Observable<List<Order>> call(List<Order> orders) {
                // Pruning runs only for a non-empty response; for example, orders with ids 12 and
                // 40 pass ["12", "40"]. The list itself is forwarded unchanged.
                if (orders != null && orders.size() > 0) {
                    List<String> orderIdList = new ArrayList<>(orders.size());
                    for (int i=0;i<orders.size();i++) {
                        orderIdList.add(i, orders.get(i).getOrderId() + "");
                    }
                    Track.removeNotUsedTracks(incarApp, orderIdList);
                }
                return rx.Observable.just(orders);
            }
        })
                        .compose(ObservableUtils.<List<Order>>applyIoSchedulers())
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
                                // NetworkSubscriber handles the error first; the dialog still has
                                // to be dismissed here because doOnCompleted does not run after an
                                // error.
                                super.onError(e);
                                hideProgressBar();
                                Log.e("TAG", "error loading accepted orders", e);
                            }

                            @Override
                            public void onNext(List<Order> orderList) {
                                hideProgressBar();

                                // Visibility is toggled both ways because the same views are
                                // reused across reloads.
                                if (orderList.size() > 0) {
                                    tv_message_accepted_orders.setVisibility(View.GONE);
                                    rv_accepted_orders.setVisibility(View.VISIBLE);
                                } else {
                                    String message = context.getResources().getString(R.string.trips_no_accepted_trips);
                                    tv_message_accepted_orders.setText(message);
                                    tv_message_accepted_orders.setVisibility(View.VISIBLE);
                                    rv_accepted_orders.setVisibility(View.GONE);
                                }
                                // Without a cab type, fillOrderAdapter is skipped and the field
                                // list is replaced by the response as it is.
                                if (incarApp != null && incarApp.getCabType() != null) {
                                    boolean isEnglish = incarApp.getCabType().isEnglish();
                                    // True only for a unit string equal to "100 METERS" in any
                                    // letter case, so a null unit or any other text gives false.
                                    boolean is100MFare = incarApp.getCabType().getSubsDistUnit() != null && incarApp.getCabType().getSubsDistUnit().equalsIgnoreCase("100 METERS") ? true : false;
                                    // Any nonzero value turns on the P2P total, whereas fee info
                                    // is hidden only when the value is exactly 1.
                                    boolean showP2PTotal = incarApp.getCabType().getShowP2PTotal() != 0 ? true : false;
                                    boolean hideFeeInfo = incarApp.getCabType().getHideFeeInfo() == 1 ? true : false;
                                    String currency = incarApp.getCabType().getCurrency();

                                    fillOrderAdapter(orderList, isEnglish, is100MFare, showP2PTotal, hideFeeInfo, currency);
                                } else {
                                    NewAcceptedOrdersFragment.this.orderList.clear();
                                    NewAcceptedOrdersFragment.this.orderList.addAll(orderList);
                                }
                                // A new adapter is built on each load from the refreshed field
                                // list, not from the raw response.
                                initView(NewAcceptedOrdersFragment.this.orderList, incarApp.getCabType());
                                // After the first list arrives the subscription is released, so
                                // each load handles one response.
                                stopLoadAcceptedOrders();
                            }
                        })
        );
    }

    /**
     * Builds a new vertical layout manager and adapter on every call rather than updating the old
     * ones.
     */
    private void initView(List<Order> orderList, CabType cabType) {
        linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rv_accepted_orders.setLayoutManager(linearLayoutManager);
        rv_accepted_orders.setHasFixedSize(true);

        rv_adapter = new TripsAcceptedAdapter(context, orderList, cabType, journeyInfoFromOrderExtractor, this, "accepted");
        rv_accepted_orders.setAdapter(rv_adapter);

    }

    private void stopLoadAcceptedOrders() {
        unsubscribe("load_accepted_orders");
    }

    private void showProgressBar() {
        if (progressDialog == null) {
            // Uses getContext rather than the context field, so the dialog belongs to the
            // fragment's current host.
            progressDialog = ProgressDialogFactory.show(getContext());
        }
        progressDialog.show();
    }

    private void hideProgressBar() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onTripsAcceptedAdapterClickListener(Order modelOrder) {

        Intent intent;
        if (modelOrder.getStatus().equals("started") && modelOrder.getSubStatus() != null && modelOrder.getSubStatus().equals("metered")) {
            if (!GpsProvider.isGPSEnabled(getActivity().getApplicationContext())) {
                String message = getString(R.string.dialog_gps_disabled_positive);
                showWarning(message, -1);
                return;
            }
            intent = Intents.getMeterIntent(getActivity(), loginPreferences);
            intent.putExtra("count_down", true);
        } else {
            EventBus.getDefault().post(new FinishJourneyEvent());
            intent = new Intent(getActivity(), JourneyDetailsActivity.class);
            intent.putExtra("count_down", false);
        }
        // Runs on both paths, before the screen that receives the order is started.
        incarApp.setFixedFare(modelOrder);
        intent.putExtra("extra_order", modelOrder);

        String json = new com.google.gson.Gson().toJson(modelOrder);
        Log.e("order list", "order accepted list" + json);

        // The allowed surcharges are worked out from the cab type in the login preferences, not
        // from the application's cab type.
        intent.putExtra("surcharges", (Serializable) JourneyInfoFromOrderExtractor.getAllowedSurchargesType(modelOrder, loginPreferences.getCabType()));
        startActivity(intent);
    }

    /**
     * Changes the given orders in place and copies them into the field list. The English flag is
     * set to 1 or 0 every time. is100MFare and hideFee are set to 1 only when true and are never
     * cleared, so an order that already has 1 keeps it when the flag is false. The currency is
     * always overwritten, even with null.
     */
    public void fillOrderAdapter(List<Order> orderList, boolean isEnglish, boolean is100MFare, boolean showP2PTotal,
                                 boolean hideFee, String currency) {
        this.orderList.clear();
        for (Order order : orderList) {
            if (isEnglish) {
                order.setEnglish(1);
            } else {
                order.setEnglish(0);
            }
            if (is100MFare) {
                order.setIs100MFare(1);
            }
            order.setShowP2PTotal(showP2PTotal);
            if (hideFee) {
                order.setHideFee(1);
            }
            order.setCurrency(currency);
            this.orderList.add(order);
        }
    }

    public void showWarning(String message, int requestCode) {

        LoginErrorDialog warningDialog;
        // The dialog cannot be cancelled and is shown through the child fragment manager under the
        // tag "loginErrorDialog".
        warningDialog = new LoginErrorDialog(context, message);

        warningDialog.setCancelable(false);
        warningDialog.show(getChildFragmentManager(), "loginErrorDialog");
    }
}
