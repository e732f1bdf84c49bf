/*
 * Base activity for screens that host a navigation drawer. On each resume it looks up the
 * DrawerLayout with id host_layout and caches the label the subclass reports. openNavigationDrawer
 * and closeNavigationDrawer then move the view with id drawer_fragment, throwing if either view is
 * missing. It also keeps a reference to one loading dialog for showLoading and hideLoading.
 */
package com.CalreVik.driver.base.navigated;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.CalreVik.driver.R;
import com.CalreVik.driver.base.BaseRoboActivity;
import com.CalreVik.driver.preferences.LanguagePreferences;
import com.CalreVik.driver.utils.ProgressDialogFactory;
import com.google.inject.Inject;

/**
 * {@link android.app.Activity} whose parent activity is navigation drawer
 * <p>
 * Shows progressDialog
 */
public abstract class BaseNavigatedActivity extends BaseRoboActivity implements HeadInterface {
    /**
     * Called on every onResume; the value becomes what getCurrentLabel returns until the next
     * resume.
     */
    protected abstract ActivityLabel getLabelFromCurrentActivity();

    private DrawerLayout drawerLayout;
    private ActivityLabel mActivityLabel;
    /**
     * Holds the dialog from the most recent showLoading call; hideLoading acts only on this
     * reference.
     */
    AlertDialog progressDialog;

    @Inject
    private LanguagePreferences languagePreferences;

    @Override
    public void closeNavigationDrawer() {
        View drawer_fragment = findViewById(R.id.drawer_fragment);
        if (drawer_fragment != null && drawerLayout != null) {
            drawerLayout.closeDrawer(drawer_fragment);
        } else {
            // Reached when the layout has no drawer_fragment view, or drawerLayout is still null,
            // for example when this is called before the first onResume has run the host_layout
            // lookup.
            throw new NullPointerException(getComponentName().getClassName() + " must implement NavigationDrawer && Drawer Layout should have id name 'host_layout'");
        }
    }

    @Override
    public ActivityLabel getCurrentLabel() {
        // Null until onResume has run at least once.
        return mActivityLabel;
    }

    /**
     * hides loading indicator(progressDialog)
     */
    public void hideLoading() {
        // The isShowing check makes repeated calls, or a call before any showLoading, do nothing.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLanguage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both drawer methods depend on this cached lookup; it stays null if the layout has no
        // host_layout view.
        drawerLayout = (DrawerLayout) findViewById(R.id.host_layout);
        mActivityLabel = getLabelFromCurrentActivity();
    }

    @Override
    public void openNavigationDrawer() {
        View drawer_fragment = findViewById(R.id.drawer_fragment);
        if (drawer_fragment != null && drawerLayout != null) {
            drawerLayout.openDrawer(drawer_fragment);
        } else {
            throw new NullPointerException(getComponentName().getClassName() + " must implement NavigationDrawer && Drawer Layout should have id name 'host_layout'");
        }
    }

    /**
     * displays loading indicator(progressDialog)
     */
    public void showLoading() {
        progressDialog = ProgressDialogFactory.showDialog(this);
    }

}
