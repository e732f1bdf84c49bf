package com.CalreVik.driver.ui.orders.new_orders;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.CalreVik.driver.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Connects the activity's tab layout and pager to their ids. The one-argument constructor searches
 * the window's decor view, which covers the whole content. Unbinding clears both fields and works
 * only once.
 */
public class NewOrdersListPagerActivity_ViewBinding implements Unbinder {
  private NewOrdersListPagerActivity target;

  public NewOrdersListPagerActivity_ViewBinding(NewOrdersListPagerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NewOrdersListPagerActivity_ViewBinding(NewOrdersListPagerActivity target, View source) {
    this.target = target;

    target.tabs_new_orders_list = Utils.findRequiredViewAsType(source, R.id.tabs_new_orders_list, "field 'tabs_new_orders_list'", TabLayout.class);
    target.vp_new_orders_list = Utils.findRequiredViewAsType(source, R.id.vp_new_orders_list, "field 'vp_new_orders_list'", ViewPager.class);
  }

  @Override
  public void unbind() {
    NewOrdersListPagerActivity target = this.target;
    // A second unbind throws, because the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabs_new_orders_list = null;
    target.vp_new_orders_list = null;
  }
}
