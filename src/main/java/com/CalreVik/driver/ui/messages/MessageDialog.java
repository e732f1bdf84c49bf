/*
 * Dialog fragment that shows one message, either as text or as a web page. The message comes from
 * the constructor or, after the fragment is recreated, from the "messageModel" argument, which
 * onCreate restores. The call order is onCreate, then onCreateView inflating the layout, then
 * onViewCreated binding views with ButterKnife and filling them, then onResume widening the
 * window. For in-app messages, the WebView passes its touches to a GestureDetector, and a double
 * tap switches between two scales. The fragment is itself the gesture listener, but every one of
 * those callbacks does nothing or returns false.
 */
package com.CalreVik.driver.ui.messages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.CalreVik.driver.R;
import com.CalreVik.driver.entity.MessageModel;
import com.CalreVik.driver.ui.widgets.CustomTextView;

public class MessageDialog extends DialogFragment implements
		GestureDetector.OnGestureListener {
	/**
	 * Tells which of the two double-tap scales is active.
	 */
	private boolean isZoom = false;
	private GestureDetector gestureDetector;
	private View view;
	/**
	 * Set by the constructor, or from getActivity in onCreate; getScale needs it for the window
	 * service.
	 */
	private Context context;
	private MessageModel messageModel;

	@BindView(R.id.ll_close_inapp_message)
	LinearLayout ll_close_inapp_message;

	@BindView(R.id.iv_close_inapp_message)
	ImageView iv_close_inapp_message;

	@BindView(R.id.tv_title_inapp_message)
	CustomTextView tv_title_inapp_message;

	@BindView(R.id.wv_konten_inapp_message)
	WebView wv_konten_inapp_message;

	/**
	 * Used when the framework recreates the fragment. onCreate then takes the message back from
	 * the arguments and the context from the activity.
	 */
	public MessageDialog() {
	}

	/**
	 * Returns the screen width as a truncated percentage of the given width. Double division
	 * avoids integer truncation, so 1080 / 720 gives 1.5 and then 150.
	 */
	private int getScale(int webViewWidth) {
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int width = display.getWidth();
		Double val = new Double(width) / new Double(webViewWidth);
		val = val * 100d;
		return val.intValue();
	}

	@OnClick(R.id.ll_close_inapp_message)
	public void dismissMessageDialog() {
		dismiss();
	}

	/**
	 * The model is also stored in the arguments because fields are lost when the framework
	 * recreates the fragment through the empty constructor.
	 */
	@SuppressLint("ValidFragment")
	public MessageDialog(Context context, MessageModel messageModel) {
		this.context = context;
		this.messageModel = messageModel;
		Bundle args = new Bundle();
		args.putSerializable("messageModel", messageModel);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null model means the fragment was recreated, so both fields are refilled.
		if (messageModel == null) {
			messageModel = (MessageModel) getArguments().getSerializable("messageModel");
			context = getActivity();
		}

		// Theme 0 keeps the default dialog theme while removing the title bar.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		view = inflater.inflate(R.layout.popup_inapp_message, container, false);

		return view;
	}

	@Override
	public void onResume() {
		// Get existing layout params for the window
		ViewGroup.LayoutParams params = getDialog().getWindow()
				.getAttributes();
		// Assign window properties to fill the parent
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// The cast holds because a window's getAttributes returns WindowManager.LayoutParams.
		getDialog().getWindow().setAttributes(
				(android.view.WindowManager.LayoutParams) params);
		// Call super onResume after sizing
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The bound fields stay null until this runs, so it must come before any view access
		// below.
		ButterKnife.bind(this, view);

		if (!messageModel.getInappMessage()) {
			tv_title_inapp_message.setVisibility(View.VISIBLE);
			wv_konten_inapp_message.setVisibility(View.GONE);

			String messageTitle = "";

			// Uses the first non-empty text among long, short and name; a long text of "" and a
			// short text of "Hi" shows "Hi".
			if (!messageModel.getMessageLong().equals("")) {
				messageTitle = messageModel.getMessageLong();
			} else if (!messageModel.getMessageShort().equals("")) {
				messageTitle = messageModel.getMessageShort();
			} else {
				messageTitle = messageModel.getMessageName();
			}

			tv_title_inapp_message.setText(messageTitle);
		} else {
			tv_title_inapp_message.setVisibility(View.GONE);
			wv_konten_inapp_message.setVisibility(View.VISIBLE);

			// Passing this makes the fragment the detector's gesture listener.
			gestureDetector = new GestureDetector(this);
			gestureDetector
					.setOnDoubleTapListener(new OnDoubleTapListener() {

						@Override
						public boolean onSingleTapConfirmed(MotionEvent e) {
							return false;
						}

						@Override
						public boolean onDoubleTap(MotionEvent e) {
							if (!isZoom) {
								isZoom = true;
								// setInitialScale takes a percentage; the first double tap uses
								// half the layout width value and the next one restores the full
								// value.
								wv_konten_inapp_message
										.setInitialScale(wv_konten_inapp_message
												.getLayoutParams().width / 2);
							} else {
								isZoom = false;
								wv_konten_inapp_message
										.setInitialScale(wv_konten_inapp_message
												.getLayoutParams().width);
							}
							// Returning false leaves the event to other handlers.
							return false;
						}

						@Override
						public boolean onDoubleTapEvent(MotionEvent e) {
							return false;
						}
					});

			wv_konten_inapp_message.getSettings().setJavaScriptEnabled(true);
			wv_konten_inapp_message.getSettings().setBuiltInZoomControls(true);
			wv_konten_inapp_message.getSettings().setDisplayZoomControls(false);
			wv_konten_inapp_message.getSettings().setSupportZoom(true);
			wv_konten_inapp_message.getSettings().setPluginState(
					WebSettings.PluginState.ON);
			wv_konten_inapp_message.getSettings().setTextSize(
					WebSettings.TextSize.LARGER);
			wv_konten_inapp_message.setWebChromeClient(new WebChromeClient());
			wv_konten_inapp_message.setWebViewClient(new WebViewClient());
			wv_konten_inapp_message.setPadding(0, 0, 0, 0);
			// Uses the getScale percentage as the starting zoom.
			wv_konten_inapp_message.setInitialScale(getScale(wv_konten_inapp_message.getLayoutParams().width));
			wv_konten_inapp_message.loadUrl(messageModel.getMessageUrl());

			wv_konten_inapp_message.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						// When the detector returns false, the WebView still handles the touch
						// itself, including scrolling and its own zoom.
						return gestureDetector.onTouchEvent(event);
					}
				});
		}
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {

	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}
}
