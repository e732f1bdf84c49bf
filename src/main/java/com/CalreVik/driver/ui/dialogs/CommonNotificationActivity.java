/*
 * Shows a one-button notice whose title, message and button label come from intent extras, and
 * dismisses the system notification tagged "CANCEL_ORDER" with id 8 three seconds after opening. A
 * click either returns RESULT_OK to the caller or, when redirect_to_homescreen is set, opens the
 * starting activity. If the shown text is the order-canceled message, the click first puts the
 * driver back online as "Free". When cancel_source is true, neither back presses nor outside
 * touches close the notice, so the button is the only exit.
 */
package com.CalreVik.driver.ui.dialogs;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.CalreVik.driver.AppUtils;
import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.Intents;
import com.CalreVik.driver.R;
import com.CalreVik.driver.api.MenuListeners;
import com.CalreVik.driver.base.BaseRoboActivity;
import com.CalreVik.driver.ui.widgets.CustomTextView;

public class CommonNotificationActivity extends BaseRoboActivity implements
		OnClickListener {
	private static final int REQUEST_Cancel = 0;
	private Button notify_OK_English;
	private CustomTextView msg_text;
	private ImageView error_image;
	private boolean redirectToHomescreen;
	private NotificationManager notificationManager;
	private boolean isCancelSource = false;
	private boolean redirectToPlaystore = false;
	String TAG = CommonNotificationActivity.class.getSimpleName();

	@Override
	public void onBackPressed() {
		// While the notice comes from a cancel, back presses are swallowed.
		if (!isCancelSource)
			super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		// Without the home-screen redirect, a click sets RESULT_OK and closes the activity.
		if (!redirectToHomescreen) {
			setResult(Activity.RESULT_OK);
			Log.d(TAG, "clicked 1");
			finish();
		} else {
			Log.d(TAG, "clicked 2");
			// Compares the shown text, ignoring case, with the localized order-canceled string, so
			// text replaced through setMessage is what gets tested.
			if(msg_text.getText().toString().equalsIgnoreCase(getString(R.string.order_canceled))) {
				AppUtils.gotoOnline(CommonNotificationActivity.this);
				MenuListeners.saveAvailability(this, "Free");
			}
			Intents.openStartingActivity(this);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this has to come
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_notification);
		final IncarApp app = (IncarApp) getApplication();

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Sleeps three seconds off the UI thread before cancelling the notification; an interrupt
		// only prints the trace and cancels at once.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(3000);

				} catch (InterruptedException e) {
					e.printStackTrace();

				}
				notificationManager.cancel("CANCEL_ORDER", 8);

			}
		});
		thread.start();
		msg_text = (CustomTextView) findViewById(R.id.notify_msg);
		notify_OK_English = (Button) findViewById(R.id.ok_english);
		error_image = (ImageView) findViewById(R.id.error_image);

		// The launching intent must carry extras, because getExtras() is dereferenced without a
		// check.
		String title = getIntent().getExtras().getString("title");
		String message = getIntent().getExtras().getString("message");
		String button = getIntent().getExtras().getString("button_text");
		// Without button_text, the button keeps the label from its layout.
		if (button != null)
			notify_OK_English.setText(button);

		isCancelSource = getIntent().getExtras().getBoolean("cancel_source");
		
		if(isCancelSource){
			// setFinishOnTouchOutside exists only from API 11, so older devices skip it.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				setFinishOnTouchOutside(false);
		}

		notify_OK_English.setVisibility(View.VISIBLE);
		notify_OK_English.setOnClickListener(this);
		error_image.setVisibility(View.GONE);
		
		String strRedirect = getIntent().getStringExtra("redirect");
		
		if (strRedirect != null && strRedirect.equals("google_play_store")) {
			 redirectToPlaystore = true;
		}
		// A missing extra reads as false, and then a click only returns RESULT_OK.
		redirectToHomescreen = getIntent().getBooleanExtra("redirect_to_homescreen", false);
		setTitle(title);
		msg_text.setText(message);


	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void setMessage(String text) {
		msg_text.setText(text);
	}

}
