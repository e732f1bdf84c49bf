/*
 * Builds the login request body from LoginData. The username goes out under the key "phone",
 * alongside the GCM registration id, the PIN and the PIN id.
 */
package com.CalreVik.driver.api;

import android.util.Log;

import com.CalreVik.driver.entity.LoginData;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDataJsonParser {
    public JSONObject toJSON(LoginData loginData) throws JSONException {
        JSONObject json = new JSONObject();

        json.put("phone", loginData.getUsername());
        json.put("gcm_registration_id", loginData.getGcm_registration_id());
        json.put("pin", loginData.getPin());
        json.put("pin_id", loginData.getPin_id());
        Log.d("LoginDataJsonParser", "toJSON: built login request");
        return json;
    }
}
