package com.CalreVik.driver.ui.homescreen;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.CalreVik.driver.R;

/**
 * Wires the call-center entry to HomescreenActivity.onClickCallcenter. The activity looks its
 * other views up itself in onCreate, so this click is its only binding; the view is required, so a
 * layout without lay_call_center fails at bind time.
 */
public class HomescreenActivity_ViewBinding implements Unbinder {
  private HomescreenActivity target;

  private View view7f090131;

  @UiThread
  public HomescreenActivity_ViewBinding(HomescreenActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomescreenActivity_ViewBinding(final HomescreenActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.lay_call_center, "method 'onClickCallcenter'");
    view7f090131 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCallcenter();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;


    view7f090131.setOnClickListener(null);
    view7f090131 = null;
  }
}
