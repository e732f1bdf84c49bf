/*
 * Copies five views from the confirmation layout into the activity's fields by resource ID,
 * following the Butter Knife generated-binding pattern, and sets them back to null on unbind. The
 * binding must be built after the layout is set, and each instance can be unbound only once.
 */
package com.CalreVik.driver.ui.confirmation;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.CalreVik.driver.R;
import com.CalreVik.driver.ui.widgets.JourneyInfoWidget_M;

public class ConfirmationActivity_ViewBinding implements Unbinder {
  private ConfirmationActivity target;

  /**
   * Searches the window's decor view, so every bound ID must exist somewhere in the activity's
   * content.
   */
  public ConfirmationActivity_ViewBinding(ConfirmationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ConfirmationActivity_ViewBinding(ConfirmationActivity target, View source) {
    this.target = target;

    // Each lookup fails if the ID is absent or the view is not of the requested class, and the
    // quoted string names the field in that error.
    target.journeyInfoWidget = Utils.findRequiredViewAsType(source, R.id.journey_info_widget, "field 'journeyInfoWidget'", JourneyInfoWidget_M.class);
    target.btnAccept = Utils.findRequiredViewAsType(source, R.id.accept, "field 'btnAccept'", Button.class);
    target.btnDecline = Utils.findRequiredViewAsType(source, R.id.decline, "field 'btnDecline'", Button.class);
    target.countDownText = Utils.findRequiredViewAsType(source, R.id.timer, "field 'countDownText'", TextView.class);
    target.distance_to_order = Utils.findRequiredViewAsType(source, R.id.distance_to_order, "field 'distance_to_order'", TextView.class);
  }

  @Override
  public void unbind() {
    ConfirmationActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.journeyInfoWidget = null;
    target.btnAccept = null;
    target.btnDecline = null;
    target.countDownText = null;
    target.distance_to_order =null;
  }
}
