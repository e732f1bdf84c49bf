/*
 * Downloads cab type records from one of two web service endpoints and turns them into a CityCabs
 * index. Both fetch methods pass the JSON array to parse. parse converts every element with the
 * injected CabTypeJsonParser and files it under the cab's own country and city.
 */
package com.CalreVik.driver.fare;

import com.CalreVik.driver.api2.ApiConstants;
import com.CalreVik.driver.entity.CabType;
import com.CalreVik.driver.entity.json.CabTypeJsonParser;
import com.CalreVik.driver.http.HttpHandler;
import com.google.inject.Inject;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class CityCabsApiConnector {
	@Inject
	private CabTypeJsonParser cabTypeJsonParser;

	@Inject
	private HttpHandler httpHandler;

	public CityCabs getCabFares() throws IOException, JSONException {
		return parse(httpHandler
				.getJSONArrayFromWebservice(ApiConstants.API_URL
						+ "fares/city_info"));
	}

	public CityCabs getCityCabs() throws IOException, JSONException {
		return parse(httpHandler
				.getJSONArrayFromWebservice(ApiConstants.API_URL
						+ "cab_types/fetch_cab_types"));
	}

	/**
	 * An empty array yields an empty CityCabs. An element that is not a JSON object makes
	 * getJSONObject throw JSONException.
	 */
	public CityCabs parse(JSONArray jsonCabArray) throws JSONException {
		CabType cab;
		CityCabs cabs = new CityCabs();
		for (int i = 0, len = jsonCabArray.length(); i < len; i++) {
			cab = cabTypeJsonParser.parse(jsonCabArray.getJSONObject(i));
			cabs.addCityCountryCab(cab.getCountry(), cab.getCity(), cab);
		}
		return cabs;
	}
}
