/*
 * Connects a ChatActivityOld to its layout. The constructor finds the message list, input and name
 * label under a root view and stores them in the activity. It then attaches debounced click
 * handlers: two lead to backToPrevious and one to phonelistener. unbind later detaches those
 * handlers and clears the fields, and it may run only once after construction.
 */
package com.CalreVik.driver.ui.chat;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.CalreVik.driver.R;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;

public class ChatActivityOld_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind, which uses null here to detect a second call.
   */
  private ChatActivityOld target;

  /**
   * Kept only so unbind can remove this view's listener.
   */
  private View view7f0902ce;

  private View view7f0901f7;

  private View view7f0901fc;

  public ChatActivityOld_ViewBinding(ChatActivityOld target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChatActivityOld_ViewBinding(final ChatActivityOld target, View source) {
    this.target = target;

    View view;
    // A required lookup throws if the id is absent under source or the view has another class; the
    // quoted text names the field in that error.
    target.mList = Utils.findRequiredViewAsType(source, R.id.mList, "field 'mList'", MessagesList.class);
    target.mInput = Utils.findRequiredViewAsType(source, R.id.mInput, "field 'mInput'", MessageInput.class);
    target.txtName = Utils.findRequiredViewAsType(source, R.id.txt_name, "field 'txtName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.previous_make_money, "method 'backToPrevious'");
    view7f0902ce = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backToPrevious();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_back, "method 'backToPrevious'");
    view7f0901f7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backToPrevious();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_phone, "method 'phonelistener'");
    view7f0901fc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.phonelistener();
      }
    });
  }

  @Override
  public void unbind() {
    ChatActivityOld target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mList = null;
    target.mInput = null;
    target.txtName = null;

    // The anonymous listeners capture target, so removing them stops the views from referencing
    // the activity.
    view7f0902ce.setOnClickListener(null);
    view7f0902ce = null;
    view7f0901f7.setOnClickListener(null);
    view7f0901f7 = null;
    view7f0901fc.setOnClickListener(null);
    view7f0901fc = null;
  }
}
