/*
 * Shows a read-only driver profile. On creation it starts loader 0, whose ProfileLoader fetches
 * the profile JSON in the background using the stored SSO token. onLoadFinished copies the fields
 * into text views and loads the photo with Picasso, then hides the loading indicator that
 * onCreateLoader showed. The edit icon opens the registration screen in profile mode, and a result
 * with request code 0 recreates this activity. Back always goes to the home screen.
 */
package com.CalreVik.driver.ui.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.OnClick;

import cn.gavinliu.android.lib.shapedimageview.ShapedImageView;

import com.CalreVik.driver.Intents;
import com.CalreVik.driver.R;
import com.CalreVik.driver.RoboAsyncTaskLoader;
import com.CalreVik.driver.api.GetJsonFromServerManager;
import com.CalreVik.driver.base.navigated.ActivityLabel;
import com.CalreVik.driver.base.navigated.BaseNavigatedActivity;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.CalreVik.driver.ui.registration.RegistrationActivity;
import com.CalreVik.driver.ui.widgets.CustomTextView;
import com.google.inject.Inject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends BaseNavigatedActivity implements LoaderManager.LoaderCallbacks<JSONObject> {

    private AlertDialog progressDialog;

    @BindView(R.id.iv_edit_profile)
    ImageView iv_edit_profile;

    @BindView(R.id.tv_edit_profile)
    CustomTextView tv_edit_profile;

    @BindView(R.id.siv_pict_profile)
    ShapedImageView siv_pict_profile;

    @BindView(R.id.tv_driver_name_profile)
    CustomTextView tv_driver_name_profile;

    @BindView(R.id.tv_id_driver_profile)
    CustomTextView tv_id_driver_profile;

    @BindView(R.id.tv_phone_driver_profile)
    CustomTextView tv_phone_driver_profile;

    @BindView(R.id.tv_email_driver_profile)
    CustomTextView tv_email_driver_profile;

    @BindView(R.id.tv_name_car_profile)
    CustomTextView tv_name_car_profile;

    @BindView(R.id.tv_type_car_profile)
    CustomTextView tv_type_car_profile;

    @BindView(R.id.tv_plate_driver_profile)
    CustomTextView tv_plate_driver_profile;

    @BindView(R.id.tv_color_plate_driver_profile)
    CustomTextView tv_color_plate_driver_profile;

    @BindView(R.id.tv_passenger_driver_profile)
    CustomTextView tv_passenger_driver_profile;

    @BindView(R.id.tv_city_driver_profile)
    CustomTextView tv_city_driver_profile;


    @Override
    protected int getLayout() {
        return R.layout.activity_profile;
    }

    @Override
    protected ActivityLabel getLabelFromCurrentActivity() {
        return ActivityLabel.PROFILE_ACTIVITY;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loader id 0 with no arguments; initLoader creates the loader through onCreateLoader only
        // if none with that id exists yet.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Any result carrying request code 0 triggers the reload, whatever the resultCode, including a
     * cancelled edit.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reload the profile after returning from the edit screen
        if (requestCode == 0) {
            recreate();
        }
    }

    /**
     * Back always opens the home screen and finishes this one; super is not called, so the default
     * back behavior does not run.
     */
    @Override
    public void onBackPressed() {
        Intents.openHomescreenActivity(this);
        finish();
    }

    @OnClick(R.id.iv_edit_profile)
    public void goToEditProfileClick() {
        new RegistrationActivity.Runner().start(this, true, 0, "profile");
    }

    /**
     * Pairs showLoading with the hideLoading at the end of onLoadFinished; runs only when loader 0
     * is first created.
     */
    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
        showLoading();
        return new ProfileLoader(this);
    }

    /**
     * Null data, meaning the fetch failed, leaves the views untouched, but hideLoading still runs.
     * A missing key throws JSONException, which skips the remaining fields and the picture; fields
     * already set keep their values. The city line is built as "city, country", for example
     * "Paris, France", and getString turns a numeric car_capacity such as 4 into "4".
     */
    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
        if (data != null) {
            try {
                tv_driver_name_profile.setText(data.getString("name"));
                tv_email_driver_profile.setText(data.getString("email"));
                tv_phone_driver_profile.setText(data.getString("phone"));
                tv_city_driver_profile.setText(data.getJSONObject("cab_category_type").getString("city") + ", " + data.getJSONObject("cab_category_type").getString("country"));
                tv_id_driver_profile.setText(data.getString("id"));
                tv_name_car_profile.setText(data.getString("car"));
                tv_type_car_profile.setText(data.getJSONObject("cab_category_type").getString("display_category_name"));
                tv_passenger_driver_profile.setText(data.getJSONObject("cab_category_type").getString("car_capacity"));
                tv_plate_driver_profile.setText(data.getString("registration_number"));
                // The launcher icon shows until the download finishes; fit and centerCrop scale
                // the picture to the view's bounds and crop the overflow.
                RequestCreator requestCreator = Picasso.with(this).load(data.getString("driver_img_link"));
                requestCreator.placeholder(R.mipmap.ic_launcher);
                requestCreator.fit();
                requestCreator.centerCrop();
                requestCreator.placeholder(R.mipmap.ic_launcher);
                requestCreator.into(siv_pict_profile);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        hideLoading();
    }

    @Override
    public void onLoaderReset(Loader<JSONObject> loader) {

    }

    /**
     * Static, so it holds no reference to the activity; its login preferences and JSON manager are
     * injected.
     */
    public static class ProfileLoader extends RoboAsyncTaskLoader<JSONObject> {

        @Inject
        private LoginPreferences loginPreferences;

        @Inject
        private GetJsonFromServerManager getJsonFromServerManager;

        public ProfileLoader(Context context) {
            super(context);
        }

        /**
         * forceLoad on every start makes each start fetch fresh data instead of reusing a cached
         * result.
         */
        @Override
        protected void onStartLoading() {
            super.onStartLoading();

            forceLoad();
        }

        /**
         * Any exception is logged and turned into null, which onLoadFinished treats as no data.
         */
        @Override
        public JSONObject loadInBackground() {
            try {
                JSONObject jsonObject = getJsonFromServerManager.getProfiles(loginPreferences.getSsoToken());
                return jsonObject;
            } catch (Exception e) {
                Log.e(ProfileLoader.class.getName(), "Error during downloading orders", e);
            }

            return null;
        }
    }
}
