/*
 * Command object that forwards one navigation item's click to a NavigationListCallback.
 */
package com.CalreVik.driver.ui.drawer.listcontentenum;

import com.CalreVik.driver.ui.drawer.NavigationListCallback;

public interface NavigationListAction {
    void execute(NavigationListCallback navigationListCallback);
}
