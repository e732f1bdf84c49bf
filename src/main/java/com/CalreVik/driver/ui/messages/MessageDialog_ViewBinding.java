/*
 * Connects MessageDialog's four view fields to views found under a root view, and sends clicks on
 * the close layout to dismissMessageDialog. The constructor looks up each view by id and fails if
 * a view is missing or of the wrong type. unbind clears the fields and the click listener, and it
 * may run only once.
 */
package com.CalreVik.driver.ui.messages;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.CalreVik.driver.R;
import com.CalreVik.driver.ui.widgets.CustomTextView;

public class MessageDialog_ViewBinding implements Unbinder {
	private MessageDialog target;

	/**
	 * Keeps the close layout so unbind can remove its listener.
	 */
	private View view2131296854;

	@UiThread
	public MessageDialog_ViewBinding(final MessageDialog target, View source) {
		this.target = target;

		View view;
		view = Utils.findRequiredView(source, R.id.ll_close_inapp_message, "field 'll_close_inapp_message' and method 'dismissMessageDialog'");
		target.ll_close_inapp_message = Utils.castView(view, R.id.ll_close_inapp_message, "field 'll_close_inapp_message'", LinearLayout.class);
		view2131296854 = view;
		// The debouncing listener drops a click that arrives before the previous one has been
		// handled.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.dismissMessageDialog();
			}
		});
		target.iv_close_inapp_message = Utils.findRequiredViewAsType(source, R.id.iv_close_inapp_message, "field 'iv_close_inapp_message'", ImageView.class);
		
		target.tv_title_inapp_message = Utils.findRequiredViewAsType(source, R.id.tv_title_inapp_message, "field 'tv_title_inapp_message'", CustomTextView.class);
		target.wv_konten_inapp_message = Utils.findRequiredViewAsType(source, R.id.wv_konten_inapp_message, "field 'wv_konten_inapp_message'", WebView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		MessageDialog target = this.target;
		// A second unbind throws because target was set to null by the first one.
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.ll_close_inapp_message = null;
		target.iv_close_inapp_message = null;
		target.tv_title_inapp_message = null;
		target.wv_konten_inapp_message = null;

		view2131296854.setOnClickListener(null);
		view2131296854 = null;
	}
}
