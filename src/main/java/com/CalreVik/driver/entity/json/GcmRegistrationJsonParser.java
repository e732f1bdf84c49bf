/*
 * Serialises a GcmRegistration into a JSON object holding just its registration id under
 * gcm_registration_id; nothing here parses in the other direction.
 */
package com.CalreVik.driver.entity.json;

import com.CalreVik.driver.entity.GcmRegistration;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmRegistrationJsonParser {

	private static final String REGISTRATION_ID = "gcm_registration_id";

	public JSONObject toJson(GcmRegistration registration)
			throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(REGISTRATION_ID, registration.getRegistrationId());

		return jsonObject;
	}

}
