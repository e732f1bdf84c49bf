/*
 * Looks up the fragment's list and message views by id and assigns them to its fields, then nulls
 * them again on unbind. findRequiredViewAsType throws if a view is missing or has the wrong type,
 * so the layout must contain both ids.
 */
package com.CalreVik.driver.ui.orders.new_orders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.CalreVik.driver.R;
import com.CalreVik.driver.ui.widgets.CustomTextView;

public class NewPendingOrdersFragment_ViewBinding implements Unbinder {
  private NewPendingOrdersFragment target;

  public NewPendingOrdersFragment_ViewBinding(NewPendingOrdersFragment target, View source) {
    this.target = target;

    target.rv_accepted_orders = Utils.findRequiredViewAsType(source, R.id.rv_accepted_orders, "field 'rv_accepted_orders'", RecyclerView.class);
    target.tv_message_accepted_orders = Utils.findRequiredViewAsType(source, R.id.tv_message_accepted_orders, "field 'tv_message_accepted_orders'", CustomTextView.class);
  }

  @Override
  public void unbind() {
    NewPendingOrdersFragment target = this.target;
    // A second unbind throws because the target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_accepted_orders = null;
    target.tv_message_accepted_orders = null;
  }
}
