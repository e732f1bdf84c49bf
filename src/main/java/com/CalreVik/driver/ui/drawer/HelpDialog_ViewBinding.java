/*
 * Connects the help popup's three rows, call, email and close, to HelpDialog's handlers through
 * debouncing listeners that drop a click arriving right after another. There are no bound fields,
 * so unbind only detaches and forgets the three views' listeners. Calling unbind a second time
 * throws IllegalStateException.
 */
package com.CalreVik.driver.ui.drawer;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.CalreVik.driver.R;

public class HelpDialog_ViewBinding implements Unbinder {
  private HelpDialog target;

  private View view2131296852;

  private View view2131296856;

  private View view2131296853;

  public HelpDialog_ViewBinding(final HelpDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ll_call_help, "method 'actionCallHelp'");
    view2131296852 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.actionCallHelp();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_email_help, "method 'actionEmailHelp'");
    view2131296856 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.actionEmailHelp();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_close_help, "method 'dismissMessageDialog'");
    view2131296853 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dismissMessageDialog();
      }
    });
  }

  @Override
  public void unbind() {
    HelpDialog target = this.target;
    // target is nulled before the listeners are cleared, so a repeated unbind throws here instead
    // of hitting the nulled view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;



    view2131296852.setOnClickListener(null);
    view2131296852 = null;
    view2131296856.setOnClickListener(null);
    view2131296856 = null;
    view2131296853.setOnClickListener(null);
    view2131296853 = null;
  }
}
