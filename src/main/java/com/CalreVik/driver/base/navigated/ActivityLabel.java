/*
 * Names each screen that hosts the navigation drawer; a subclass of BaseNavigatedActivity reports
 * one of these, and getCurrentLabel returns it after onResume.
 */
package com.CalreVik.driver.base.navigated;

/**
 * Enum for Activity which extends navigation drawer{@link BaseNavigatedActivity}
 */
public enum ActivityLabel {
    HOME_ACTIVITY,
    ORDERS_HISTORY_ACTIVITY,
    DRIVER_RATING_ACTIVITY,
    BALANCE_ACTIVITY,
    MESSAGE_ACTIVITY,
    HISTORY_ACTIVITY,
    PROFILE_ACTIVITY,
    SUPPORT_ACTIVITY,
    NAVIGATION_ACTIVITY,
    TRIP_INFO_ACTIVITY,
    JOURNEY_DETAILS_ACTIVITY,
    ORDER_LIST_PAGER_ACTIVITY,
    METER_ACTIVITY, EDIT_PROFILE_ACTIVITY,
    NEW_ORDER_LIST_PAGER_ACTIVITY,
    REFERRER_SCHEME_ACTIVITY,
    CHAT_ACTIVITY,
    LANGUAGE_ACTIVITY;
}
