/*
 * Builds a Properties object from a JSON object that needs a "default" section and may have one
 * section per country code. Timing values and keys are copied from "default" only when present.
 * The helpline phone and logout time come from the section named by iso_code when it exists, and
 * otherwise from "default".
 */
package com.CalreVik.driver.api;

import com.CalreVik.driver.entity.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertiesJsonParser {
    public Properties parse(JSONObject json, String iso_code) throws JSONException {
        Properties properties = new Properties();

        JSONObject def = null;
        // getJSONObject throws JSONException when "default" is missing, so the whole parse fails.
        def = json.getJSONObject("default");
        if(def.has("min_accept_time"))
            properties.setMinAcceptTime(def.getInt("min_accept_time"));
        if(def.has("min_start_time"))
            properties.setMinStartTime(def.getInt("min_start_time"));
        if(def.has("min_end_time")){
            properties.setMinEndTime(def.getInt("min_end_time"));
        }
        if(def.has("android_place_key")){
            properties.setGooglePlacesKey(def.getString("android_place_key"));
        }
        if(def.has("s3_secret")){
            properties.setS3_secret(def.getString("s3_secret"));

        }

        // When the country section exists, any field it lacks stays unset with no fallback to
        // "default"; for example {"default":{"phone_no":"1"},"IN":{}} with "IN" leaves the phone
        // unset.
        if(iso_code!=null&&!iso_code.equals("")&&json.has(iso_code)){
            JSONObject country = null;
            country = json.getJSONObject(iso_code);
            if(country.has("phone_no")){
                properties.setHelplinePhone(country.getString("phone_no"));
            }
            if(country.has("logout_time")){
                properties.setLogoutTime(country.getInt("logout_time"));
            }
        }
        else{
            // Unlike the other keys, phone_no is required here: getString throws JSONException
            // when "default" lacks it.
            properties.setHelplinePhone(def.getString("phone_no"));
            if(def.has("logout_time")){
                properties.setLogoutTime(def.getInt("logout_time"));
            }
        }

        return properties;
    }
}
