/*
 * Maps one cab JSON object onto a Driver. The keys name, id, phone, cab_type, car and
 * registration_number are required and throw JSONException when missing. The numeric id is stored
 * as the cab id.
 */
package com.CalreVik.driver.entity.json;

import com.CalreVik.driver.entity.Driver;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverJsonParser implements JsonParser<Driver> {

	public static final String NAME = "name";
	private static final String ID = "id";
	private static final String PHONE = "phone";
	private static final String CAB_TYPE = "cab_type";
	private static final String CAR = "car";
	private static final String REGISTRATION_NUMBER = "registration_number";
	public static final String SMS_BASED = "sms_based";
	public static final String INACTIVE = "inactive";

	@Override
	public Driver parse(JSONObject jsonObject) throws JSONException {
		Driver driver = new Driver();
		driver.setName(jsonObject.getString(NAME));
		driver.setCabId(jsonObject.getLong(ID));
		driver.setPhone(jsonObject.getString(PHONE));
		driver.setCabType(jsonObject.getString(CAB_TYPE));
		driver.setCar(jsonObject.getString(CAR));
		driver.setRegistration(jsonObject.getString(REGISTRATION_NUMBER));

		// isNull is true both for an absent key and for an explicit JSON null, so either case
		// leaves the flag unset instead of throwing.
		if (!jsonObject.isNull(SMS_BASED))
			driver.setSmsBased(jsonObject.getInt(SMS_BASED));
		if (!jsonObject.isNull(INACTIVE))
			driver.setInactive(jsonObject.getInt(INACTIVE));

		return driver;
	}

}
