package com.CalreVik.driver.base.navigated;

/**
 * Drawer control and current-screen label, implemented by BaseNavigatedActivity.
 */
public interface HeadInterface {
    /**
     * closes Navigation drawer
     */
    public void closeNavigationDrawer();

    /**
     * @return Current Activity label
     */
    public ActivityLabel getCurrentLabel();

    /**
     * Open Navigation Drawer
     */
    public void openNavigationDrawer();
}
