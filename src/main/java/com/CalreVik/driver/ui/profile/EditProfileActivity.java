/*
 * Shows a two-panel profile form and fills its spinners from network data. The profile_details and
 * register_details panels swap visibility: the next button shows the registration panel, while the
 * previous button and system back either return to the profile panel or close the screen. On
 * creation, initView starts a background fetch of city cab data behind a progress dialog, which
 * fills the country spinner, and subscribes to a languages request. When languages arrive they are
 * appended to the list backing the language spinner, and the entry matching the pending or device
 * language is selected. The languages field and selectedLanguage coordinate that selection: a
 * choice made before languages load is remembered and applied once they arrive.
 */
package com.CalreVik.driver.ui.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;

import butterknife.BindView;
import butterknife.OnClick;

import com.CalreVik.driver.R;
import com.CalreVik.driver.api2.Api;
import com.CalreVik.driver.async.NetworkSubscriber;
import com.CalreVik.driver.base.navigated.ActivityLabel;
import com.CalreVik.driver.base.navigated.BaseNavigatedActivity;
import com.CalreVik.driver.entity.CabType;
import com.CalreVik.driver.entity.Company;
import com.CalreVik.driver.entity.Language;
import com.CalreVik.driver.fare.CityCabs;
import com.CalreVik.driver.fare.CityCabsApiConnector;
import com.CalreVik.driver.ui.registration.RegistrationActivity;
import com.CalreVik.driver.ui.registration.adapters.CompaniesAdapter;
import com.CalreVik.driver.utils.ObservableUtils;
import com.CalreVik.driver.utils.ProgressDialogFactory;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import roboguice.util.RoboAsyncTask;
import rx.functions.Action0;

public class EditProfileActivity extends BaseNavigatedActivity {
    public static final String MODE_EDITING = "mode_editing";
    public static final String CHECKED_TYPE = "checked_type";
    /**
     * Six distinct request codes from 100 to 105, three for picking and three for capturing a
     * photo, so each returned result can be told apart by its value.
     */
    private static final int SELECT_PHOTO1 = 100;
    private static final int SELECT_PHOTO2 = 101;
    private static final int SELECT_PHOTO3 = 102;
    private static final int CAPTURE_PHOTO1 = 103;
    private static final int CAPTURE_PHOTO2 = 104;
    private static final int CAPTURE_PHOTO3 = 105;
    /**
     * Injected API facade; provides the companies and languages endpoints used by loadCompanies
     * and loadLanguages.
     */
    @Inject
    private Api api;
    /**
     * Paired with profile_details below; the click and back handlers always set one of the two
     * panels VISIBLE and the other GONE.
     */
    @BindView(R.id.register_details)
    RelativeLayout register_details;
    @BindView(R.id.profile_details)
    RelativeLayout profile_details;

    @BindView(R.id.country_list)
    Spinner country_list;

    @BindView(R.id.city_list)
    Spinner city_list;

    @BindView(R.id.cab_types)
    Spinner cab_types;

    @BindView(R.id.company_name)
    Spinner company_name;

    @BindView(R.id.name)
    EditText name;

    @BindView(R.id.username)
    EditText username;

    @BindView(R.id.password)
    EditText password;

    @BindView(R.id.email)
    EditText email;

    @BindView(R.id.date_of_birth)
    EditText date_of_birth;

    @BindView(R.id.phone)
    EditText phone;

    @BindView(R.id.language_list)
    Spinner language_list;

    @BindView(R.id.img_upload)
    ImageView img_upload;

    @BindView(R.id.identifier)
    EditText identifier;

    @BindView(R.id.registration)
    EditText registration;

    @BindView(R.id.car)
    EditText car;

    @BindView(R.id.spinner_year)
    Spinner spinner_year;

    @BindView(R.id.vehicle_number)
    EditText vehicle_number;

    @BindView(R.id.spinner_plate_type)
    Spinner spinner_plate_type;

    @BindView(R.id.plate_letters_title)
    TableRow plate_letters_title;

    @BindView(R.id.plate_letters_list)
    TableRow plate_letters_list;

    @BindView(R.id.plate_left)
    EditText plate_left;

    @BindView(R.id.plate_middle)
    EditText plate_middle;

    @BindView(R.id.plate_right)
    EditText plate_right;

    @BindView(R.id.plate_number)
    EditText plate_number;

    @BindView(R.id.img_upload2)
    ImageView img_upload2;

    @BindView(R.id.img_upload3)
    ImageView img_upload3;


    /**
     * Backed by languagesNames, so appending names and then calling notifyDataSetChanged refreshes
     * the language spinner without replacing the adapter.
     */
    private ArrayAdapter<String> languageAdapter;
    private CompaniesAdapter companiesAdapter;
    private List<String> languagesNames;
    private ArrayList<Company> companiesByCity;
    /**
     * Stays null until the languages request delivers; setLanguage treats null as "not loaded yet"
     * and defers the choice.
     */
    private List<Language> languages;
    /**
     * ISO code of the chosen language, or a pending choice stored while languages is still null.
     */
    private String selectedLanguage;
    private List<Company> companyList;
    private CityCabs cityCabs;
    private List<CabType> cabTypeList;

    /**
     * Assigned in loadCityCabs before the task starts, then dismissed by LoadCityCabs on either
     * success or failure.
     */
    private AlertDialog progressDialog;

    @Override
    protected int getLayout() {
        return R.layout.activity_edit_profile;
    }

    @Override
    protected ActivityLabel getLabelFromCurrentActivity() {
        return ActivityLabel.EDIT_PROFILE_ACTIVITY;
    }

    /**
     * isShown is false while profile_details is hidden, so a click first returns from the
     * registration panel and only finishes the activity when the profile panel is already showing.
     */
    @OnClick(R.id.previous)
    public void backToPrevious(){
        if(!profile_details.isShown()){
            profile_details.setVisibility(View.VISIBLE);
            register_details.setVisibility(View.GONE);
        }else{
            finish();
        }
    }

    @OnClick(R.id.register_button)
    public void updateProfiles(){
        finish();
    }

    @OnClick(R.id.register_next)
    public void showRegistrationDetails(){
        profile_details.setVisibility(View.GONE);
        register_details.setVisibility(View.VISIBLE);
    }

    /**
     * Same two-step logic as backToPrevious, so system back and the on-screen button behave alike;
     * super is not called, so back never closes the screen directly from the registration panel.
     */
    @Override
    public void onBackPressed() {
        if(!profile_details.isShown()){
            profile_details.setVisibility(View.VISIBLE);
            register_details.setVisibility(View.GONE);
        }else{
            finish();
        }
    }

    /**
     * Inner, non-static task so its callbacks can reach progressDialog and loadCountryList; its
     * injected fields are filled when it is constructed with a context, and call() does the fetch
     * away from the caller.
     */
    public class LoadCityCabs extends RoboAsyncTask<CityCabs> {

        @Inject
        private CityCabs citycabs;

        @Inject
        private RegistrationActivity.CityCabsErrorHandler cityCabsErrorHandler;

        @Inject
        private CityCabsApiConnector apiConnector;

        protected LoadCityCabs(Context context) {
            super(context);
        }

        /**
         * On failure the dialog is closed and the error goes to the shared handler; the country
         * spinner is left unfilled.
         */
        @Override
        protected void onException(final Exception e) throws RuntimeException {
            Log.d("TAG", "LoadingProperties: onException:" + e.getMessage());
            progressDialog.dismiss();
            cityCabsErrorHandler.handleException(e);
        }

        /**
         * Replaces the injected CityCabs with the fetched one and returns it, so onSuccess
         * receives the fresh data.
         */
        @Override
        public CityCabs call() throws Exception {
            citycabs = apiConnector.getCityCabs();
            return citycabs;
        }

        /**
         * The dialog is dismissed before populating, so it closes even if loadCountryList throws.
         */
        @Override
        protected void onSuccess(CityCabs citycabs) throws Exception {
            super.onSuccess(citycabs);
            progressDialog.dismiss();
            loadCountryList(citycabs);
        }
    }

    /**
     * The name and company lists are created before the requests start, because the languages
     * callback appends to languagesNames; the adapters are bound to the spinners afterwards.
     */
    private void initView() {
        languagesNames = new ArrayList<>();
        companiesByCity = new ArrayList<>();
        loadCityCabs();
        loadLanguages();

        languageAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, languagesNames);
        language_list.setAdapter(languageAdapter);
        companiesAdapter = new CompaniesAdapter(this);
        company_name.setAdapter(companiesAdapter);
    }

    /**
     * Ten entries: a "Year" prompt at index 0, then 2010 through 2018; setSelection(0) makes the
     * prompt the initial value.
     */
    private void loadCarYears() {
        List<String> car_models = new ArrayList<String>();
        car_models.add("Year");
        car_models.add("2010");
        car_models.add("2011");
        car_models.add("2012");
        car_models.add("2013");
        car_models.add("2014");
        car_models.add("2015");
        car_models.add("2016");
        car_models.add("2017");
        car_models.add("2018");
        ArrayAdapter<String> dataAdapter = null;
        dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, car_models);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_year.setAdapter(dataAdapter);
        spinner_year.setSelected(true);
        spinner_year.setSelection(0);
    }

    private void loadCityCabs() {
        progressDialog = ProgressDialogFactory.showDialog(this);
        new LoadCityCabs(this).execute();
    }

    /**
     * doOnSubscribe shows the loading indicator and doOnTerminate hides it on both completion and
     * error; onError also hides it. Each delivered list replaces companyList.
     */
    private void loadCompanies() {
        api.getCompaniesApi()
                .getCompanies()
                .compose(ObservableUtils.applyIoSchedulers())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoading();
                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        hideLoading();
                    }
                })
                .subscribe(new NetworkSubscriber<List<Company>>(this) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Log.e("TAG", "error loading companies", e);
                        hideLoading();
                    }

                    @Override
                    public void onNext(List<Company> companies) {
                        Log.d("companyCount",String.valueOf(companies.size()));
                        companyList = companies;
                    }
                });
    }

    /**
     * Keeps the CityCabs for later use and edits the list returned by getCountries in place. The
     * prompt string is inserted only if absent, so a repeat call does not duplicate it. For
     * example, ["A", "B"] becomes [prompt, "A", "B"], and selection 0 shows the prompt.
     */
    private void loadCountryList(CityCabs citycabs) {

        this.cityCabs = citycabs;
        List<String> countries = citycabs.getCountries();

        if (!countries.contains(getString(R.string.register_county))) {
            countries.add(0, getString(R.string.register_county));
        }

        ArrayAdapter<String> dataAdapter = null;
        dataAdapter = new ArrayAdapter<String>(EditProfileActivity.this, android.R.layout.simple_spinner_item, countries);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        country_list.setAdapter(dataAdapter);
        country_list.setSelected(true);
        country_list.setSelection(0);
    }

    /**
     * Three entries with the "Plate Type" prompt at index 0, which is selected first.
     */
    private void loadPlateTypes() {
        List<String> plate_types = new ArrayList<String>();
        plate_types.add("Plate Type");
        plate_types.add("Personal");
        plate_types.add("Company");

        ArrayAdapter<String> dataAdapter = null;
        dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, plate_types);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_plate_type.setAdapter(dataAdapter);
        spinner_plate_type.setSelected(true);
        spinner_plate_type.setSelection(0);
    }

    /**
     * Names are appended in the same order as the list, so spinner position i corresponds to
     * languages.get(i), which setLanguage relies on. The pending selectedLanguage is then applied.
     */
    private void loadLanguages() {
        api.getLanguagesApi()
                .getLanguages()
                .compose(ObservableUtils.applyIoSchedulers())
                .subscribe(new NetworkSubscriber<List<Language>>(this) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Log.e("TAG", "Error loading languages", e);
                    }

                    @Override
                    public void onNext(List<Language> languages) {
                        for (Language language :
                                languages) {
                            languagesNames.add(language.getName());
                        }
                        EditProfileActivity.this.languages = languages;
                        languageAdapter.notifyDataSetChanged();
                        setLanguage(selectedLanguage);
                    }
                });
    }

    /**
     * A call made before languages load only records lang. A null lang falls back to the device
     * language code. The scan selects the first language whose ISO code equals lang; for example,
     * "de" with [en, de] selects position 1. With no match, both the selection and
     * selectedLanguage stay unchanged.
     */
    private void setLanguage(String lang) {
        if (languages == null) {
            selectedLanguage = lang;
            return;
        }

        if (lang == null) {
            lang = Locale.getDefault().getLanguage();
        }

        for (int i = 0; i < languages.size(); i++) {

            if (lang.equals(languages.get(i).getIsoCode())) {
                selectedLanguage = lang;
                language_list.setSelection(i);
                break;
            }
        }
    }

    /**
     * Starts the city cab and language loads each time the activity is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
