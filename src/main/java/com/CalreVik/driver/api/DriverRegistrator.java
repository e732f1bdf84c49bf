/*
 * Account calls for a driver: reading, creating and editing registration data, and uploading a
 * profile image. Requests go through HttpHandler with bodies built by RegistrationJsonParser, and
 * the endpoint depends on whether ApiConstants.INCAR_ADMIN is "1". After an edit or a
 * registration, the chosen language is saved to LanguagePreferences and applied to the default
 * locale and the app resources.
 */
package com.CalreVik.driver.api;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.util.Pair;

import com.CalreVik.driver.api2.ApiConstants;
import com.CalreVik.driver.entity.RegistrationData;
import com.CalreVik.driver.http.HttpHandler;
import com.CalreVik.driver.preferences.LanguagePreferences;
import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * driver registrator
 */
public class DriverRegistrator {

    @Inject
    private RegistrationJsonParser jsonParser;
    @Inject
    private HttpHandler httpHandler;
    @Inject
    private LanguagePreferences languagePreferences;
    @Inject
    private Context context;

    private void setLanguage() {
        // The device language is taken, with "fa" rewritten to "ar", and handed to
        // languagePreferences.getLanguage; the value it returns becomes the new default locale.
        String lang = Locale.getDefault().getLanguage().replace("fa", "ar");
        Locale.setDefault(new Locale(languagePreferences.getLanguage(lang)));
        Configuration config = context.getResources().getConfiguration();
        // setLocale exists from API 17; older versions assign the locale field directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(Locale.getDefault());
        } else {
            config.locale = Locale.getDefault();
        }
        // Applies the changed configuration to the resources so that resource lookups use the new
        // locale.
        context.getResources().updateConfiguration(config, null);
    }

    /**
     * @param registrationData form data
     * @param option           when option=profile,change mainactivity's leftmenu
     *                         data
     * @param image            image string filename
     * @throws IOException
     */
    public void edit(RegistrationData registrationData, String option,
                     String image) throws IOException {
        try {
            boolean isAdmin;
            isAdmin = ApiConstants.INCAR_ADMIN.equals("1");
            // option must not be null, since equals is called on it. "profile" sends a PUT with
            // the SSO token and the image name; otherwise the registration form goes to
            // cabs/account, or to cabs/update_all in the admin build.
            if (option.equals("profile")) {// edit profile
                httpHandler.executePutWithSSOToken(ApiConstants.API_URL
                                + "cabs/account",
                        jsonParser.toJSON(registrationData).toString(), image);
            } else if (!isAdmin) {// edit registration form
                httpHandler.executePut(ApiConstants.API_URL + "cabs/account",
                        jsonParser.toJSON(registrationData).toString());
            } else {
                httpHandler.executePut(ApiConstants.API_URL + "cabs/update_all",
                        jsonParser.toJSON(registrationData).toString());
            }
            // Runs only after the PUT returns without throwing, so a request that throws leaves
            // the stored language unchanged.
            languagePreferences.setLanguage(registrationData.getLanguage());
            setLanguage();
        } catch (JSONException e) {
            throw new RuntimeException(
                    "Error parsing registration data. This should not happen", e);
        }
    }

    /**
     * get current user registration data
     *
     * @return
     * @throws IOException
     * @throws JSONException
     */
    public RegistrationData getRegistrationData() throws IOException,
            JSONException {
        JSONObject postIsAdmin = new JSONObject();
        postIsAdmin.put("is_admin", ApiConstants.INCAR_ADMIN); // response
        // varies based
        // on type of
        // the app

        String response = httpHandler.executePost(ApiConstants.API_URL
                + "cabs/account", postIsAdmin.toString());
        Log.d("TAG", "acccountresult" + response);
        // The reply must be a JSON object; a JSONException from parsing it is passed to the
        // caller.
        JSONObject jsonObject = new JSONObject(response);
        Log.d("TAG", "accountJson" + jsonObject.toString());
        return jsonParser.parse(jsonObject);
    }

    public boolean isAdmin() {
        return ApiConstants.INCAR_ADMIN.equals("1");
    }

    /**
     * register
     *
     * @param registrationData registration data
     * @throws IOException
     */
    public void register(RegistrationData registrationData) throws IOException {
        try {
            Log.d("registerdata",
                    jsonParser.toJSON(registrationData).toString());

            Pair<String, Integer> post;
            // Admin builds post to cabs/register_admin and others to cabs/register; the same JSON
            // body is sent either way.
            if (!isAdmin()) {
                post = httpHandler.executePostExtended(ApiConstants.API_URL
                                + "cabs/register",
                        jsonParser.toJSON(registrationData).toString());
            } else {
                post = httpHandler.executePostExtended(ApiConstants.API_URL
                                + "cabs/register_admin",
                        jsonParser.toJSON(registrationData).toString());
            }
            // post.second holds the HTTP status and post.first the body text, which is how the 4xx
            // check below reads them.
            int errorCode = post.second;
            String postString = post.first;
            Log.d("registerdata", "response " + postString);

            // Only a 4xx reply whose body has a non-empty username array stops the registration;
            // for example, {"username":["taken"]} throws BaseError("username taken"). Any other
            // reply, including other 4xx bodies, goes on to save the language.
            if (errorCode >= 400 && errorCode < 500) {
                JSONObject errorJson = new JSONObject(postString);

                if (errorJson.has("username")) {
                    if (errorJson.get("username") instanceof JSONArray) {
                        JSONArray usernameErrors = errorJson
                                .getJSONArray("username");
                        if (usernameErrors.length() > 0) {
                            throw new BaseError("username "
                                    + usernameErrors.getString(0));
                        }
                    }
                }
            }
            languagePreferences.setLanguage(registrationData.getLanguage());
            setLanguage();
        } catch (JSONException e) {
            throw new RuntimeException(
                    "Error parsing registration data. This should not happen", e);
        }
    }

    /**
     * upload image
     *
     * @param selectedImage selected image file
     * @param imageType     image type
     * @param sso_token     user's sso token
     * @throws IOException
     */
    public void uploadImageForEditProfile(File selectedImage, String imageType,
                                          String sso_token) throws IOException {
        // The image is sent with a PUT to cabs/upload_image, together with its type and the
        // caller's SSO token.
        httpHandler.executePutImage(ApiConstants.API_URL
                + "cabs/upload_image", selectedImage, imageType, sso_token);
    }

}
