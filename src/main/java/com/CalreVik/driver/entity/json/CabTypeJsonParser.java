/*
 * Builds a CabType from one JSON object. Country, city, category and display_category_name are
 * required, so if one is missing a JSONException is thrown and no CabType is returned. Every other
 * key is copied only when present. Fares, hours, refresh interval and flags are read as ints, and
 * the two cost fields as doubles.
 */
package com.CalreVik.driver.entity.json;

import com.CalreVik.driver.entity.CabType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CabTypeJsonParser implements JsonParser<CabType> {

	@Override
	public CabType parse(JSONObject jsonObject) throws JSONException {

		CabType cabType = new CabType();

		cabType.setCountry(jsonObject.getString("country"));
		cabType.setCity(jsonObject.getString("city"));
		if (jsonObject.has("id"))
			cabType.setId(jsonObject.getString("id"));
		cabType.setCategory(jsonObject.getString("category"));
		cabType.setDisplayCategoryName(jsonObject.getString("display_category_name"));
		if (jsonObject.has("menu_option"))
			cabType.setMenuOption(jsonObject.getString("menu_option"));
		if (jsonObject.has("language"))
			cabType.setLanguage(jsonObject.getString("language"));
		if(jsonObject.has("alarm"))
			cabType.setAlarm(jsonObject.getInt("alarm"));
		if (jsonObject.has("cancel_cost"))
		cabType.setCancelCost(jsonObject.getDouble("cancel_cost"));
		if (jsonObject.has("no_show_cost"))
		cabType.setNoShowCost(jsonObject.getDouble("no_show_cost"));
		if (jsonObject.has("currency"))
		cabType.setCurrency(jsonObject.getString("currency"));
		if (jsonObject.has("min_hrs_to_accept"))
			cabType.setMinHrsToAcceptJob(jsonObject.getInt("min_hrs_to_accept"));

		if (jsonObject.has("day"))
			cabType.setDayFare(jsonObject.getInt("day"));

		if (jsonObject.has("night"))
			cabType.setNightFare(jsonObject.getInt("night"));

		if (jsonObject.has("minimum"))
			cabType.setMinDistance(jsonObject.getInt("minimum"));

		if (jsonObject.has("subsequent_dis_unit"))
			cabType.setSubsDistUnit(jsonObject.getString("subsequent_dis_unit"));

		if (jsonObject.has("show_p2p_total"))
			cabType.setShowP2PTotal(jsonObject.getInt("show_p2p_total"));

		if (jsonObject.has("loc_refresh_interval"))
			cabType.setLocRefreshInterval(jsonObject.getInt("loc_refresh_interval"));

		if (jsonObject.has("hide_fee_info"))
			cabType.setHideFeeInfo(jsonObject.getInt("hide_fee_info"));

		if (jsonObject.has("start_day_hr"))
			cabType.setStartDayHr(jsonObject.getInt("start_day_hr"));

		if (jsonObject.has("start_night_hr"))
			cabType.setStartNightHr(jsonObject.getInt("start_night_hr"));

		if (jsonObject.has("unlimit-bal"))
			cabType.setUnlimitBal(jsonObject.getInt("unlimit-bal"));

		if (jsonObject.has("unlimit-days"))
			cabType.setUnlimitDays(jsonObject.getInt("unlimit-days"));

		if (jsonObject.has("meter_layout")) {
			cabType.setMeterLayout(jsonObject.getString("meter_layout"));
		}
		// The widget list is set only when the value really is an array; a string or null under
		// this key is ignored and the list stays unset. Each element is taken with getString, so
		// numeric elements end up as their text form.
		if (jsonObject.has("meter_layout_widgets") && jsonObject.get("meter_layout_widgets") instanceof JSONArray) {

			JSONArray meterLayoutWidgetsArray = jsonObject.getJSONArray("meter_layout_widgets");
			List<String> earnings = new ArrayList<>();

			for (int j = 0; j < meterLayoutWidgetsArray.length(); j++) {
				earnings.add(meterLayoutWidgetsArray.getString(j));
			}
			cabType.setMeterLayoutWidgets(earnings);
		}

		// When the key is absent the wait time is set to 20000, so after parse this field has been
		// set on both paths.
		if (jsonObject.has("wait_time_driver_to_accept_job"))
			cabType.setWaitTimeToAcceptJob(jsonObject.getInt("wait_time_driver_to_accept_job"));
		else
			cabType.setWaitTimeToAcceptJob(20000);

		// assign_job must be a JSON boolean or the text true/false; any other value makes
		// getBoolean throw.
		if (jsonObject.has("assign_job"))
			cabType.setAssignJob(jsonObject.getBoolean("assign_job"));
		return cabType;
	}

}
