/*
 * Generated binding that finds nine views in an order row by id and stores them on the row's view
 * holder: the container layout plus eight text views for id, date, pickup, destination, mode,
 * distance, time and income. findRequiredViewAsType throws when a view is missing from
 * item_orders_accepted or has another type, so every id listed here must exist in that layout with
 * the stated class. unbind clears the target and all nine fields, and calling it a second time
 * throws IllegalStateException. TripsAcceptedViewHolder creates this binding through
 * ButterKnife.bind in its constructor.
 */
package com.CalreVik.driver.ui.orders.new_orders.adapters;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.CalreVik.driver.R;
import com.CalreVik.driver.ui.widgets.CustomTextView;

public class TripsAcceptedAdapter$TripsAcceptedViewHolder_ViewBinding implements Unbinder {
  private TripsAcceptedAdapter.TripsAcceptedViewHolder target;

  public TripsAcceptedAdapter$TripsAcceptedViewHolder_ViewBinding(
      TripsAcceptedAdapter.TripsAcceptedViewHolder target, View source) {
    this.target = target;

    // The container is a LinearLayout, not a text view, because the adapter attaches the row's
    // click listener to it.
    target.ll_container_item_orders_accepted = Utils.findRequiredViewAsType(source, R.id.ll_container_item_orders_accepted, "field 'll_container_item_orders_accepted'", LinearLayout.class);
    target.tv_value_idjobs_item_orders_accepted = Utils.findRequiredViewAsType(source, R.id.tv_value_idjobs_item_orders_accepted, "field 'tv_value_idjobs_item_orders_accepted'", CustomTextView.class);
    target.tv_value_datejobs_item_orders_accepted = Utils.findRequiredViewAsType(source, R.id.tv_value_datejobs_item_orders_accepted, "field 'tv_value_datejobs_item_orders_accepted'", CustomTextView.class);
    target.tv_pickup_address_item_orders_accepted = Utils.findRequiredViewAsType(source, R.id.tv_pickup_address_item_orders_accepted, "field 'tv_pickup_address_item_orders_accepted'", CustomTextView.class);
    target.tv_dest_address_item_orders_accepted = Utils.findRequiredViewAsType(source, R.id.tv_dest_address_item_orders_accepted, "field 'tv_dest_address_item_orders_accepted'", CustomTextView.class);
    target.tv_mode_item_orders_accepted = Utils.findRequiredViewAsType(source, R.id.tv_mode_item_orders_accepted, "field 'tv_mode_item_orders_accepted'", CustomTextView.class);
    target.tv_distance_item_orders_accepted = Utils.findRequiredViewAsType(source, R.id.tv_distance_item_orders_accepted, "field 'tv_distance_item_orders_accepted'", CustomTextView.class);
    target.tv_timejobs_item_orders_accepted = Utils.findRequiredViewAsType(source, R.id.tv_timejobs_item_orders_accepted, "field 'tv_timejobs_item_orders_accepted'", CustomTextView.class);
    target.tv_income_item_orders_accepted = Utils.findRequiredViewAsType(source, R.id.tv_income_item_orders_accepted, "field 'tv_income_item_orders_accepted'", CustomTextView.class);
  }

  @Override
  public void unbind() {
    TripsAcceptedAdapter.TripsAcceptedViewHolder target = this.target;
    // The target is cleared before the fields, so a second unbind fails here instead of touching
    // released fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_container_item_orders_accepted = null;
    target.tv_value_idjobs_item_orders_accepted = null;
    target.tv_value_datejobs_item_orders_accepted = null;
    target.tv_pickup_address_item_orders_accepted = null;
    target.tv_dest_address_item_orders_accepted = null;
    target.tv_mode_item_orders_accepted = null;
    target.tv_distance_item_orders_accepted = null;
    target.tv_timejobs_item_orders_accepted = null;
    target.tv_income_item_orders_accepted = null;
  }
}
