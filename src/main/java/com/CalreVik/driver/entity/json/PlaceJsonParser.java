/*
 * Converts between Place entities and address/latitude/longitude JSON. asJson writes a place's
 * description under address, and parse reads that key back into the description.
 */
package com.CalreVik.driver.entity.json;

import com.CalreVik.driver.entity.MapCoordinates;
import com.CalreVik.driver.entity.Place;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceJsonParser implements JsonParser<Place> {

	public static final String ID = "id";
	public static final String ADDRESS = "address";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";

	public JSONObject asJson(Place place) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(ADDRESS, place.getDescription());
		jsonObject.put(LATITUDE, place.getLatitude());
		jsonObject.put(LONGITUDE, place.getLongitude());
		return jsonObject;
	}

	@Override
	public Place parse(JSONObject jsonObject) throws JSONException {
		// parse returns null, not an empty Place, unless both latitude and longitude are present
		// and non-null.
		Place place = null;
		if (!jsonObject.isNull(LATITUDE) && !jsonObject.isNull(LONGITUDE)) {
			place=new Place();
			if(jsonObject.has(ADDRESS)) {
				place.setDescription(jsonObject.getString(ADDRESS));
			}

			MapCoordinates mapCoordinates = new MapCoordinates();
			// An empty-string coordinate becomes 0; anything else goes through getDouble, which
			// also accepts numeric strings. So "" gives 0.0 and "12.5" gives 12.5, while "abc"
			// throws.
			double latitude=jsonObject.getString(LATITUDE).equals("")?0:jsonObject.getDouble(LATITUDE);
			double longitude=jsonObject.getString(LONGITUDE).equals("")?0:jsonObject.getDouble(LONGITUDE);
			mapCoordinates.setLatitude(latitude);
			mapCoordinates.setLongitude(longitude);

			place.setMapCoordinates(mapCoordinates);
			return place;
		}
		return place;
	}

}
