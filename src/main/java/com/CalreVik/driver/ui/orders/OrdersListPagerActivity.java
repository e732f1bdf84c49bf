/*
 * Hosts three order-list tabs in a ViewPager with a tab indicator: position 0 for the twelve-hour
 * list, 1 for pending orders, 2 for accepted orders. The starting tab comes from the
 * "sourceReminder" flag or from the "tab" extra, matched against the tab-title strings. Back opens
 * the home screen, clearing the activities above it, and sets a shared home-clicked flag. Each
 * resume clears the stored last-activity name, sets the shared new-order flag and logs out when a
 * forced logout is required.
 */
package com.CalreVik.driver.ui.orders;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.R;
import com.CalreVik.driver.api.ForcedLogout;
import com.CalreVik.driver.api.MenuListeners;
import com.CalreVik.driver.api2.ApiConstants;
import com.CalreVik.driver.base.navigated.ActivityLabel;
import com.CalreVik.driver.base.navigated.BaseNavigatedActivity;
import com.CalreVik.driver.ui.homescreen.HomescreenActivity;
import com.viewpagerindicator.TabPageIndicator;

public class OrdersListPagerActivity extends BaseNavigatedActivity {

    /**
     * Extra key whose value must equal one of the three tab-title strings to select that tab.
     */
    public static final String TAB = "tab";
    private static final String TAG = OrdersListPagerActivity.class.getSimpleName();

    private TabPageIndicator tabPageIndicator;
    private ViewPager viewPager;

    @Override
    protected ActivityLabel getLabelFromCurrentActivity() {
        return ActivityLabel.ORDER_LIST_PAGER_ACTIVITY;
    }

    @Override
    public void onBackPressed() {
        ApiConstants.homeclicked = 1;
        Intent myIntent = new Intent(OrdersListPagerActivity.this, HomescreenActivity.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_list_pager);

        this.tabPageIndicator = (TabPageIndicator) findViewById(R.id.tabs);
        this.viewPager = (ViewPager) findViewById(R.id.viewpager);

        final PagerAdapter adapter = new PagerAdapter();
        this.viewPager.setAdapter(adapter);

        String activeTab = getIntent().getStringExtra(TAB);
        boolean opendFromSourceReminder = getIntent().getBooleanExtra(
                "sourceReminder", false);

        // The reminder flag takes precedence over any "tab" extra and selects position 1.
        if (opendFromSourceReminder) {
            tabPageIndicator.setViewPager(viewPager);
            viewPager.setCurrentItem(1);
        } else if (activeTab == null) {
            Log.d(TAG, "TAB Parameter not found");
            tabPageIndicator.setViewPager(this.viewPager);
        } else if (activeTab.equals(this.getString(R.string.joblist_my_jobs))) {
            // Same mapping as getPageTitle: my jobs is 2, future is 1 and the twelve-hour list is
            // 0.
            tabPageIndicator.setViewPager(viewPager, 2);
        } else if (activeTab.equals(this.getString(R.string.joblist_future))) {
            tabPageIndicator.setViewPager(viewPager, 1);
        } else if (activeTab.equals(this.getString(R.string.joblist_12))) {
            tabPageIndicator.setViewPager(viewPager, 0);
        } else {
            tabPageIndicator.setViewPager(this.viewPager);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        IncarApp.isNewOrderNeedToBeShown = true;

        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        // Stores an empty name; apply writes it asynchronously.
        editor.putString("last_activity", "");
        editor.apply();

        // Checked after the flag and preference updates, so those still happen when a logout
        // follows.
        if (ForcedLogout.isLogoutRequired(getBaseContext())) {
            MenuListeners.logout(
                    this, true);
        }
    }

    public class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter() {
            // FragmentPagerAdapter keeps created fragments in this manager and calls getItem only
            // for positions it cannot find there.
            super(getSupportFragmentManager());
        }

        @Override
        public int getCount() {
            // Must match the positions handled by getItem and getPageTitle.
            return 3;
        }

        @Override
        public Fragment getItem(int position) {

            Log.d(TAG, "Position: " + position);

            // Each fragment receives this adapter through its constructor.
            if (position == 1) {
                return new PendingOrdersFragment(this);
            } else if (position == 2) {
                return new AcceptedOrdersFragment(this);
            } else {
                // Position 0, and any position other than 1 or 2, gives the twelve-hour list.
                return new In12HoursOrdersFragment(this);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 1) {
                return OrdersListPagerActivity.this
                        .getString(R.string.joblist_future);
            }
            else if (position == 2) {
                return OrdersListPagerActivity.this
                        .getString(R.string.joblist_my_jobs);
            } else if (position == 0) {
                return OrdersListPagerActivity.this
                        .getString(R.string.joblist_12);
            } else {
                // Positions outside 0 to 2 get an empty title.
                return "";
            }
        }
    }

}
