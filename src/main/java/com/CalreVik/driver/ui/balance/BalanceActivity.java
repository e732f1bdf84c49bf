/*
 * Fetches the driver's balance each time the screen comes to the front and writes it into one text
 * view. onCreate finds the view, onResume asks MenuListeners.getBalance with the saved SSO token
 * and this activity as listener, and the result returns through onBalanceAvailable, which puts the
 * cab type's currency in front of the formatted number.
 */
package com.CalreVik.driver.ui.balance;

import android.os.Bundle;
import android.widget.TextView;

import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.R;
import com.CalreVik.driver.api.MenuListeners;
import com.CalreVik.driver.api2.Api;
import com.CalreVik.driver.api2.listeners.BalanceListener;
import com.CalreVik.driver.base.navigated.ActivityLabel;
import com.CalreVik.driver.base.navigated.BaseNavigatedActivity;
import com.CalreVik.driver.entity.CabType;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.CalreVik.driver.utils.DecimalFormating;
import com.google.inject.Inject;

/**
 * Shows the driver's account balance (GET /cabs/balance), fetched again on every resume and
 * written in the cab type's currency as the menu's balance tile writes it.
 */
public class BalanceActivity extends BaseNavigatedActivity implements BalanceListener {

    @Inject
    private Api api;
    @Inject
    private LoginPreferences loginPreferences;

    private TextView tv_balance_value;

    @Override
    protected int getLayout() {
        return R.layout.activity_balance;
    }

    @Override
    protected ActivityLabel getLabelFromCurrentActivity() {
        return ActivityLabel.BALANCE_ACTIVITY;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up once here; onBalanceAvailable writes to it, so it has to exist before onResume
        // starts the first fetch.
        tv_balance_value = (TextView) findViewById(R.id.tv_balance_value);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MenuListeners.getBalance also stores the value in the "balance" preference.
        MenuListeners.getBalance(api, this, this, loginPreferences.getSsoToken());
    }

    @Override
    public void onBalanceAvailable(double balance) {
        CabType cabType = ((IncarApp) getApplication()).getCabType();
        // With no cab type the currency is left empty, so the shown text then begins with the lone
        // separating space.
        String currency = cabType != null ? cabType.getCurrency() : "";
        tv_balance_value.setText(currency + " " + DecimalFormating.getStringFormatted(balance));
    }
}
