/*
 * Binds the activity's view fields to views found by id and wires the resend image and text to the
 * activity's click handlers. The one-argument constructor searches the window's decor view, and
 * unbind reverses the work once.
 */
package com.CalreVik.driver.loginAccountKit;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.CalreVik.driver.R;
import com.mukesh.OtpView;
import com.singh.daman.proprogressviews.DottedArcProgress;

public class OtpConfirmActivity_ViewBinding implements Unbinder {
  private OtpConfirmActivity target;

  /**
   * The two views that received click listeners are kept so unbind can remove those listeners
   * again.
   */
  private View view2131296766;

  private View view2131297144;

  public OtpConfirmActivity_ViewBinding(OtpConfirmActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public OtpConfirmActivity_ViewBinding(final OtpConfirmActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws, naming the field, when the id is missing from the layout or the view has
    // another type.
    target.verificaionTV = Utils.findRequiredViewAsType(source, R.id.text_content, "field 'verificaionTV'", TextView.class);
    target.otpView = Utils.findRequiredViewAsType(source, R.id.pin_view, "field 'otpView'", OtpView.class);
    target.confirmBTN = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'confirmBTN'", Button.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'progressBar'", DottedArcProgress.class);
    target.timerTV = Utils.findRequiredViewAsType(source, R.id.pin_code_timer, "field 'timerTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_resend, "field 'resendIV' and method 'onCickResend'");
    target.resendIV = Utils.castView(view, R.id.img_resend, "field 'resendIV'", ImageView.class);
    view2131296766 = view;
    // DebouncingOnClickListener drops clicks that follow another too closely, so a quick double
    // tap starts one resend rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCickResend();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_resend, "field 'resndText' and method 'onClckResendText'");
    target.resndText = Utils.castView(view, R.id.text_resend, "field 'resndText'", TextView.class);
    view2131297144 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClckResendText();
      }
    });
  }

  @Override
  public void unbind() {
    OtpConfirmActivity target = this.target;
    // A second call throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.verificaionTV = null;
    target.otpView = null;
    target.confirmBTN = null;
    target.progressBar = null;
    target.timerTV = null;
    target.resendIV = null;
    target.resndText = null;

    view2131296766.setOnClickListener(null);
    view2131296766 = null;
    view2131297144.setOnClickListener(null);
    view2131297144 = null;
  }
}
