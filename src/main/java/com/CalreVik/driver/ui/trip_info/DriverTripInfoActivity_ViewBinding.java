/*
 * Connects a DriverTripInfoActivity to the views of its trip summary screen, and later undoes that
 * connection. The constructor looks up each required view by id under a root view, casts it to the
 * declared type and stores it in the activity's fields. It also attaches debounced click listeners
 * that send taps on the credit area to onCreditClick and taps on the finish control to
 * onFinishClick. The two clicked views are kept here so unbind can remove their listeners after
 * nulling every activity field. unbind may run only once per instance.
 */
package com.CalreVik.driver.ui.trip_info;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.CalreVik.driver.R;
import com.CalreVik.driver.ui.widgets.CustomTextView;

public class DriverTripInfoActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields get filled. unbind sets this to null, and that is how a repeated unbind
   * is detected.
   */
  private DriverTripInfoActivity target;

  /**
   * Kept only so unbind can detach the credit click listener. It is the same view that is stored
   * in target.credit.
   */
  private View creditView;

  /**
   * The finish control has no field on the activity, so this reference is the only way unbind can
   * reach it to clear its listener.
   */
  private View finishView;

  public DriverTripInfoActivity_ViewBinding(DriverTripInfoActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set. Otherwise the required lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  public DriverTripInfoActivity_ViewBinding(final DriverTripInfoActivity target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the credit field and its click handler. The description string names
    // both, and it appears in the exception raised when the id is missing under source.
    view = Utils.findRequiredView(source, R.id.collect_page_second_part_second, "field 'credit' and method 'onCreditClick'");
    target.credit = Utils.castView(view, R.id.collect_page_second_part_second, "field 'credit'", ViewGroup.class);
    creditView = view;
    // DebouncingOnClickListener lets one click through and then ignores further debounced clicks
    // until a posted task re-enables them. A quick double tap therefore calls onCreditClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreditClick();
      }
    });
    // Every lookup here is required. A missing id, or a view of a different type, raises an
    // exception naming the field, so layout changes must keep these ids and view types.
    target.valueTv = Utils.findRequiredViewAsType(source, R.id.value_tv, "field 'valueTv'", TextView.class);
    target.waitingFareTV = Utils.findRequiredViewAsType(source, R.id.watitng_fare_value, "field 'waitingFareTV'", TextView.class);
    target.currencyTv = Utils.findRequiredViewAsType(source, R.id.currency_text, "field 'currencyTv'", TextView.class);
    target.creditValue = Utils.findRequiredViewAsType(source, R.id.collect_yourcredit_value_second, "field 'creditValue'", TextView.class);
    target.creditButton = Utils.findRequiredViewAsType(source, R.id.yourcredit_second, "field 'creditButton'", ImageView.class);
    target.actualFareValue = Utils.findRequiredViewAsType(source, R.id.collect_actual_fare_value, "field 'actualFareValue'", TextView.class);
    target.extrasValue = Utils.findRequiredViewAsType(source, R.id.collect_extras_value, "field 'extrasValue'", TextView.class);
    target.discountValue = Utils.findRequiredViewAsType(source, R.id.collect_discount_value, "field 'discountValue'", TextView.class);
    target.walletValue = Utils.findRequiredViewAsType(source, R.id.collect_wallet_value, "field 'walletValue'", TextView.class);
    target.cardValue = Utils.findRequiredViewAsType(source, R.id.collect_yourcard_value, "field 'cardValue'", TextView.class);
    target.textRating = Utils.findRequiredViewAsType(source, R.id.collect_third, "field 'textRating'", TextView.class);
    target.owayPayLayout = Utils.findRequiredViewAsType(source, R.id.owaypay_layout, "field 'owayPayLayout'", RelativeLayout.class);
    target.owaypayTV = Utils.findRequiredViewAsType(source, R.id.collect_wallet_title, "field 'owaypayTV'", TextView.class);
    target.extrasInfo = Utils.findRequiredViewAsType(source, R.id.collect_page_second_part_first, "field 'extrasInfo'", ViewGroup.class);
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar, "field 'ratingBar'", RatingBar.class);
    target.secondDivider = Utils.findRequiredView(source, R.id.second_divider, "field 'secondDivider'");
    target.surgePriceForm = Utils.findRequiredViewAsType(source, R.id.collect_surgeprice_form, "field 'surgePriceForm'", RelativeLayout.class);
    target.surgePriceValue = Utils.findRequiredViewAsType(source, R.id.collect_surgeprice_value, "field 'surgePriceValue'", CustomTextView.class);
    target.airportTaxForm = Utils.findRequiredViewAsType(source, R.id.collect_airporttax_form, "field 'airportTaxForm'", RelativeLayout.class);
    target.airportTaxValue = Utils.findRequiredViewAsType(source, R.id.collect_airporttax_value, "field 'airportTaxValue'", CustomTextView.class);
    target.layoutRating = Utils.findRequiredViewAsType(source, R.id.layout_rating, "field 'layoutRating'", RelativeLayout.class);
    target.layWaitingFare = Utils.findRequiredViewAsType(source, R.id.lay_waiting_fare, "field 'layWaitingFare'", RelativeLayout.class);
    // Only the click handler uses this view, so the description names the method rather than a
    // field.
    view = Utils.findRequiredView(source, R.id.hours, "method 'onFinishClick'");
    finishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFinishClick();
      }
    });
  }

  @Override
  public void unbind() {
    DriverTripInfoActivity target = this.target;
    // The field is copied to a local and then nulled, which makes unbind one-shot: a second call
    // finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's view fields drops its references into the view tree.
    target.credit = null;
    target.valueTv = null;
    target.waitingFareTV = null;
    target.currencyTv = null;
    target.creditValue = null;
    target.creditButton = null;
    target.actualFareValue = null;
    target.extrasValue = null;
    target.discountValue = null;
    target.walletValue = null;
    target.cardValue = null;
    target.textRating = null;
    target.owayPayLayout = null;
    target.owaypayTV = null;
    target.extrasInfo = null;
    target.ratingBar = null;
    target.secondDivider = null;
    target.surgePriceForm = null;
    target.surgePriceValue = null;
    target.airportTaxForm = null;
    target.airportTaxValue = null;
    target.layoutRating = null;
    target.layWaitingFare = null;

    // Listeners are detached last. creditView and finishView are non-null here because the
    // constructor sets both before it returns.
    creditView.setOnClickListener(null);
    creditView = null;
    finishView.setOnClickListener(null);
    finishView = null;
  }
}
