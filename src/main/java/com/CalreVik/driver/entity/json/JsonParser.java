/*
 * Common contract: turn one JSONObject into a T, throwing JSONException on bad input.
 */
package com.CalreVik.driver.entity.json;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonParser<T> {
	
	T parse(JSONObject jsonObject) throws JSONException;

}
