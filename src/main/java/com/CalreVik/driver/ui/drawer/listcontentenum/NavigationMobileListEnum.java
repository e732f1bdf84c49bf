/*
 * Defines the fixed set of mobile drawer entries, each pairing an icon resource, a title resource,
 * the ActivityLabel of its screen, a NavOption and an anonymous NavigationListAction. Calling
 * execute on an entry delegates to its action, which invokes exactly one method on the given
 * NavigationListCallback, so a caller can dispatch a click from the entry alone without switching
 * over entries. Entries are declared in the order TRIPS, HISTORY, MESSAGES, PROFILE, HELP,
 * MAKEMONEY, which is the order values() returns.
 */
package com.CalreVik.driver.ui.drawer.listcontentenum;

import com.CalreVik.driver.R;
import com.CalreVik.driver.base.navigated.ActivityLabel;
import com.CalreVik.driver.ui.drawer.NavigationListCallback;

/**
 * NavigationListEnum represent list component of mobile view
 */
public enum NavigationMobileListEnum implements NavigationListEnumContract {
    /**
     * Arguments follow the constructor order icon, title, label, option, action; TRIPS is the only
     * entry marked OPTION_EXPANDED.
     */
    TRIPS(R.drawable.nav_drawable_trips, R.string.trips, ActivityLabel.ORDER_LIST_PAGER_ACTIVITY, NavOption.OPTION_EXPANDED, new NavigationListAction() {
        @Override
        public void execute(NavigationListCallback navigationListCallback) {
            navigationListCallback.tripsClick();
        }
    }),
    HISTORY(R.drawable.nav_drawable_history, R.string.history, ActivityLabel.ORDERS_HISTORY_ACTIVITY, NavOption.OPTION, new NavigationListAction() {
        @Override
        public void execute(NavigationListCallback navigationListCallback) {
            navigationListCallback.onHistoryClick();
        }
    }),
    MESSAGES(R.drawable.nav_drawable_messages, R.string.messages, ActivityLabel.MESSAGE_ACTIVITY, NavOption.OPTION, new NavigationListAction() {
        @Override
        public void execute(NavigationListCallback navigationListCallback) {
            navigationListCallback.onMessageClick();
        }
    }),
    PROFILE(R.drawable.nav_drawable_profile, R.string.profile, ActivityLabel.PROFILE_ACTIVITY, NavOption.OPTION, new NavigationListAction() {
        @Override
        public void execute(NavigationListCallback navigationListCallback) {
            navigationListCallback.onProfileClick();
        }
    }),
    HELP(R.drawable.nav_drawable_support, R.string.help, ActivityLabel.SUPPORT_ACTIVITY, NavOption.OPTION, new NavigationListAction() {
        @Override
        public void execute(NavigationListCallback navigationListCallback) {
            navigationListCallback.onHelpClick();
        }
    }),
    MAKEMONEY(R.drawable.ic_earn_more_normal, R.string.menu1_make_money, ActivityLabel.REFERRER_SCHEME_ACTIVITY, NavOption.OPTION, new NavigationListAction() {
        @Override
        public void execute(NavigationListCallback navigationListCallback) {
            navigationListCallback.onReferrerSchemeClick();
        }
    });

    // variables
    private final int iconId;
    private final int titleId;
    private final NavigationListAction navigationListAction;
    private final ActivityLabel mLabel;
    private final NavOption mOption;

    // constructor
    private NavigationMobileListEnum(int iconId, int titleId, ActivityLabel label, NavOption option, NavigationListAction navigationListAction) {
        this.iconId = iconId;
        this.titleId = titleId;
        this.navigationListAction = navigationListAction;
        this.mLabel = label;
        this.mOption = option;
    }

    // override method
    @Override
    public void execute(NavigationListCallback navigationListCallback) {
        // Delegates to the per-constant action, passing the callback through unchanged; each
        // action calls a single callback method.
        this.navigationListAction.execute(navigationListCallback);
    }

    @Override
    public int getIconId() {
        return iconId;
    }

    @Override
    public ActivityLabel getLabel() {
        return mLabel;
    }

    @Override
    public NavOption getOption() {
        return mOption;
    }

    @Override
    public int getStringId() {
        return titleId;
    }


    /**
     * Display kind of an entry; OPTION_EXPANDED is assigned only to TRIPS, and every other entry
     * uses OPTION.
     */
    public enum NavOption {
        OPTION, OPTION_EXPANDED
    }
}
