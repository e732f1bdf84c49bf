/*
 * Binds OrdersHistoryActivity's views and resources in the ButterKnife style: the constructor
 * looks up five required views under a source view and reads two dimensions and a string, and
 * unbind clears the view fields.
 */
package com.CalreVik.driver.ui.history;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.CalreVik.driver.R;

public class OrdersHistoryActivity_ViewBinding implements Unbinder {
  private OrdersHistoryActivity target;

  public OrdersHistoryActivity_ViewBinding(OrdersHistoryActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  public OrdersHistoryActivity_ViewBinding(OrdersHistoryActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing or the view has another type, so binding
    // fails at once instead of leaving a null field.
    target.txt_earned_title = Utils.findRequiredViewAsType(source, R.id.txt_earned_title, "field 'txt_earned_title'", TextView.class);
    target.total_earned = Utils.findRequiredViewAsType(source, R.id.total_earned, "field 'total_earned'", TextView.class);
    target.total_jobs = Utils.findRequiredViewAsType(source, R.id.total_jobs, "field 'total_jobs'", TextView.class);
    target.ratings = Utils.findRequiredViewAsType(source, R.id.ratings, "field 'ratings'", TextView.class);
    target.rlContainer = Utils.findRequiredViewAsType(source, R.id.rl_container, "field 'rlContainer'", RelativeLayout.class);

    Context context = source.getContext();
    Resources res = context.getResources();
    target.singleLineHeight = res.getDimensionPixelSize(R.dimen.container_history_single_line);
    target.multipleLineHeight = res.getDimensionPixelSize(R.dimen.container_history_multiple_line);
    target.earnedTitle = res.getString(R.string.history_earned_title);
  }

  @Override
  public void unbind() {
    OrdersHistoryActivity target = this.target;
    // A second unbind throws; only the view references are nulled, and the resource fields keep
    // their values.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txt_earned_title = null;
    target.total_earned = null;
    target.total_jobs = null;
    target.ratings = null;
    target.rlContainer = null;
  }
}
