/*
 * Drives the app toolbar header: a Free/Busy availability toggle, a language switch and a button
 * that opens the host's navigation drawer. The availability string lives in a field and is
 * mirrored to MenuListeners storage, and changeAvailabilityStatus is the one place that updates
 * it, saves it when asked and restyles the two buttons. Views are bound in onViewCreated.
 * initiateFragment then loads the saved state and builds two broadcast receivers, which onResume
 * registers and onPause unregisters together with a job-status receiver made in onActivityCreated.
 * Changing language stores the new code, updates the locale and restarts the host activity so the
 * layout is rebuilt.
 */
package com.CalreVik.driver.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.CalreVik.driver.AppUtils;
import com.CalreVik.driver.R;
import com.CalreVik.driver.RoboFragment;
import com.CalreVik.driver.api.MenuListeners;
import com.CalreVik.driver.api2.listeners.NumberOfJobsListener;
import com.CalreVik.driver.base.navigated.ActivityLabel;
import com.CalreVik.driver.base.navigated.HeadInterface;
import com.CalreVik.driver.entity.Availability;
import com.CalreVik.driver.preferences.LanguagePreferences;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.CalreVik.driver.receivers.OrdersStatusChangedReceiver;
import com.google.inject.Inject;

import java.util.Locale;

public class HeaderFragment extends RoboFragment implements Availability.AvailabilityListener, NumberOfJobsListener {
    private View view;
    /**
     * Host activity, cast in onAttach and used only to open the navigation drawer.
     */
    private HeadInterface headInterface;
    private OrdersStatusChangedReceiver ordersStatusChangedReceiver;
    @BindView(R.id.btn_language) ImageView languageIV;
    @BindView(R.id.btn_language_mm) ImageView languageMIV;
    private SetAvailabilityClass setAvailabilityClass;
    /**
     * Holds "Free" or "Busy" once initiateFragment has run; the click handlers compare against it,
     * so it must be set before any click can arrive.
     */
    private String availability;

    @BindView(R.id.busy_button) TextView busyButton;
    @BindView(R.id.free_button) TextView freeButton;
    int menuOptions;
    private ForceLogOutReceiver forceLogOutReceiver;

    private ActivityLabel currentActivityLabel;

    @Inject private LanguagePreferences languagePreferences;
    @Inject private LoginPreferences loginPrefs;
    @OnClick(R.id.slide_bar_button)
    void onSlideMenuButtonClick() {
        headInterface.openNavigationDrawer();
    }

    @OnClick(R.id.busy_button)
    void onBusyClick() {

        // Acts only while the held state is "Free"; MenuListeners.setAvailability gets this
        // fragment as its listener, so the result comes back through onChangedAvailability.
        if (availability.equals("Free"))
            MenuListeners.setAvailability(getActivity(), "Free", this);
    }


    @OnClick(R.id.free_button)
    void onFreeClick() {

        // Same pattern as onBusyClick, but acts only while the held state is "Busy".
        if (availability.equals("Busy"))
            MenuListeners.setAvailability(getActivity(), "Busy", this);
    }

    /**
     * Both language icons share one handler; showlanguage keeps only one of them visible at a
     * time.
     */
    @OnClick(R.id.btn_language)
    void goToChangeLanguage() { onLanguageClicked();	}
    @OnClick(R.id.btn_language_mm)
    void goToChangeMLanguage() { onLanguageClicked();	}

    @Override public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement HeadInterface; a wrong host fails here with a message naming it,
        // rather than later at the first drawer click.
        try {
            this.headInterface = (HeadInterface) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement HeadInterface");
        }
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Made here, after the view exists, so it is ready for the registration in onResume, which
        // always follows onActivityCreated in the fragment lifecycle.
        this.ordersStatusChangedReceiver = new OrdersStatusChangedReceiver(getActivity(), this);
    }

    @Override
    public void onChangedAvailability(String newAvailability) {
        // Callback from setAvailability: restyles the buttons and saves the new state, then stores
        // it in the field as given.
        changeAvailabilityStatus(newAvailability, true);
        availability = newAvailability;
    }

    @Override public void onNumberOfJobsChanged(Integer numberOfJobs) { }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        this.view = inflater.inflate(R.layout.app_toolbar, container, false);

        return this.view;
    }

    @Override public void onResume() {
        super.onResume();


        MenuListeners.registerJobReceiver(getActivity(), ordersStatusChangedReceiver);
        // backend is false here because the value was just read from storage, so it is only shown
        // and not saved again.
        changeAvailabilityStatus(MenuListeners.getSavedAvailability(getActivity()), false);
        showlanguage();

        IntentFilter mStatusIntent = new IntentFilter("com.CalreVik.driver.AVAILABILITY");
        IntentFilter mForceLogout = new IntentFilter("com.CalreVik.driver.LOGOUT");
        // Both receivers are created in initiateFragment during onViewCreated, which runs before
        // onResume. From API 33, RECEIVER_NOT_EXPORTED lets only this app's broadcasts reach them.
        AppUtils.registerAppReceiver(getActivity(), setAvailabilityClass, mStatusIntent);
        AppUtils.registerAppReceiver(getActivity(), forceLogOutReceiver, mForceLogout);

    }

    @Override public void onPause() {
        super.onPause();

        // Must unregister exactly what onResume registered; unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        MenuListeners.unregisterJobReceiver(getActivity(), ordersStatusChangedReceiver);
        getActivity().unregisterReceiver(setAvailabilityClass);
        getActivity().unregisterReceiver(forceLogOutReceiver);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding must come before initiateFragment, which styles busyButton and freeButton
        // through setAvailability.
        ButterKnife.bind(this, view);

        initiateFragment();

    }





    private void initiateFragment() {

        setAvailability();

        if (loginPrefs.isLoggedIn()) {
            // Integer.parseInt throws NumberFormatException if the stored option is not a whole
            // number.
            menuOptions = Integer.parseInt(loginPrefs.getMenuOption());

        } else {
            // Fallback value used when no one is logged in.
            menuOptions = 3;
        }

        setAvailabilityClass = new SetAvailabilityClass();
        forceLogOutReceiver = new ForceLogOutReceiver();
    }

    private class SetAvailabilityClass extends BroadcastReceiver {

        public SetAvailabilityClass() {

        }

        @Override
        public void onReceive(final Context context, Intent intent) {
            context.getString(R.string.menu1_free);
            // Null or empty extras are ignored. Only the exact strings "Free" and "Busy" change
            // state, and both are saved because backend is true.
            if (intent.getStringExtra("availability_status") != null && !intent.getStringExtra("availability_status").isEmpty()) {
                String status = intent.getStringExtra("availability_status");
                if (status.equals("Free")) {
                    changeAvailabilityStatus("Free", true);

                } else if (status.equals("Busy")) {
                    changeAvailabilityStatus("Busy", true);
                }
            }
        }
    }

    private class ForceLogOutReceiver extends BroadcastReceiver {

        public ForceLogOutReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // Any broadcast on the LOGOUT action triggers a logout, with true passed as the second
            // argument.
            MenuListeners.logout(context, true);

        }
    }

    private void setAvailability() {
        availability = MenuListeners.getSavedAvailability(getActivity());
        // Nothing saved yet gets the default "Free", which is written back so storage and buttons
        // agree.
        if (availability == null){
            availability = "Free";
        }
        changeAvailabilityStatus(availability, true);
    }

    private void changeAvailabilityStatus(String availability, boolean backend) {
        // Only the two known values replace the field; anything else leaves it as it was.
        if ("Busy".equals(availability) || "Free".equals(availability)) this.availability = availability;
        // When backend is true the value is saved as given, whether or not it is recognised. For
        // example, ("Busy", false) sets the field to Busy, saves nothing and selects the busy
        // button.
        if (backend)
            MenuListeners.saveAvailability(getActivity(), availability);

        if (availability != null && availability.equals("Busy")) {
            // Restyling is skipped while the fragment is detached from its activity.
            if (getActivity() != null) {
                setButtonsOptions(true);
            }
        } else if (availability != null && availability.equals("Free")) {
            if (getActivity() != null) {
                setButtonsOptions(false);
            }
        }
    }

    private void setButtonsOptions(boolean busy) {
        if (busy) {
            // setBackground exists only from API 16; older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                freeButton.setBackground(getResources().getDrawable(R.drawable.unselected_button_background));
                busyButton.setBackground(getResources().getDrawable(R.drawable.selected_button_background));
            } else {
                freeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.unselected_button_background));
                busyButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected_button_background));
            }
            busyButton.setTextColor(getResources().getColor(R.color.black));
            freeButton.setTextColor(getResources().getColor(R.color.toggle_text));

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                freeButton.setBackground(getResources().getDrawable(R.drawable.selected_button_background));
                busyButton.setBackground(getResources().getDrawable(R.drawable.unselected_button_background));
                busyButton.setTextColor(getResources().getColor(R.color.toggle_text));
            } else {
                freeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected_button_background));
                freeButton.setTextColor(getResources().getColor(R.color.black));
                busyButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.unselected_button_background));
            }

            // These two lines set the final text colours on both version paths: black for the
            // selected free button and toggle_text for busy.
            freeButton.setTextColor(getResources().getColor(R.color.black));
            busyButton.setTextColor(getResources().getColor(R.color.toggle_text));
        }
    }

    public void onLanguageClicked(){
        // Toggles between "my" and "en": a stored "my" in any case becomes "en", and any other
        // value becomes "my".
        if(languagePreferences.getLanguage("language").equalsIgnoreCase("my")){
            languagePreferences.setLanguage("en");
            setLanguage();
        }
        else{
            languagePreferences.setLanguage("my");
            setLanguage();
        }
        // The running activity keeps its already inflated strings, so it is restarted to show the
        // new language.
        restartActivity();
    }

    private void restartActivity() {
        Intent intent = getActivity().getIntent();
        getActivity().finish();
        // Relaunches with the intent that started the activity, and overridePendingTransition(0,
        // 0) removes the transition animation so the restart looks like an in-place refresh.
        startActivity(intent);
        getActivity().overridePendingTransition(0, 0);
    }

    public void setLanguage(){
        Locale locale = new Locale(languagePreferences.getLanguage("language"));
        // Sets the JVM default locale as well as the resources configuration, so locale-dependent
        // formatting follows the change too.
        Locale.setDefault(locale);
        Configuration config = getResources().getConfiguration();
        // setLocale exists from API 17; earlier versions assign the public locale field instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else{
            config.locale = locale;
        }
        getResources().updateConfiguration(config, null);
    }

    public void showlanguage(){
        // With "my" active only languageIV shows, and otherwise only languageMIV shows.
        if(languagePreferences.getLanguage("language").equalsIgnoreCase("my")){
            languageIV.setVisibility(View.VISIBLE);
            languageMIV.setVisibility(View.GONE);
        }
        else{
            languageMIV.setVisibility(View.VISIBLE);
            languageIV.setVisibility(View.GONE);
        }

    }

}
