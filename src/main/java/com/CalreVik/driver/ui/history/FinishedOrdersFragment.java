/*
 * Shows the driver's finished orders in a list, first from the OrdersDatabase cache and then page
 * by page from the network. onViewCreated fills the list from the cache; onActivityCreated resets
 * the page counter, installs an endless-scroll listener and starts the first load. Each loadOrders
 * call requests the current page, stamps every returned order with a currency, stores the orders
 * and rebuilds the list from the whole table, then advances the page. The isLoading flag keeps a
 * new request from starting while one is running.
 */
package com.CalreVik.driver.ui.history;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.R;
import com.CalreVik.driver.api2.Api;
import com.CalreVik.driver.async.NetworkSubscriber;
import com.CalreVik.driver.base.BaseRoboListFragment;
import com.CalreVik.driver.database.OrdersDatabase;
import com.CalreVik.driver.entity.ModelFromDBToAdapter;
import com.CalreVik.driver.entity.Order;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.CalreVik.driver.ui.history.adapters.FinishedOrdersAdapter;
import com.CalreVik.driver.ui.utils.EndlessScrollListener;
import com.CalreVik.driver.utils.ObservableUtils;
import com.google.gson.Gson;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action0;

public class FinishedOrdersFragment extends BaseRoboListFragment {

    private static final String TAG = FinishedOrdersFragment.class.getSimpleName();
    private OrdersDatabase db ;
    /**
     * Replaced by the database contents in onViewCreated; after that it is only cleared and
     * refilled in place, never reassigned.
     */
    private ArrayList<ModelFromDBToAdapter> modelArray = new ArrayList<ModelFromDBToAdapter>();
    private FinishedOrdersAdapter ordersAdapter;

    /**
     * Static, so its value is shared by every instance and outlives this one; it is reset to 1 in
     * onActivityCreated and onDestroy and grows by one after each non-empty page.
     */
    private static int page = 1;
    @Inject
    private Api api;
    @Inject
    private LoginPreferences loginPrefs;

    /**
     * Set when a request is subscribed and cleared when it ends, successfully or with an error;
     * loadOrders does nothing while it is true.
     */
    private boolean isLoading;

    private IncarApp incarApp;

    LinearLayout layout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        incarApp = (IncarApp) getActivity().getApplication();
        page = 1;

        layout = (LinearLayout) getActivity().findViewById(R.id.no_finished_orders);

        // The listener's own page argument is ignored; loadOrders always uses the static page
        // field.
        getListView().setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                loadOrders();
            }
        });

        loadOrders();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        page = 1;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        db = OrdersDatabase.getInstance(getContext().getApplicationContext());
        // Cached orders appear before any network reply; the adapter is created here only when the
        // cache has rows, otherwise the first non-empty load creates it.
        modelArray = db.readAll();
        if (!modelArray.isEmpty()) {
            ordersAdapter = new FinishedOrdersAdapter(getActivity(), modelArray);
            setListAdapter(ordersAdapter);
        }
        getListView().setDivider(null);
        getListView().setDividerHeight(0);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    /**
     * Requests the page held in the static field with the stored SSO token on the IO schedulers.
     * Example: the first call asks for page 1, a non-empty reply moves page to 2 so the next
     * scroll asks for page 2, while an empty reply leaves page unchanged and a later scroll
     * repeats it.
     */
    private void loadOrders() {
        if (!isLoading) {
            Log.d(TAG, "page = " + page );
            subscribe(
                    api.getOrdersApi().getFinishedOrders(page, loginPrefs.getSsoToken())
                            .compose(ObservableUtils.<List<Order>>applyIoSchedulers())
                            .doOnSubscribe(new Action0() {
                                @Override
                                public void call() {
                                    isLoading = true;
                                }
                            })
                            .doOnTerminate(new Action0() {
                                @Override
                                public void call() {
                                    setListShown(true);
                                    isLoading = false;
                                }
                            })
                            .subscribe(new NetworkSubscriber<List<Order>>(getActivity()) {

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    Log.e(TAG, "error loading finished orders", e);
                                    setListShown(true);
                                    isLoading = false;

                                }

                                @Override
                                public void onNext(List<Order> orders) {

                                    Log.d(TAG, "orders==" + new Gson().toJson(orders));
                                    // Falls back to the R.string.Rs resource when the application
                                    // has no cab type; otherwise the cab type's currency is
                                    // applied to every order on the page.
                                    String defaultCurrency = getString(R.string.Rs);

                                    if (incarApp != null && incarApp.getCabType ()!= null)
                                        defaultCurrency = incarApp.getCabType().getCurrency();

                                    if (orders != null && orders.size() > 0)
                                        for(Order order:orders)
                                            order.setCurrency(defaultCurrency);

                                    if (orders != null && orders.size() > 0) {
                                        layout.setVisibility(View.GONE);
                                        // orders are cached in the local database and the list is rebuilt from it
                                        db.addAllDB(orders);
                                        // Refilled from the whole table rather than just this
                                        // page, so the list shows everything stored after this
                                        // page is added.
                                        modelArray.clear();
                                        modelArray.addAll(db.readAll());
                                        // The adapter is created from a non-empty cache or on the
                                        // first non-empty load; later loads only notify it.
                                        if(ordersAdapter!=null && !modelArray.isEmpty()){
                                            ordersAdapter.notifyDataSetChanged();
                                        }else {
                                            ordersAdapter = new FinishedOrdersAdapter(getActivity(), modelArray);
                                            setListAdapter(ordersAdapter);
                                        }


                                        // Advanced only after a non-empty page, so a failed or
                                        // empty request is retried at the same page next time.
                                        page++;
                                    }else{
                                        // An empty page shows the empty-state layout when nothing
                                        // is listed, and otherwise only a toast, since earlier
                                        // pages are already on screen.
                                        if(modelArray.size()==0)
                                            layout.setVisibility(View.VISIBLE);
                                        else
                                            Toast.makeText(getActivity(),getString(R.string.finished_orders_loaded),Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
            );
        }

    }
}
