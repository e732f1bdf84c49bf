/*
 * Pager adapter with two fixed pages: accepted orders at position 0 and pending orders at position
 * 1. Both fragments are created once, in the constructor, with the given context. Every page title
 * is empty, and getTabView returns the same custom tab layout whatever the position.
 */
package com.CalreVik.driver.ui.orders.new_orders.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.CalreVik.driver.R;
import com.CalreVik.driver.ui.orders.new_orders.NewAcceptedOrdersFragment;
import com.CalreVik.driver.ui.orders.new_orders.NewPendingOrdersFragment;

import java.util.ArrayList;
import java.util.List;

public class NewOrdersPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private List<Fragment> fragmentList;

    public NewOrdersPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.context = context;
        // The list is built here, so getCount is always 2 and getItem returns the same two
        // instances on every call.
        initializeFragmentLists(context);
    }

    private void initializeFragmentLists(Context context) {
        fragmentList = new ArrayList<Fragment>();
        fragmentList.add(new NewAcceptedOrdersFragment(context));
        fragmentList.add(new NewPendingOrdersFragment(context));
    }


    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    public View getTabView(int position) {
        // Inflated with no parent, so the caller decides where the tab view is attached; the
        // position argument is not used.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_tab_layout, null);
        return view;
    }

    // -2: item position changed, forces pages to be recreated
    @Override
    public int getItemPosition(Object object) {
        return -2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Tabs carry no text title; their look comes from getTabView.
        return "";
    }
}
