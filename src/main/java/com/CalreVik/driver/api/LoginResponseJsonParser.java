/*
 * Maps the server's login reply into a LoginResponse, with the cab type parsed by the injected
 * CabTypeJsonParser. Guice shares one instance as a singleton.
 */
package com.CalreVik.driver.api;

import com.CalreVik.driver.entity.LoginResponse;
import com.CalreVik.driver.entity.json.CabTypeJsonParser;
import com.CalreVik.driver.entity.json.JsonParser;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * login response json parser
 */

@Singleton
public class LoginResponseJsonParser implements JsonParser<LoginResponse> {

    public static final String PUBNUB_CHANNEL = "pubnub_channel";
    public static final String TOKEN = "sso_token";
    public static final String VERSION = "version";
    public static final String CAB_TYPE = "cab_category_type";
    public static final String ID = "id";
    private static final String LANGUAGE = "language";
    private static final String IS_CORPORATE = "is_corporate_driver";
    private static final String AVAILABILITY_STATUS = "availability_status";

    @Inject
    CabTypeJsonParser cabTypeJsonParser;

    @Override
    public LoginResponse parse(JSONObject json) throws JSONException {
        LoginResponse loginResponse = new LoginResponse();

        // id, sso_token, language, is_corporate_driver, cab_category_type and version are
        // required; a missing key makes the getter throw JSONException and the whole parse fails.
        loginResponse.setId(json.getLong(ID));
        loginResponse.setToken(json.getString(TOKEN));
        loginResponse.setLanguage(json.getString(LANGUAGE));

        loginResponse.setCorporate(json.getBoolean(IS_CORPORATE));

        // The channel is optional. A JSON null reads back as the text "null" through getString, so
        // both that and an empty string leave the channel unset.
        if (json.has(PUBNUB_CHANNEL) && json.get(PUBNUB_CHANNEL) != null && !json.getString(PUBNUB_CHANNEL).equals("null") && !json.getString(PUBNUB_CHANNEL).equals("")) {
            loginResponse.setPubnub_channel(json.getString(PUBNUB_CHANNEL));
        }

        loginResponse.setType(cabTypeJsonParser.parse(json.getJSONObject(CAB_TYPE)));

        loginResponse.setVersion(json.getString(VERSION));

        // availability_status is optional; without it, the LoginResponse keeps whatever default it
        // has.
        if (json.has(AVAILABILITY_STATUS)) {
            loginResponse.setAvailabilityStatus(json
                    .getInt(AVAILABILITY_STATUS));
        }

        return loginResponse;
    }

}
