/*
 * Driver-facing variant of the two-button dialog that uses the activity_driver_dialog layout and
 * its own button IDs. A Builder packs the title, the message and up to two button labels into
 * extras, then starts the activity for a result keyed by the caller's id. onCreate fills the views
 * from those extras and wires only the labelled buttons, and each click finishes with
 * RESULT_POSITIVE (1) or RESULT_NEGATIVE (0). Below Android O the screen is locked to portrait.
 * With no labelled buttons, a touch on the activity closes it as positive.
 */
package com.CalreVik.driver.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.R;
import com.CalreVik.driver.base.BaseRoboActivity;

// Class for the Dialog
public class DriverDialogActivity extends BaseRoboActivity {
    public static final String EXTRA_ID = "dialog_id";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_NEGATIVE = "negative";
    public static final String EXTRA_POSITIVE = "positive";
    public static final String EXTRA_TITLE = "title";

    /**
     * 0 is also Activity.RESULT_CANCELED, so the caller cannot tell a back press from the negative
     * button.
     */
    public static final int RESULT_NEGATIVE = 0;
    public static final int RESULT_POSITIVE = 1;

    private LinearLayout buttonsRow;
    private TextView message;
    private Button negativeEnglish;
    private TextView title;
    private Button positiveEnglish;
    private IncarApp incarApp;

    private void onNegativeClicked() {
        setResultAndFinish(RESULT_NEGATIVE);
    }

    private void onPositiveClicked() {
        setResultAndFinish(RESULT_POSITIVE);
    }

    /**
     * The result is set before finish() so the caller's onActivityResult receives it.
     */
    private void setResultAndFinish(int result) {
        // finish the dialog with the given result
        setResult(result);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Features cannot be requested once content exists, so this runs before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Portrait is requested only before API 26 (O); on O and later the orientation is left
        // unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_driver_dialog);
        incarApp = (IncarApp) getApplication();

        title = (TextView) findViewById(R.id.primary_message);
        message = (TextView) findViewById(R.id.secondary_message);
        negativeEnglish = (Button) findViewById(R.id.negative_english);
        positiveEnglish = (Button) findViewById(R.id.positive_english);

        // retrieve the extra data
        Intent intent = getIntent();
        String strPositive = intent.getStringExtra(EXTRA_POSITIVE);
        String strNegative = intent.getStringExtra(EXTRA_NEGATIVE);

        // A missing title or message extra gives setText a null, which the view shows as empty
        // text.
        title.setText(intent.getStringExtra(EXTRA_TITLE));
        message.setText(intent.getStringExtra(EXTRA_MESSAGE));

        // A label makes its button visible and attaches the click handler; a null label skips both
        // steps, so that button never answers clicks.
        if (strPositive != null) {
            positiveEnglish.setText(strPositive);
            positiveEnglish.setVisibility(LinearLayout.VISIBLE);
            positiveEnglish.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onPositiveClicked();
                }
            });
        }

        if (strNegative != null) {
            negativeEnglish.setText(strNegative);
            negativeEnglish.setVisibility(LinearLayout.VISIBLE);
            negativeEnglish.setOnClickListener(new View.OnClickListener() {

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
        // When both buttons are GONE, any touch not consumed by a child view finishes the dialog
        // as positive. For example, new Builder(a).setTitle("x").show(5) leaves both labels null,
        // so a tap delivers request code 5 with result 1.
        if ((positiveEnglish.getVisibility() == LinearLayout.GONE)
                && (negativeEnglish.getVisibility() == LinearLayout.GONE)) {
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
         * The id is the request code handed back to the caller's onActivityResult; a negative id
         * starts the dialog without delivering a result.
         */
        public void show(int id) {
            // Null fields travel as null extras, so each unset button stays unwired in onCreate.
            Intent i = new Intent(mActivity, DriverDialogActivity.class);
            i.putExtra(EXTRA_TITLE, mTitle);
            i.putExtra(EXTRA_MESSAGE, mMessage);
            i.putExtra(EXTRA_POSITIVE, mPositive);
            i.putExtra(EXTRA_NEGATIVE, mNegative);
            mActivity.startActivityForResult(i, id);
        }
    }

}
