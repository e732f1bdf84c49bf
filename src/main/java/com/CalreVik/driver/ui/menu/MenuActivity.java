/*
 * Shows the driver's main menu: a set of buttons whose clicks each hand off to a static
 * MenuListeners helper that opens another screen, uses the helpline or logs out. onCreate hides
 * the action bar, inflates the layout and attaches the listeners. Each onResume clears the stored
 * last_activity value, requests the balance with the saved SSO token, registers the order-status
 * receiver, logs out if a forced logout is pending and loads job counts. onPause unregisters the
 * receiver, so it is registered only while the menu is in the foreground. Balance results arrive
 * in onBalanceAvailable, which stores and displays them with the cab type's currency.
 */
package com.CalreVik.driver.ui.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.R;
import com.CalreVik.driver.api.ForcedLogout;
import com.CalreVik.driver.api.MenuListeners;
import com.CalreVik.driver.api2.Api;
import com.CalreVik.driver.api2.listeners.BalanceListener;
import com.CalreVik.driver.api2.listeners.NumberOfJobsListener;
import com.CalreVik.driver.base.BaseRoboActivity;
import com.CalreVik.driver.entity.CabType;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.CalreVik.driver.receivers.OrdersStatusChangedReceiver;
import com.CalreVik.driver.utils.DecimalFormating;
import com.google.inject.Inject;

import java.util.ArrayList;

public class MenuActivity extends BaseRoboActivity
        implements BalanceListener, NumberOfJobsListener {

    /**
     * Request code checked in onActivityResult; an OK result for it rebuilds the screen.
     */
    private static final int REQUEST_PROFILE = 0;

    @Inject
    private Api api;
    @Inject
    private LoginPreferences loginPreferences;
    /**
     * Created once in onCreate, then registered in onResume and unregistered in onPause.
     */
    private OrdersStatusChangedReceiver ordersStatusChangedReceiver;

    // buttons
    private RelativeLayout btn_balance;
    private Button btn_new_jobs;
    private Button btn_my_jobs;
    private Button btn_profile;
    private Button btn_logoff;
    private Button btn_mess;
    private Button btn_completed;
    private Button btn_12Hours;
    private Button btn_message;
    private Button btn_helpline;

    private Button btn_feedbacks;

    private TextView tv_balance_value;

    private boolean isEnglish = false;

    /**
     * Launches the menu with a plain intent carrying no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MenuActivity.class);
        context.startActivity(intent);
    }

    /**
     * Each click listener below only forwards to a MenuListeners static method with this activity
     * as the context; the screens and actions themselves are handled there.
     */
    private View.OnClickListener newTripsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MenuListeners.goToNewTrips(MenuActivity.this);
        }
    };

    private View.OnClickListener new12HoursClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MenuListeners.goTo12HourJobs(MenuActivity.this);
        }
    };

    private View.OnClickListener newMessClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MenuListeners.goToMessages(MenuActivity.this);
        }
    };

    private View.OnClickListener newHelpClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MenuListeners.useHelpLine(MenuActivity.this);
        }
    };

    private View.OnClickListener newJobsClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MenuListeners.goToNewJobs(MenuActivity.this);
        }
    };

    private View.OnClickListener myJobsClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MenuListeners.goToMyJobs(MenuActivity.this);
        }
    };

    private View.OnClickListener profileClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MenuListeners.goToProfile(MenuActivity.this);
        }
    };

    private View.OnClickListener feedbacksClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MenuListeners.goToRating(MenuActivity.this);
        }
    };

    private View.OnClickListener balanceClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MenuListeners.goToBalance(MenuActivity.this);
        }
    };

    /**
     * Passes true so the logout shows its message.
     */
    private View.OnClickListener logoffClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            logout(true);
        }
    };

    private View.OnClickListener messClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            MenuListeners.goToMessages(MenuActivity.this);
        }
    };

    private View.OnClickListener completedClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            MenuListeners.goToCompleted(MenuActivity.this);
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActionBar exists only from API 11, and can still return null when the theme has no
        // action bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (getActionBar() != null) {
                getActionBar().hide();
            }
        }
        ordersStatusChangedReceiver = new OrdersStatusChangedReceiver(this, this);
        isEnglish = loginPreferences.isEnglish();

        // The views are looked up only after the layout is set, since findViewById returns null
        // before that.
        setContentView(R.layout.menu_6_btns);

        // buttons
        btn_balance = (RelativeLayout) findViewById(R.id.btn_balance);
        btn_new_jobs = (Button) findViewById(R.id.btn_new_jobs);
        btn_my_jobs = (Button) findViewById(R.id.btn_my_jobs);
        btn_profile = (Button) findViewById(R.id.btn_profile);
        btn_logoff = (Button) findViewById(R.id.btn_logout);
        btn_mess = (Button) findViewById(R.id.btn_mess);
        btn_completed = (Button) findViewById(R.id.btn_completed);
        btn_feedbacks = (Button) findViewById(R.id.btn_feedbacks);
        btn_helpline = (Button) findViewById(R.id.btn_helpline);
        btn_12Hours = (Button) findViewById(R.id.hours);
        // btn_message resolves to the same btn_mess view as btn_mess, so its later
        // setOnClickListener replaces messClick with newMessClick; both open the messages screen.
        btn_message = (Button) findViewById(R.id.btn_mess);

        tv_balance_value = (TextView) findViewById(R.id.tv_balance_value);

        btn_balance.setOnClickListener(balanceClick);
        btn_new_jobs.setOnClickListener(newJobsClick);
        btn_my_jobs.setOnClickListener(myJobsClick);
        btn_profile.setOnClickListener(profileClick);
        btn_logoff.setOnClickListener(logoffClick);
        btn_mess.setOnClickListener(messClick);
        btn_completed.setOnClickListener(completedClick);
        // The feedback button is the only one null-checked, so the layout may leave it out.
        if (btn_feedbacks != null) {
            btn_feedbacks.setOnClickListener(feedbacksClick);
        }
        btn_12Hours.setOnClickListener(new12HoursClick);
        btn_message.setOnClickListener(newMessClick);
        btn_helpline.setOnClickListener(newHelpClick);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MenuListeners.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Restarts only for REQUEST_PROFILE with RESULT_OK; canceled results and other request
        // codes are ignored.
        if (requestCode == REQUEST_PROFILE) {
            if (resultCode == Activity.RESULT_OK) {
                restartActivity();
            }
        }
    }

    private void restartActivity() {
        // recreate needs API 11; older devices finish and relaunch the same intent, calling
        // overridePendingTransition(0, 0) after both finish and startActivity so neither the exit
        // nor the entry animates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            recreate();
        } else {
            Intent intent = getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            overridePendingTransition(0, 0);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so showing new orders is re-enabled whenever the menu returns to
        // the front.
        IncarApp.isNewOrderNeedToBeShown = true;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Clears last_activity to the empty string; commit writes it synchronously before the
        // balance request below is made.
        editor.putString("last_activity", "");
        editor.commit();

        // This activity implements BalanceListener and is passed in, so the result can come back
        // through onBalanceAvailable.
        MenuListeners.getBalance(api, this, this, loginPreferences.getSsoToken());
        MenuListeners.registerJobReceiver(this, ordersStatusChangedReceiver);
        // A pending forced logout is acted on at each resume, with its message shown.
        if (ForcedLogout.isLogoutRequired(getBaseContext())) {
            logout(true);
        }

        initNumberOfJobs();
    }

    /**
     * Collects the three counter views in the order 12-hour jobs, new jobs, my jobs and hands the
     * list to MenuListeners; the lookup repeats on every resume.
     */
    private void initNumberOfJobs() {
        ArrayList<TextView> textViewList = new ArrayList<TextView>();
        textViewList.add((TextView) findViewById(R.id.tv_12_top));
        textViewList.add((TextView) findViewById(R.id.tv_new_jobs_top));
        textViewList.add((TextView) findViewById(R.id.tv_my_jobs_top));
        MenuListeners.getNumberOfJobs(this, textViewList);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so order-status broadcasts reach the menu only
        // while it is in the foreground.
        MenuListeners.unregisterJobReceiver(this, ordersStatusChangedReceiver);
    }

    public void logout(boolean showMessage) {
        MenuListeners.logout(this, showMessage);
    }

    @Override
    public void onBalanceAvailable(double balance) {
        MenuListeners.saveBalance(this, balance);
        IncarApp incarApp = (IncarApp) getApplication();
        CabType cabType = incarApp.getCabType();
        // With no cab type the currency is empty, so the text is a leading space plus the
        // formatted amount; with currency "EUR" and balance 12.5 it is "EUR " followed by
        // DecimalFormating's rendering of 12.5.
        String currency = cabType != null ? cabType.getCurrency() : "";
        tv_balance_value.setText(currency + " " + DecimalFormating.getStringFormatted(balance));
    }

    @Override
    public void onNumberOfJobsChanged(Integer numberOfJobs) {
        setNewJobsCount(numberOfJobs);
    }

    private void setNewJobsCount(int numberOfJobs) {
    }
}
