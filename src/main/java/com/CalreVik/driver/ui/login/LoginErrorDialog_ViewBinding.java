/*
 * Binds a LoginErrorDialog's title text and close button from a root view and routes close-button
 * clicks to dismissErrorDialog; unbind undoes this once and throws if called again.
 */
package com.CalreVik.driver.ui.login;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.CalreVik.driver.R;
import com.CalreVik.driver.ui.widgets.CustomTextView;

public class LoginErrorDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a second unbind sees null and throws.
   */
  private LoginErrorDialog target;

  private View closeButtonView;

  public LoginErrorDialog_ViewBinding(final LoginErrorDialog target, View source) {
    this.target = target;

    View view;
    target.tv_title_error_msg = Utils.findRequiredViewAsType(source, R.id.tv_title_error_msg, "field 'tv_title_error_msg'", CustomTextView.class);
    // The close button is both a field and a click target, so it is found once and then cast to
    // Button for the field; the description names both uses for the error message.
    view = Utils.findRequiredView(source, R.id.btn_close_error_msg, "field 'btn_close_error_msg' and method 'dismissErrorDialog'");
    target.btn_close_error_msg = Utils.castView(view, R.id.btn_close_error_msg, "field 'btn_close_error_msg'", Button.class);
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.dismissErrorDialog();
      }
    });
  }

  @Override
  public void unbind() {
    LoginErrorDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title_error_msg = null;
    target.btn_close_error_msg = null;

    // Removing the listener releases its captured reference to the dialog.
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
