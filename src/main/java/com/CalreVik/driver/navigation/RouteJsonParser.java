/*
 * Turns a Directions API JSON response into a Route. It reads only the first route and its first
 * leg. It takes the leg's distance and duration values, sets the pickup estimate to 0, and decodes
 * the route's encoded overview polyline into a list of coordinates.
 */
package com.CalreVik.driver.navigation;

import android.util.Log;

import com.CalreVik.driver.entity.MapCoordinates;
import com.CalreVik.driver.entity.Route;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteJsonParser
{
	public static final String ROUTES = "routes";
	public static final String LEGS = "legs";
	public static final String VALUE = "value";
	public static final String OVERVIEW_POLYLINE = "overview_polyline";
	public static final String DISTANCE = "distance";
	public static final String DURATION = "duration";
	
	public Route parse( JSONObject jObject ) throws JSONException
	{
		Route route = new Route();
		Gson gson = new Gson();
		
		Log.d( "TAG", "direction object" + gson.toJson( jObject ) );
		
		// getJSONArray and getJSONObject(0) throw JSONException when a key is absent or the array
		// is empty, so a response with no routes or no legs fails here and does not yield an empty
		// Route.
		JSONArray jRoutes = jObject.getJSONArray( ROUTES );
		JSONObject jMainRoute = jRoutes.getJSONObject( 0 );
		String encodedString = jMainRoute.getJSONObject( OVERVIEW_POLYLINE )
				.getString( "points" );
		
		JSONArray jLegs = jMainRoute.getJSONArray( LEGS );
		
		JSONObject jLeg = jLegs.getJSONObject( 0 );
		route.setDistance( jLeg.getJSONObject( DISTANCE ).getInt( VALUE ) );
		route.setEstimatedPickupTime( 0 );
		// The leg's duration value is stored as the estimated arrival time.
		route.setEstimatedArrivalTime( jLeg.getJSONObject( DURATION ).getInt( VALUE ) );
		
		List<MapCoordinates> list = decodePoly( encodedString );
		for ( MapCoordinates point : list )
		{
			route.addPoint( point );
		}
		
		return route;
	}
	
	// Decodes a Google encoded polyline into coordinates
	private List<MapCoordinates> decodePoly( String encoded )
	{
		
		List<MapCoordinates> poly = new ArrayList<MapCoordinates>();
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;
		
		// Each point is two numbers, a latitude delta followed by a longitude delta. Each number
		// is read five bits per character, least significant bits first. A string that ends
		// part-way through a number makes charAt throw.
		while ( index < len )
		{
			int b, shift = 0, result = 0;
			do
			{
				// Subtracting 63 recovers the 6-bit chunk; bit 0x20 marks that another chunk
				// follows, and the low five bits are shifted into place.
				b = encoded.charAt( index++ ) - 63;
				result |= ( b & 0x1f ) << shift;
				shift += 5;
			}
			while ( b >= 0x20 );
			// The lowest bit carries the sign: result 4 gives 4 >> 1 = 2, while result 3 is odd
			// and gives ~(3 >> 1) = ~1 = -2.
			int dlat = ( ( result & 1 ) != 0 ? ~( result >> 1 ) : ( result >> 1 ) );
			lat += dlat;
			
			shift = 0;
			result = 0;
			do
			{
				b = encoded.charAt( index++ ) - 63;
				result |= ( b & 0x1f ) << shift;
				shift += 5;
			}
			while ( b >= 0x20 );
			int dlng = ( ( result & 1 ) != 0 ? ~( result >> 1 ) : ( result >> 1 ) );
			lng += dlng;
			
			// Values are running sums of deltas in units of 1e-5 degrees, so lat 3850000 becomes
			// 38.5.
			MapCoordinates p = new MapCoordinates( ( ( (double) lat / 1E5 ) ), ( ( (double) lng / 1E5 ) ) );
			poly.add( p );
		}
		
		return poly;
	}
}
