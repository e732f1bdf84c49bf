/*
 * Binds MeterActivity's view fields to layout views by id and attaches click listeners that
 * forward to the activity's handlers for finish, chat, call and the slide bar button. The
 * constructor does all lookups and wiring at once, searching under a source view, which by default
 * is the window's decor view. The four clickable views are also kept in this object's fields so
 * unbind can detach their listeners. unbind clears the activity's fields and works only once; a
 * second call throws IllegalStateException.
 */
package com.CalreVik.driver.ui.meter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.CalreVik.driver.R;
import com.CalreVik.driver.ui.widgets.CustomAutoCompleteTextView;
import com.CalreVik.driver.ui.widgets.CustomButton;

public class MeterActivity_ViewBinding implements Unbinder {
  private MeterActivity target;

  private View finishView;
  private View chatIconView;
  private View btnCallView;
  private View slideBarButtonView;

  public MeterActivity_ViewBinding(MeterActivity target) {
    // Lookups start from the decor view, so the activity's layout must already be set; a required
    // id that is missing makes the lookup throw.
    this(target, target.getWindow().getDecorView());
  }

  public MeterActivity_ViewBinding(final MeterActivity target, View source) {
    this.target = target;

    View view;
    // The quoted description appears in the error raised when the id is absent or the view is of
    // another type.
    target.destinationTV = Utils.findRequiredViewAsType(source, R.id.destination, "field 'destinationTV'", CustomAutoCompleteTextView.class);
    target.navigation = Utils.findRequiredViewAsType(source, R.id.navigation, "field 'navigation'", ImageButton.class);
    target.journeyInfo = Utils.findRequiredViewAsType(source, R.id.journey_info, "field 'journeyInfo'", ViewGroup.class);
    target.timeInfo = Utils.findRequiredViewAsType(source, R.id.time_info, "field 'timeInfo'", ViewGroup.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.distanceInfo = Utils.findRequiredViewAsType(source, R.id.distance_info, "field 'distanceInfo'", ViewGroup.class);
    target.distance = Utils.findRequiredViewAsType(source, R.id.distance, "field 'distance'", TextView.class);
    target.fareInfo = Utils.findRequiredViewAsType(source, R.id.fare_info, "field 'fareInfo'", ViewGroup.class);
    target.fare = Utils.findRequiredViewAsType(source, R.id.fare, "field 'fare'", TextView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", ProgressBar.class);
    // Found first and cast second, because the plain view is also needed as the click target and
    // as finishView for unbind.
    view = Utils.findRequiredView(source, R.id.finish, "field 'finish' and method 'onFinishClick'");
    target.finish = Utils.castView(view, R.id.finish, "field 'finish'", CustomButton.class);
      finishView = view;
      // The debouncing listener ignores repeat clicks until its reset is posted to the main
      // thread, so a quick double tap calls onFinishClick once.
      view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
          target.onFinishClick();
      }
    });
    // Bound the same way as finish, but no listener is attached, so navigation1 has no entry in
    // unbind's listener cleanup.
    view = Utils.findRequiredView(source, R.id.navigation1, "field 'navigation1'");
    target.navigation1 = Utils.castView(view, R.id.navigation1, "field 'navigation1'", RelativeLayout.class);
    target.navigationProgress = Utils.findRequiredViewAsType(source, R.id.navigation_progress, "field 'navigationProgress'",ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.chat_icon, "field 'chatIcon' and method 'onChatMessage'");
    target.chatIcon = Utils.castView(view, R.id.chat_icon,"field 'chatIcon'",ImageView.class);

      chatIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
            target.onChatMessage();
        }
    });

    view = Utils.findRequiredView(source, R.id.btn_call, "field 'btnCall' and method 'onCallClick'");
    target.btnCall = Utils.castView(view, R.id.btn_call,"field 'btnCall'",ImageView.class);
      btnCallView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
          target.onCallClick();
      }
    });

    // The slide bar button is never assigned to an activity field, so this binding's
    // slideBarButtonView is its only reference here.
    view = Utils.findRequiredView(source, R.id.slide_bar_button, "method 'onSlideButtonClick'");
      slideBarButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onSlideButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    MeterActivity target = this.target;
    // Guards against a second unbind, since target is nulled below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields so a repeat call reaches the guard, even if clearing
    // stops partway.
    this.target = null;

    target.destinationTV = null;
    target.navigation = null;
    target.journeyInfo = null;
    target.timeInfo = null;
    target.time = null;
    target.distanceInfo = null;
    target.distance = null;
    target.fareInfo = null;
    target.fare = null;
    target.loading = null;
    target.finish = null;
    target.navigation1 = null;
    target.navigationProgress = null;
    target.chatIcon = null;
    target.btnCall = null;

      // Detaching the listeners drops the views' references to the anonymous listeners, each of
      // which captures the activity as target.
      finishView.setOnClickListener(null);
      finishView = null;
      chatIconView.setOnClickListener(null);
      chatIconView = null;
      btnCallView.setOnClickListener(null);
      btnCallView = null;
      slideBarButtonView.setOnClickListener(null);
      slideBarButtonView = null;
  }
}
