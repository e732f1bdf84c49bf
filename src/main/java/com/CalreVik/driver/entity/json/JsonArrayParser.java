package com.CalreVik.driver.entity.json;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Turns a JSON array into a list: plain values as they are, objects through a JsonParser.
 */
public class JsonArrayParser<T> {

	public JsonArrayParser() {
	}

	/**
	 * For arrays of plain values (strings, numbers). An element of another type than T throws
	 * ClassCastException when it is read from the list.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<T> getParsedArray(JSONArray jsonArray) throws JSONException {
		ArrayList<T> result = new ArrayList<>();
		for (int i = 0; i < jsonArray.length(); i++) {
			result.add((T) jsonArray.get(i));
		}
		return result;
	}

	/**
	 * For arrays of objects; each element must be a JSON object that the parser accepts.
	 */
	public ArrayList<T> getParsedArray(JSONArray jsonArray, JsonParser<T> parser) throws JSONException {
		ArrayList<T> result = new ArrayList<>();
		for (int i = 0; i < jsonArray.length(); i++) {
			result.add(parser.parse(jsonArray.getJSONObject(i)));
		}
		return result;
	}
}
