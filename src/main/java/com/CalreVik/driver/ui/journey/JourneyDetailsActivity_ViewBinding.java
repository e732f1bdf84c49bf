/*
 * Binds the journey details screen's views to fields of a JourneyDetailsActivity and wires the
 * call icon to its makeCallClick method, following Butter Knife's binding pattern. The constructor
 * finds each view by ID under a root view and writes it straight into the activity's fields, so
 * those fields must be visible to this package. unbind reverses this once: it nulls the fields,
 * detaches the click listener and clears target, so a second call throws.
 */
package com.CalreVik.driver.ui.journey;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.gavinliu.android.lib.shapedimageview.ShapedImageView;

import com.CalreVik.driver.R;
import com.CalreVik.driver.ui.widgets.JourneyInfoWidget;

public class JourneyDetailsActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null and uses that as its already-cleared marker.
   */
  private JourneyDetailsActivity target;

  /**
   * Kept only so unbind can remove the click listener; the call icon is not stored on the
   * activity.
   */
  private View callIconView;

  /**
   * Searches from the window's decor view, so it must run after the activity's content view is set
   * or the required lookups fail.
   */
  public JourneyDetailsActivity_ViewBinding(JourneyDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public JourneyDetailsActivity_ViewBinding(final JourneyDetailsActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws IllegalStateException naming the quoted field if the ID is missing under
    // source or the view has another type.
    target.journeyInfoWidget = Utils.findRequiredViewAsType(source, R.id.journey_info, "field 'journeyInfoWidget'", JourneyInfoWidget.class);
    target.startEndJourney = Utils.findRequiredViewAsType(source, R.id.start_end_journey_button, "field 'startEndJourney'", Button.class);
    target.distance_to_order = Utils.findRequiredViewAsType(source, R.id.distance_to_order, "field 'distance_to_order'", TextView.class);
    target.navigation = Utils.findRequiredViewAsType(source, R.id.navigation, "field 'navigation'", ViewGroup.class);
    target.navigationCounter = Utils.findRequiredViewAsType(source, R.id.navigation_counter, "field 'navigationCounter'", TextView.class);
    target.navigationProgress = Utils.findRequiredViewAsType(source, R.id.navigation_progress, "field 'navigationProgress'", ProgressBar.class);
    target.fullNameTV = Utils.findRequiredViewAsType(source, R.id.full_name_tv, "field 'fullNameTV'", TextView.class);
    target.phoneNumberTV = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'phoneNumberTV'", TextView.class);
    target.notesTv = Utils.findRequiredViewAsType(source, R.id.notes, "field 'notesTv'", TextView.class);
    target.profilePicIV = Utils.findRequiredViewAsType(source, R.id.profile_pic, "field 'profilePicIV'", ShapedImageView.class);
    target.hostCallLayout = Utils.findRequiredViewAsType(source, R.id.host_call_layout, "field 'hostCallLayout'", RelativeLayout.class);
    target.infoLayout = Utils.findRequiredViewAsType(source, R.id.info_layout, "field 'infoLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.call_icon, "method 'makeCallClick'");
    callIconView = view;
    // The debouncing listener drops repeat clicks that arrive while an earlier click is still
    // being dispatched, so a quick double tap runs makeCallClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.makeCallClick();
      }
    });
  }

  @Override
  public void unbind() {
    JourneyDetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.journeyInfoWidget = null;
    target.startEndJourney = null;
    target.distance_to_order = null;
    target.navigation = null;
    target.navigationCounter = null;
    target.navigationProgress = null;
    target.fullNameTV = null;
    target.phoneNumberTV = null;
    target.notesTv = null;
    target.profilePicIV = null;
    target.hostCallLayout = null;
    target.infoLayout = null;

    // Clearing the listener drops the anonymous class's captured reference to the activity, which
    // the view would otherwise keep reachable.
    callIconView.setOnClickListener(null);
    callIconView = null;
  }
}
