/*
 * Connects FooterFragment to its layout. The constructor looks up each bound view by id, stores it
 * in the fragment's fields and routes the five clickable views to the fragment's click methods;
 * unbind undoes all of it. Each clickable view is also kept in a field here so unbind can remove
 * its listener. The message and trips layouts serve both as fields and as click targets, so each
 * is found once, cast to BubbledFooterButtons and then given its listener.
 */
package com.CalreVik.driver.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.CalreVik.driver.R;
import com.CalreVik.driver.ui.widgets.BubbledFooterButtons;

public class FooterFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, which is how a second unbind call is detected.
   */
  private FooterFragment target;

  private View view2131296991;

  private View view2131296884;

  private View view2131297197;

  private View view2131296735;

  private View view2131296405;

  public FooterFragment_ViewBinding(final FooterFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an exception naming the field or method description if the
    // layout lacks that id.
    target.averageRatingTv = Utils.findRequiredViewAsType(source, R.id.average_rating_tv, "field 'averageRatingTv'", TextView.class);
    target.homeIconIV = Utils.findRequiredViewAsType(source, R.id.home_ic, "field 'homeIconIV'", ImageView.class);
    target.balanceIV = Utils.findRequiredViewAsType(source, R.id.pay_ic, "field 'balanceIV'", ImageView.class);
    target.homeTextTV = Utils.findRequiredViewAsType(source, R.id.home_text, "field 'homeTextTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.message_button_layout, "field 'messageButtonLayout' and method 'onMessageButtonClick'");
    // Checks that the found view really is a BubbledFooterButtons before it is assigned.
    target.messageButtonLayout = Utils.castView(view, R.id.message_button_layout, "field 'messageButtonLayout'", BubbledFooterButtons.class);
    view2131296884 = view;
    // The debouncing listener drops rapid repeated taps, so one burst of taps triggers the
    // navigation only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMessageButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.trips_button_layout, "field 'tripsButtonLayout' and method 'onTripsButtonClick'");
    target.tripsButtonLayout = Utils.castView(view, R.id.trips_button_layout, "field 'tripsButtonLayout'", BubbledFooterButtons.class);
    view2131297197 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTripsButtonClick();
      }
    });
    target.textTV = Utils.findRequiredViewAsType(source, R.id.text_tv, "field 'textTV'", TextView.class);
    target.balanceTV = Utils.findRequiredViewAsType(source, R.id.pay_text, "field 'balanceTV'", TextView.class);
    target.homeView = Utils.findRequiredView(source, R.id.home_view, "field 'homeView'");
    target.payView = Utils.findRequiredView(source, R.id.balance_view, "field 'payView'");
    // The home, rating and balance buttons are click targets only; the fragment keeps no field for
    // them.
    view = Utils.findRequiredView(source, R.id.home_button, "method 'onHomeClick'");
    view2131296735 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHomeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rating_button, "method 'onRatingButtonClick'");
    view2131296991 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRatingButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.balance_button, "method 'onBalanceButtonClick'");
    view2131296405 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBalanceButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    FooterFragment target = this.target;
    // Calling unbind twice throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's fields stops it from holding views after the layout is gone.
    target.averageRatingTv = null;
    target.homeIconIV = null;
    target.balanceIV = null;
    target.homeTextTV = null;
    target.messageButtonLayout = null;
    target.tripsButtonLayout = null;
    target.textTV = null;
    target.balanceTV = null;
    target.homeView = null;
    target.payView = null;

    // Removing each listener drops the click listener's reference to the fragment, so the views no
    // longer point back at it.
    view2131296884.setOnClickListener(null);
    view2131296884 = null;
    view2131297197.setOnClickListener(null);
    view2131297197 = null;
    view2131296735.setOnClickListener(null);
    view2131296735 = null;
    view2131296991.setOnClickListener(null);
    view2131296991 = null;
    view2131296405.setOnClickListener(null);
    view2131296405 = null;
  }
}
