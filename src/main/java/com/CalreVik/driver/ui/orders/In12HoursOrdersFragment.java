/*
 * Shows the orders returned by the orders API's twelve-hour query. The list reloads on every
 * resume and whenever one of three broadcasts arrives while the fragment is resumed: an order
 * accepted by someone else, a new order, or a destination update. The receiver is registered in
 * onResume and unregistered in onPause, so updates arrive only between those calls. Row clicks and
 * the adapter's accept callback both open ConfirmationActivity for the chosen order. Display
 * settings come from the application's cab type.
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

public class In12HoursOrdersFragment extends BaseRoboListFragment implements
		OrdersAdapter.OnOrderAcceptClickedListener {
	private static final String TAG = In12HoursOrdersFragment.class
			.getSimpleName();
	@Inject
	private Api api;
	@Inject
	private OrdersAdapter ordersAdapter;
	@Inject
	private AdapterFiller<Order> orderAdapterFiller;

	private IncarApp incarApp;

	/**
	 * Created once in onCreate, so the instance registered in onResume is the same one onPause
	 * unregisters.
	 */
	private OrderStatusChangedReceiver orderStatusChangedReceiver;

	public FragmentPagerAdapter pagerAdapter;

	/**
	 * Any of the filtered actions triggers a full reload; the intent's contents are never read.
	 */
	private class OrderStatusChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadOrders();
		}
	}

	public In12HoursOrdersFragment() {
		super();
	}

	public In12HoursOrdersFragment(FragmentPagerAdapter pagerAdapter) {
		this.pagerAdapter = pagerAdapter;
	}

	public androidx.loader.app.LoaderManager getLoader() {
		return getLoaderManager();
	}

	private void loadOrders() {
		// Replacing the keyed subscription lets a broadcast arriving mid-load restart the request
		// without a second result set landing.
		unsubscribe("load_12_hours_orders");
		subscribe(
				"load_12_hours_orders",
				api.getOrdersApi()
						.get12HoursOrders()
						.compose(ObservableUtils.<List<Order>> applyIoSchedulers())
						.doOnSubscribe(new Action0() {
							@Override
							public void call() {
								setListShown(false);
							}
						}).doOnCompleted(new Action0() {
							@Override
							public void call() {
								setListShown(true);
							}
						})
						.subscribe(
								new NetworkSubscriber<List<Order>>(
										getActivity()) {
									@Override
									public void onError(Throwable e) {
										// NetworkSubscriber handles the error first; the list is
										// then shown here because doOnCompleted does not run after
										// an error.
										super.onError(e);
										Log.e(TAG,
												"error loading 12 hours orders",
												e);
										setListShown(true);
									}

									@Override
									public void onNext(List<Order> orders) {
										// Defaults used until the cab type is known, the same as
										// in the accepted-orders tab.
										boolean english = true;
										boolean forDoubleClick = false;
										boolean showPriceinP2P = true;
										boolean isNo = false;
										String currency = "";
										if (incarApp != null
												&& incarApp.getCabType() != null) {
											english = incarApp
													.getCabType().isEnglish();
											// True only for a unit equal to "100 METERS" ignoring
											// case; a null unit gives false.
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
											ordersAdapter
													.setCabType(incarApp.getCabType());
										}
										orderAdapterFiller.fillOrderAdapter(
												ordersAdapter, orders, english,
												forDoubleClick,
												showPriceinP2P, isNo, currency);
									}
								}));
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
		// Pairs with the registration in onResume; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		getActivity().unregisterReceiver(orderStatusChangedReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		ordersAdapter.contextResumed();
		IntentFilter filter = new IntentFilter("order_accepted_by_someone_else");
		filter.addAction("com.CalreVik.driver.NEW_ORDER");
		filter.addAction("com.CalreVik.driver.DESTINATION_UPDATE");
		// Registered before the load starts, so a broadcast during the load triggers a fresh load
		// that replaces the one in progress.
		getActivity().registerReceiver(orderStatusChangedReceiver, filter);
		loadOrders();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The listener is set before the adapter is attached, so accept clicks in any row reach
		// onOrderAcceptClicked.
		ordersAdapter.setOnOrderAcceptClickedListener(this);
		setListAdapter(ordersAdapter);
		getListView().setDivider(null);
		getListView().setDividerHeight(0);
		setListShown(false);
	}
}
