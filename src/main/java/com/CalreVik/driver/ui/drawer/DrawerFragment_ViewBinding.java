/*
 * Connects DrawerFragment to its layout: it looks up the menu ListView and wires the close button
 * and the logout row to the fragment's handlers. The listeners are debouncing ones, so a click
 * that arrives right after another is dropped. unbind nulls the list field and detaches both
 * listeners, and a second unbind throws.
 */
package com.CalreVik.driver.ui.drawer;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.CalreVik.driver.R;

public class DrawerFragment_ViewBinding implements Unbinder {
  private DrawerFragment target;

  private View view2131296511;

  private View view2131296897;

  public DrawerFragment_ViewBinding(final DrawerFragment target, View source) {
    this.target = target;

    View view;
    target.navItemList = Utils.findRequiredViewAsType(source, R.id.nav_item_list, "field 'navItemList'", ListView.class);
    view = Utils.findRequiredView(source, R.id.close_drawer_button, "method 'onCloseDriverClick'");
    view2131296511 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseDriverClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_logout_layout, "method 'onLogoutClick'");
    view2131296897 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogoutClick();
      }
    });
  }

  @Override
  public void unbind() {
    DrawerFragment target = this.target;
    // Clearing target first makes a repeated unbind detectable.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navItemList = null;

    view2131296511.setOnClickListener(null);
    view2131296511 = null;
    view2131296897.setOnClickListener(null);
    view2131296897 = null;
  }
}
