/*
 * Connects a ChatActivity to its layout. The constructor finds the chat list, suggestion list,
 * text input, send button and name label under a root view and writes them into the activity's
 * fields. It then attaches debounced click handlers that call sendChatList, backToPrevious or
 * phonelistener, and the send button gets both its field and its handler from one lookup. unbind
 * detaches every handler and clears the fields, and may run only once.
 */
package com.CalreVik.driver.ui.chat;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.CalreVik.driver.R;

public class ChatActivity_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind; a null here makes a second unbind throw.
   */
  private ChatActivity target;

  private View view7f0900c6;

  private View view7f0902ce;

  private View view7f0901f7;

  private View view7f0901fc;

  public ChatActivity_ViewBinding(ChatActivity target) {
    // Uses the window's decor view as root, so ids are searched across the activity's whole view
    // tree.
    this(target, target.getWindow().getDecorView());
  }

  public ChatActivity_ViewBinding(final ChatActivity target, View source) {
    this.target = target;

    View view;
    target.rvChatList = Utils.findRequiredViewAsType(source, R.id.chat_list_recycle_view, "field 'rvChatList'", RecyclerView.class);
    target.mInput = Utils.findRequiredViewAsType(source, R.id.text_content, "field 'mInput'", EditText.class);
    // One required lookup serves both the btnSend field and the send handler; castView then checks
    // that the same view is a Button.
    view = Utils.findRequiredView(source, R.id.btn_send, "field 'btnSend' and method 'sendChatList'");
    target.btnSend = Utils.castView(view, R.id.btn_send, "field 'btnSend'", Button.class);
    view7f0900c6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendChatList();
      }
    });
    target.txtName = Utils.findRequiredViewAsType(source, R.id.txt_name, "field 'txtName'", TextView.class);
    target.rvSuggested = Utils.findRequiredViewAsType(source, R.id.suggested_rv, "field 'rvSuggested'", RecyclerView.class);
    // Two separate views, previous_make_money and img_back, both lead to backToPrevious.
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
    ChatActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvChatList = null;
    target.mInput = null;
    target.btnSend = null;
    target.txtName = null;
    target.rvSuggested = null;

    // Each listener captures target, so clearing it lets the view drop its reference to the
    // activity.
    view7f0900c6.setOnClickListener(null);
    view7f0900c6 = null;
    view7f0902ce.setOnClickListener(null);
    view7f0902ce = null;
    view7f0901f7.setOnClickListener(null);
    view7f0901f7 = null;
    view7f0901fc.setOnClickListener(null);
    view7f0901fc = null;
  }
}
