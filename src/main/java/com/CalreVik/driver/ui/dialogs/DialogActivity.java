/*
 * Generic dialog activity with a title, a message and up to two buttons. The nested Builder packs
 * its fields into extras and starts the activity for a result, using the caller's id as the
 * request code. onCreate reads those extras back, shows and wires only the buttons that received a
 * label, and each click ends with RESULT_POSITIVE or RESULT_NEGATIVE. When both buttons are
 * hidden, a touch closes the dialog as positive.
 */
package com.CalreVik.driver.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.CalreVik.driver.R;
import com.CalreVik.driver.base.BaseRoboActivity;

public class DialogActivity extends BaseRoboActivity {
	public static final String EXTRA_ID = "dialog_id";
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_NEGATIVE = "negative";
	public static final String EXTRA_POSITIVE = "positive";
	public static final String EXTRA_TITLE = "title";

	/**
	 * 0 is also the value of Activity.RESULT_CANCELED, so a back press that closes the dialog
	 * looks the same to the caller as the negative button; 1 equals RESULT_FIRST_USER.
	 */
	public static final int RESULT_NEGATIVE = 0;
	public static final int RESULT_POSITIVE = 1;

	private LinearLayout buttonsRow;
	private TextView message;
	private Button negative;
	private TextView title;
	private Button positive;

	private void onNegativeClicked() {
		setResultAndFinish(RESULT_NEGATIVE);
	}

	private void onPositiveClicked() {
		setResultAndFinish(RESULT_POSITIVE);
	}

	/**
	 * Both click handlers and the buttonless touch end here, and the result is set before finish()
	 * so it reaches the caller.
	 */
	private void setResultAndFinish(int result) {
		// finish the dialog with the given result
		setResult(result);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog);

		title = (TextView) findViewById(R.id.primary_message);
		message = (TextView) findViewById(R.id.secondary_message);
		buttonsRow = (LinearLayout) findViewById(R.id.buttons_row);
		negative = (Button) findViewById(R.id.negative);
		positive = (Button) findViewById(R.id.positive);

		// retrieve the extra data
		Intent intent = getIntent();
		String strPositive = intent.getStringExtra(EXTRA_POSITIVE);
		String strNegative = intent.getStringExtra(EXTRA_NEGATIVE);
		title.setText(intent.getStringExtra(EXTRA_TITLE));
		message.setText(intent.getStringExtra(EXTRA_MESSAGE));

		// A button is shown and wired only when its label was passed; otherwise it keeps the
		// visibility its layout gives it.
		if (strPositive != null) {
			positive.setText(strPositive);
			positive.setVisibility(LinearLayout.VISIBLE);
			positive.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onPositiveClicked();
				}
			});
		}

		if (strNegative != null) {
			negative.setText(strNegative);
			negative.setVisibility(LinearLayout.VISIBLE);
			negative.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onNegativeClicked();
				}
			});
		}

	}


	// Handling the buttonless alerts as a notification tap
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only when both buttons are GONE does a touch that reaches the activity close it as
		// positive. For example, a Builder given only a title and a message leaves both labels
		// null, so a single tap returns 1.
		if ((positive.getVisibility() == LinearLayout.GONE)
				&& (negative.getVisibility() == LinearLayout.GONE)) {
			// finish the dialog
			setResultAndFinish(RESULT_POSITIVE);
			return true;
		}
		return super.onTouchEvent(event);
	}

	public static class Builder {
		private String mMessage;
		private String mNegative;
		private String mPositive;
		private String mTitle;
		private Activity mActivity;

		public Builder(Activity activity) {
			mActivity = activity;
		}

		public Builder setMessage(String message) {
			// set the message
			mMessage = message;
			return this;
		}

		public Builder setNegativeButton(String negative) {
			// set the negative button
			mNegative = negative;
			return this;
		}

		public Builder setPositiveButton(String positive) {
			// set the positive button
			mPositive = positive;
			return this;
		}

		public Builder setTitle(String title) {
			// set the title
			mTitle = title;
			return this;
		}

		/**
		 * The id becomes the request code that the caller's onActivityResult receives along with 0
		 * or 1; a negative id starts the dialog without returning any result.
		 */
		public void show(int id) {
			Intent i = new Intent(mActivity, DialogActivity.class);
			// Fields that were never set are stored as null extras, which read back as null and
			// leave that button unwired.
			i.putExtra(EXTRA_TITLE, mTitle);
			i.putExtra(EXTRA_MESSAGE, mMessage);
			i.putExtra(EXTRA_POSITIVE, mPositive);
			i.putExtra(EXTRA_NEGATIVE, mNegative);
			mActivity.startActivityForResult(i, id);
		}
	}
}
