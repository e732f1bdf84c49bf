/*
 * Connects the fragment's RecyclerView and message text view to their ids in the inflated view.
 * findRequiredViewAsType fails when a view is missing or has a different type.
 */
package com.CalreVik.driver.ui.orders.new_orders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.CalreVik.driver.R;
import com.CalreVik.driver.ui.widgets.CustomTextView;

public class NewAcceptedOrdersFragment_ViewBinding implements Unbinder {
  private NewAcceptedOrdersFragment target;

  public NewAcceptedOrdersFragment_ViewBinding(NewAcceptedOrdersFragment target, View source) {
    this.target = target;

    target.rv_accepted_orders = Utils.findRequiredViewAsType(source, R.id.rv_accepted_orders, "field 'rv_accepted_orders'", RecyclerView.class);
    target.tv_message_accepted_orders = Utils.findRequiredViewAsType(source, R.id.tv_message_accepted_orders, "field 'tv_message_accepted_orders'", CustomTextView.class);
  }

  @Override
  public void unbind() {
    NewAcceptedOrdersFragment target = this.target;
    // Unbinding can happen only once: the target is cleared first, so a second call throws instead
    // of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_accepted_orders = null;
    target.tv_message_accepted_orders = null;
  }
}
