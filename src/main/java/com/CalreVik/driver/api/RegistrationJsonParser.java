/*
 * Converts driver registration data between org.json objects and RegistrationData. parse reads a
 * server reply: the base keys are read with getString, which throws JSONException if any is
 * absent, while optional keys are read only when has or isNull allows it. toJSON builds a request
 * body. It always sends the profile and device fields, adds image and storage fields only when the
 * data is not an edit, and adds balance and status fields only in admin mode. In both directions,
 * admin mode means ApiConstants.INCAR_ADMIN equals "1".
 */
package com.CalreVik.driver.api;

import android.util.Log;

import com.CalreVik.driver.api2.ApiConstants;
import com.CalreVik.driver.entity.RegistrationData;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationJsonParser {

    /**
     * Throws JSONException on the first missing required key, so a partial reply never yields a
     * partly filled object.
     */
    public RegistrationData parse(JSONObject json) throws JSONException {
        RegistrationData registrationData = new RegistrationData();
        registrationData.setLicenseId(json.getString("license_id"));
        registrationData.setUsername(json.getString("username"));
        registrationData.setName(json.getString("name"));
        registrationData.setEmail(json.getString("email"));
        registrationData.setCar(json.getString("car"));
        registrationData.setRegistration(json.getString("registration_number"));
        registrationData.setPhone(json.getString("phone"));
        // The reply's "invite_code" fills the referral code, while toJSON sends that same field
        // back under "referral_code".
        if (json.has("invite_code")) {
            registrationData.setReferral_code(json.getString("invite_code"));
        }
        registrationData.setCompanyName(json.getString("company_name"));
        registrationData.setDriverImgLink(json.getString("driver_img_link"));
        registrationData.setLicenceImgLink(json.getString("licence_img_link"));
        registrationData.setCarImgLink(json.getString("car_img_link"));
        // Skips both an absent key and an explicit JSON null, so the city setter is not called in
        // either case.
        if (json.has("city") && !json.isNull("city")) {
            registrationData.setCity(json.getString("city"));
        }
        if (json.has("date_of_birth") && !json.isNull("date_of_birth")) {
            registrationData.setDriverBirth(json.getString("date_of_birth"));
        }
        if (json.has("display_category_name") && !json.isNull("display_category_name")) {
            registrationData.setCategoryName(json.getString("display_category_name"));
        }
        // language and country are guarded only by has, not by isNull.
        if (json.has("language")) {
            registrationData.setLanguage(json.getString("language"));
        }
        if (json.has("country")) {
            registrationData.setCountry(json.getString("country"));
        }
        // The admin fields are read only in admin mode, and cab_type and current_balance are then
        // required.
        if (ApiConstants.INCAR_ADMIN.equals("1")) {
            Log.d("Car Type:", json.getString("cab_type"));
            Log.d("Current Balance:", json.getString("current_balance"));
            registrationData.setType(json.getString("cab_type"));
            registrationData.setBalance(json.getString("current_balance"));
            // org.json isNull is true for an absent key as well as a null one, so a reply without
            // "inactive" leaves the field unset instead of throwing.
            if (!json.isNull("inactive")) {
                registrationData.setInactive(json.getInt("inactive"));
            }
            if (!json.isNull("sms_based")) {
                registrationData.setSMSBased(json.getInt("sms_based"));
            }
        }
        return registrationData;

    }

    /**
     * JSONObject.put with a null value removes the key, so any null String field is simply left
     * out of the body rather than sent as null.
     */
    public JSONObject toJSON(RegistrationData data) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("cab_type", data.getType());
        json.put("license_id", data.getLicenseId());
        json.put("username", data.getUsername());
        json.put("name", data.getName());
        json.put("email", data.getEmail());
        json.put("car", data.getCar());
        json.put("registration_number", data.getRegistrationNumber());
        json.put("phone", data.getPhone());
        json.put("referral_code", data.getReferral_code());
        json.put("password", data.getPassword());
        json.put("language", data.getLanguage());
        json.put("country", data.getCountry());
        json.put("city", data.getCity());
        json.put("company_name", data.getCompanyName());
        json.put("date_of_birth", data.getDriverBirth());
        json.put("cab_category_type_id", data.getCategoryId());
        json.put("cab_year", data.getCarYear());
        json.put("plate_type", data.getPlateType());
        json.put("plate_letter_left", data.getPlateLeft());
        json.put("plate_letter_middle", data.getPlateMiddle());
        json.put("plate_letter_right", data.getPlateRight());
        json.put("plate_number", data.getPlateNumber());
        json.put("vehicle_sequence_number", data.getVehicleNumber());
        // An edit omits the image links, image names, bucket, folder and company_id, so a profile
        // update does not resend the uploaded image data.
        if (!data.isEdit()) {
            json.put("driver_img_link", data.getDriverImgLink());
            json.put("licence_img_link", data.getLicenceImgLink());
            json.put("car_img_link", data.getCarImgLink());
            json.put("bucket", data.getBucket());
            json.put("folder", data.getFolder());
            json.put("driver_img_name", data.getDriverImgName());
            json.put("licence_img_name", data.getLicenceImgName());
            json.put("car_img_name", data.getCarImgName());
            json.put("company_id", data.getCompanyId());
        }
        // Admin requests also carry the balance, the sms and inactive flags, and the is_admin
        // marker, mirroring the admin block in parse.
        if (ApiConstants.INCAR_ADMIN.equals("1")) {
            Log.d("Current Balance:", data.getBalance());
            json.put("current_balance", data.getBalance());
            json.put("sms_based", data.getSMSBased());
            json.put("inactive", data.getInactive());
            json.put("is_admin", ApiConstants.INCAR_ADMIN);
        }
        // The app version comes from ApiConstants rather than from the data object; the device
        // fields below are sent on every request.
        json.put("app_version", ApiConstants.DRIVER_APP_VERSION);
        json.put("phone_model", data.getPhoneModel());
        json.put("os", data.getOs());
        json.put("os_version", data.getOsVersion());
        json.put("upgraded_at", data.getUpgradedAt());
        json.put("imei", data.getPhoneImei());
        return json;
    }
}
