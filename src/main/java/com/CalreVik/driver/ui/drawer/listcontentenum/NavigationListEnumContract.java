/*
 * Describes a drawer entry: execute forwards its click to a callback, and the getters supply its
 * text and icon resources, display option and activity label.
 */
package com.CalreVik.driver.ui.drawer.listcontentenum;

import com.CalreVik.driver.base.navigated.ActivityLabel;
import com.CalreVik.driver.ui.drawer.NavigationListCallback;

public interface NavigationListEnumContract {
    void execute(NavigationListCallback navigationListCallback);

    int getStringId();

    int getIconId();

    NavigationMobileListEnum.NavOption getOption();

    ActivityLabel getLabel();
}
