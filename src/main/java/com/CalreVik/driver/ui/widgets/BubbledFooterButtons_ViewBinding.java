/*
 * Fills and clears the child-view fields of a BubbledFooterButtons. The constructor finds each
 * required view by id under source and stores it, throwing if a view is missing or has another
 * type. unbind nulls the fields and may run only once per instance.
 */
package com.CalreVik.driver.ui.widgets;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.CalreVik.driver.R;

public class BubbledFooterButtons_ViewBinding implements Unbinder {
  private BubbledFooterButtons target;

  public BubbledFooterButtons_ViewBinding(BubbledFooterButtons target) {
    // The button itself is the search root. This is how binding again on attach finds its own
    // children.
    this(target, target);
  }

  public BubbledFooterButtons_ViewBinding(BubbledFooterButtons target, View source) {
    this.target = target;

    target.bubbleRl = Utils.findRequiredViewAsType(source, R.id.bubble_layout, "field 'bubbleRl'", RelativeLayout.class);
    target.valueTV = Utils.findRequiredViewAsType(source, R.id.bubble_value_tv, "field 'valueTV'", TextView.class);
    target.textTV = Utils.findRequiredViewAsType(source, R.id.text_tv, "field 'textTV'", TextView.class);
    target.buttonIconIV = Utils.findRequiredViewAsType(source, R.id.button_icon, "field 'buttonIconIV'", ImageView.class);
    target.bubbleView = Utils.findRequiredView(source, R.id.bubble_view, "field 'bubbleView'");
  }

  @Override
  public void unbind() {
    BubbledFooterButtons target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bubbleRl = null;
    target.valueTV = null;
    target.textTV = null;
    target.buttonIconIV = null;
    target.bubbleView = null;
  }
}
