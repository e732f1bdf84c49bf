/*
 * Connects JourneyInfoWidget_M's @BindView fields to its inflated views for ButterKnife. The
 * constructor looks up each required view by id in the source view and assigns it to the matching
 * field. unbind nulls those same fields and the target, and a second unbind throws.
 */
package com.CalreVik.driver.ui.widgets;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.CalreVik.driver.R;

public class JourneyInfoWidget_M_ViewBinding implements Unbinder {
  private JourneyInfoWidget_M target;

  /**
   * The widget is itself a View, so it serves as both the target and the view the ids are searched
   * in.
   */
  public JourneyInfoWidget_M_ViewBinding(JourneyInfoWidget_M target) {
    this(target, target);
  }

  /**
   * findRequiredViewAsType fails with an exception naming the field if a view is missing or has a
   * different type, so the layout must contain all 13 ids with matching view classes.
   */
  public JourneyInfoWidget_M_ViewBinding(JourneyInfoWidget_M target, View source) {
    this.target = target;

    target.origin = Utils.findRequiredViewAsType(source, R.id.origin, "field 'origin'", AddressWidget.class);
    target.destination = Utils.findRequiredViewAsType(source, R.id.destination, "field 'destination'", AddressWidget.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.surge_price_form = Utils.findRequiredViewAsType(source, R.id.surge_price_form, "field 'surge_price_form'", LinearLayout.class);
    target.surge_price_icon = Utils.findRequiredViewAsType(source, R.id.surge_price_icon, "field 'surge_price_icon'", ImageView.class);
    target.surge_price_peak = Utils.findRequiredViewAsType(source, R.id.surge_price_peak, "field 'surge_price_peak'", TextView.class);
    target.distance_to_order = Utils.findRequiredViewAsType(source, R.id.distance_to_order, "field 'distance_to_order'", TextView.class);
    target.packageDuration = Utils.findRequiredViewAsType(source, R.id.package_duration, "field 'packageDuration'", TextView.class);
    target.order_types_text = Utils.findRequiredViewAsType(source, R.id.order_types_text, "field 'order_types_text'", TextView.class);
    target.order_header_ic = Utils.findRequiredViewAsType(source, R.id.order_header_ic, "field 'order_header_ic'", ImageView.class);
    target.order_types = Utils.findRequiredViewAsType(source, R.id.order_types, "field 'order_types'", LinearLayout.class);
    target.total = Utils.findRequiredViewAsType(source, R.id.total, "field 'total'", TextView.class);
    target.cab_types_for_popups = Utils.findRequiredViewAsType(source, R.id.cab_types_for_popups, "field 'cab_types_for_popups'", TextView.class);
  }

  @Override
  public void unbind() {
    JourneyInfoWidget_M target = this.target;
    // Clearing target before the fields are nulled makes any second unbind fail with
    // IllegalStateException instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All 13 fields assigned in the constructor are nulled here, so the widget must not use them
    // after unbinding.
    target.origin = null;
    target.destination = null;
    target.time = null;
    target.surge_price_form = null;
    target.surge_price_icon = null;
    target.surge_price_peak = null;
    target.distance_to_order = null;
    target.packageDuration = null;
    target.order_types_text = null;
    target.order_header_ic = null;
    target.order_types = null;
    target.total = null;
    target.cab_types_for_popups = null;
  }
}
