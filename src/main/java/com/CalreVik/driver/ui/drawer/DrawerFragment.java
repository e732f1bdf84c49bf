/*
 * Runs the side navigation drawer. It fills the menu list from NavigationMobileListEnum and sends
 * each tap back to this fragment as the NavigationListCallback. That callback opens the matching
 * screen, finishing the current activity unless it is home. The host activity must implement
 * HeadInterface, which supplies the current screen label on each resume and closes the drawer. On
 * the first resume the fragment fetches accepted orders and prunes stored tracks against them,
 * then chains a fetch of pending orders; both counts go to the adapter, which repaints after the
 * second one arrives.
 */
package com.CalreVik.driver.ui.drawer;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.R;
import com.CalreVik.driver.api.MenuListeners;
import com.CalreVik.driver.api2.Api;
import com.CalreVik.driver.async.NetworkSubscriber;
import com.CalreVik.driver.base.BaseRoboFragment;
import com.CalreVik.driver.base.navigated.ActivityLabel;
import com.CalreVik.driver.base.navigated.HeadInterface;
import com.CalreVik.driver.entity.Order;
import com.CalreVik.driver.entity.json.OrdersCount;
import com.CalreVik.driver.gpsodometer.Track;
import com.CalreVik.driver.preferences.LanguagePreferences;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.CalreVik.driver.ui.drawer.listcontentenum.NavigationListEnumContract;
import com.CalreVik.driver.ui.drawer.listcontentenum.NavigationMobileListEnum;
import com.CalreVik.driver.utils.ObservableUtils;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Func1;

public class DrawerFragment extends BaseRoboFragment implements NavigationListCallback {
  @BindView(R.id.nav_item_list) ListView navItemList;

  @Inject private Api api;
  @Inject private LoginPreferences loginPreferences;
  @Inject private LanguagePreferences languagePreferences;

  /**
   * Created in onCreateView through initList; onResume and every network callback dereference it,
   * so they rely on the view having been created first.
   */
  private NavigationListAdapter adapter;
  /**
   * Null until the first onResume, so before then every notOnThisTab and notHomeActivity check
   * returns true.
   */
  private ActivityLabel currentActivityLabel;
  private HeadInterface headInterface;
  /**
   * Set on the first resume so the order counts are fetched once per fragment instance; later
   * resumes only refresh the highlighted row.
   */
  private boolean isLoadOrder = false;

  /**
   * Fetches the combined counts summary. Accepted shows my_jobs_cnt, and pending adds future_cnt
   * and within_12_hours_cnt, so 2 and 3 give 5. Nothing here notifies the adapter, so the numbers
   * appear at its next refresh.
   */
  public void getCancelReason() {
    api.getOrdersApi()
        .getOrdersCount()
        .compose(ObservableUtils.<OrdersCount>applyIoSchedulers())
        .subscribe(new NetworkSubscriber<OrdersCount>(getContext()) {
          @Override public void onError(Throwable e) {
            super.onError(e);

          }

          @Override public void onNext(OrdersCount ordersCount) {

            adapter.setAccepted(ordersCount.getMy_jobs_cnt());
            adapter.setPending(
                ordersCount.getFuture_cnt() + ordersCount.getWithin_12_hours_cnt());

          }
        });
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    // The failed cast is rethrown naming the host, so a host without HeadInterface fails at attach
    // rather than on the first drawer tap.
    try {
      headInterface = (HeadInterface) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString() + " must implement HeadInterface");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.nav_drawer_layout, container, false);
    ButterKnife.bind(this, view);
    initiateFragment();
    return view;
  }

  @OnClick(R.id.close_drawer_button) void onCloseDriverClick() {
    headInterface.closeNavigationDrawer();
  }

  @Override public void onHelpClick() {
    HelpDialog helpDialogFragment = new HelpDialog(getContext());
    helpDialogFragment.setCancelable(false);
    helpDialogFragment.show(getChildFragmentManager(), "helpDialogFragment");
  }

  @Override public void onHistoryClick() {
    if (notOnThisTab(ActivityLabel.ORDERS_HISTORY_ACTIVITY)) {
      MenuListeners.goToCompleted(getContext());
      finishIfNotHome();
    }
  }

  @Override public void onLanguageClick() {
    // Toggles between two codes: a stored "my" switches to "en", and any other value, including
    // "en", switches to "my".
    String language = languagePreferences.getLanguage("language");

    if (language.equalsIgnoreCase("my")) {

      languagePreferences.setLanguage("en");
      setLanguage();
    } else {

      languagePreferences.setLanguage("my");
      setLanguage();
    }

    // Recreating the activity reinflates its views, so strings load under the locale that
    // setLanguage just applied.
    getActivity().recreate();
  }

  @OnClick(R.id.nav_logout_layout) void onLogoutClick() {
    MenuListeners.logout(getContext(), true);
  }

  @Override public void onMessageClick() {
    if (notOnThisTab(ActivityLabel.MESSAGE_ACTIVITY)) {
      MenuListeners.goToMessages(getContext());
      finishIfNotHome();
    }
  }

  @Override public void onProfileClick() {
    if (notOnThisTab(ActivityLabel.PROFILE_ACTIVITY)) {
      MenuListeners.goToProfile(getContext());
      finishIfNotHome();
    }
  }

  @Override public void onReferrerSchemeClick() {
    if (notOnThisTab(ActivityLabel.REFERRER_SCHEME_ACTIVITY)) {
      MenuListeners.goToReferrerScheme(getContext());
      finishIfNotHome();
    }
  }

  @Override public void onResume() {
    super.onResume();
    // Re-read on every resume and pushed to the adapter, whose setLabel repaints the highlighted
    // row.
    currentActivityLabel = headInterface.getCurrentLabel();
    adapter.setLabel(currentActivityLabel);
    if (!isLoadOrder) {
      isLoadOrder = true;
      getAcceptedOrdersCount();
    }
    Log.d("Drawer", "isLoadOrder " + isLoadOrder);
  }

  /**
   * Applies the stored language code to the process default locale and to the resources
   * configuration. API 17 and later use setLocale, while older versions assign the public locale
   * field. Null display metrics leave the current metrics in place.
   */
  public void setLanguage() {
    Locale locale = new Locale(languagePreferences.getLanguage("language"));
    Locale.setDefault(locale);
    Configuration config = getResources().getConfiguration();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      config.setLocale(locale);
    } else {
      config.locale = locale;
    }

    getResources().updateConfiguration(config, null);
  }

  /**
   * Uses the key getAcceptedOrdersCount subscribes under; it is called from that request's onNext
   * once the count is recorded.
   */
  public void stopAcceptedOrdersCountSubscribe() {
    unsubscribe("load_accepted_orders");
  }

  public void stopPendingOrdersCountSubscribe() {
    unsubscribe("load_pending_orders");
  }

  @Override public void tripsClick() {
    if (notOnThisTab(ActivityLabel.NEW_ORDER_LIST_PAGER_ACTIVITY)) {
      MenuListeners.goToNewTrips(getContext());
      finishIfNotHome();
    }
  }

  /**
   * After another screen is started, a non-home activity is finished so it doesn't stay behind the
   * new one. From home the activity stays and only the drawer closes.
   */
  private void finishIfNotHome() {
    if (notHomeActivity()) {
      getActivity().finish();
    } else {
      headInterface.closeNavigationDrawer();
    }
  }

  /**
   * Lets the anonymous click listener pass the fragment itself, since this inside the listener
   * would refer to the listener.
   */
  private NavigationListCallback getCallback() {
    return this;
  }

  /**
   * Copies every NavigationMobileListEnum constant in declaration order, so list positions follow
   * the enum order.
   */
  private ArrayList<NavigationListEnumContract> getMenuForDrawerList() {
    ArrayList<NavigationListEnumContract> menuList = new ArrayList<>();
    Collections.addAll(menuList, NavigationMobileListEnum.values());
    return menuList;
  }

  private void initList() {
    final ArrayList<NavigationListEnumContract> itemList = getMenuForDrawerList();

    // The label starts null, so no row is highlighted until onResume calls setLabel.
    adapter = new NavigationListAdapter(itemList, null, getContext());
    navItemList.setAdapter(adapter);

    navItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the same list the adapter displays, so the tapped row's entry
        // receives this fragment as its callback.
        itemList.get(position).execute(getCallback());
      }
    });
  }

  private void initiateFragment() {
    initList();
  }

  /**
   * Takes the accepted badge from the number of tracks the application holds rather than from a
   * server count, and doesn't notify the adapter.
   */
  private void loadAcceptedOrders() {
    adapter.setAccepted(((IncarApp) getActivity().getApplication()).getTracks().size());
  }

  private boolean notHomeActivity() {
    return currentActivityLabel != ActivityLabel.HOME_ACTIVITY;
  }

  private boolean notOnThisTab(ActivityLabel label) {
    return currentActivityLabel != label;
  }

  /**
   * First step of the chain started from onResume: accepted orders first, then pending orders from
   * this request's onNext. The subscription is kept under "load_accepted_orders", and that key is
   * unsubscribed before a new request is registered.
   */
  public void getAcceptedOrdersCount() {
    unsubscribe("load_accepted_orders");
    subscribe("load_accepted_orders",
        api.getOrdersApi()
            .getAcceptedOrdersWithSSOToken(loginPreferences.getSsoToken())
            .flatMap(new Func1<List<Order>, Observable<List<Order>>>() {
              @Override public Observable<List<Order>> call(final List<Order> orders) {
                // Drop stored tracks that belong to no currently accepted order
                if (orders != null && orders.size() > 0) {
                  // Ids are turned into strings, so orders with ids 12 and 40 give ["12", "40"]. A
                  // null or empty list skips this pruning, so no tracks are removed.
                  final ArrayList<String> orderIds = new ArrayList<>(orders.size());

                  for (int i = 0; i < orders.size(); i++) {
                    orderIds.add(i, orders.get(i).getOrderId() + "");
                  }

                  Track.removeNotUsedTracks(((IncarApp) getActivity().getApplication()), orderIds);
                }
                // The list passes through unchanged, null included.
                return Observable.just(orders);
              }
            })
            .compose(ObservableUtils.<List<Order>>applyIoSchedulers())
            .doOnSubscribe(new Action0() {
              @Override public void call() {
              }
            })
            .doOnUnsubscribe(new Action0() {
              @Override public void call() {
              }
            })
            .subscribe(new NetworkSubscriber<List<Order>>(getActivity()) {
              @Override public void onError(Throwable e) {
                super.onError(e);
                Log.e("TAG", "error loading accepted orders", e);
              }

              @Override public void onNext(List<Order> orders) {
                Log.d("Drawer", "accepted orders count " + orders.size());
                // The adapter isn't notified here; the repaint waits for the pending count in
                // getPendingOrdersCount.
                adapter.setAccepted(orders.size());
                stopAcceptedOrdersCountSubscribe();
                getPendingOrdersCount();
              }
            }));
  }

  public void getPendingOrdersCount() {
    unsubscribe("load_pending_orders");
    subscribe("load_pending_orders",
        api.getOrdersApi()
            .getPendingOrdersWithSSOToken(loginPreferences.getSsoToken())
            .compose(ObservableUtils.<List<Order>>applyIoSchedulers())
            .doOnSubscribe(new Action0() {
              @Override public void call() {
              }
            })
            .doOnUnsubscribe(new Action0() {
              @Override public void call() {
              }
            })
            .subscribe(new NetworkSubscriber<List<Order>>(getActivity()) {
              @Override public void onError(Throwable e) {
                super.onError(e);
              }

              @Override public void onNext(List<Order> orders) {
                Log.d("Drawer", "pending orders count " + orders.size());
                // Like setAccepted, this only stores the number as text.
                adapter.setPending(orders.size());
                stopPendingOrdersCountSubscribe();
                // Only this step notifies the adapter, so both badges repaint together.
                adapter.notifyDataSetChanged();
              }
            }));
  }
}
