/*
 * Menu actions the drawer's entries call; DrawerFragment implements each one.
 */
package com.CalreVik.driver.ui.drawer;

public interface NavigationListCallback {
  void onHelpClick();

  void onHistoryClick();

  void onLanguageClick();

  void onMessageClick();

  void onProfileClick();

  void onReferrerSchemeClick();

  void tripsClick();
}
