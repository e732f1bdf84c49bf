/*
 * Shows new orders in a ViewPager whose tabs are linked to a TabLayout. The adapter supplies both
 * the pages and each tab's custom view. Tab index 0 gets the accepted icon and title, and every
 * other index gets the pending ones.
 */
package com.CalreVik.driver.ui.orders.new_orders;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.CalreVik.driver.R;
import com.CalreVik.driver.base.navigated.ActivityLabel;
import com.CalreVik.driver.base.navigated.BaseNavigatedActivity;
import com.CalreVik.driver.ui.orders.new_orders.adapters.NewOrdersPagerAdapter;
import com.CalreVik.driver.ui.widgets.CustomTextView;
import com.google.android.material.tabs.TabLayout;

public class NewOrdersListPagerActivity extends BaseNavigatedActivity {

    @BindView(R.id.tabs_new_orders_list)
    TabLayout tabs_new_orders_list;
    @BindView(R.id.vp_new_orders_list)
    ViewPager vp_new_orders_list;

    private NewOrdersPagerAdapter vp_adapter;

    @Override
    protected ActivityLabel getLabelFromCurrentActivity() {
        return ActivityLabel.NEW_ORDER_LIST_PAGER_ACTIVITY;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_new_order_list_pager_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come before initView, which uses the tab layout and pager fields.
        ButterKnife.bind(this);
        setLanguage();
        initView();

    }

    private void initView() {
        vp_adapter = new NewOrdersPagerAdapter(getSupportFragmentManager(), this);
        vp_new_orders_list.setAdapter(vp_adapter);
        // Keeps up to two pages on each side of the current one, so switching tabs does not
        // rebuild the fragments there.
        vp_new_orders_list.setOffscreenPageLimit(2);
        vp_new_orders_list.setCurrentItem(0);

        // The tabs are created from the adapter here, so the custom views can be set only after
        // this call.
        tabs_new_orders_list.setupWithViewPager(vp_new_orders_list);

        for (int i = 0; i < tabs_new_orders_list.getTabCount(); i++) {
            setIconTabLayoutBasedOnIndeks(i);
        }
        // Switching the selected state off and then on makes the new custom view of the current
        // tab draw as selected.
        tabs_new_orders_list.getTabAt(tabs_new_orders_list.getSelectedTabPosition()).getCustomView().setSelected(false);
        tabs_new_orders_list.getTabAt(tabs_new_orders_list.getSelectedTabPosition()).getCustomView().setSelected(true);

        tabs_new_orders_list.setScrollPosition(0, 0.0F, true);
    }

    private void setIconTabLayoutBasedOnIndeks(int indeks) {
        // A null tab is skipped, so an index with no tab has no effect.
        TabLayout.Tab tabAt = this.tabs_new_orders_list.getTabAt(indeks);
        if (tabAt != null) {
            tabAt.setCustomView(vp_adapter.getTabView(indeks));
            ((ImageView) tabAt.getCustomView().findViewById(R.id.iv_icon_tab_widget))
                    .setImageResource(indeks == 0 ? R.drawable.icon_accepted : R.drawable.icon_pending);
            ((CustomTextView) tabAt.getCustomView().findViewById(R.id.tv_title_tab_widget))
                    .setText(indeks == 0 ? getResources().getString(R.string.accepted) : getResources().getString(R.string.pending));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
