/*
 * Builds the URL of a Directions API JSON request from a start point and an end point.
 */
package com.CalreVik.driver.navigation;

import com.CalreVik.driver.api2.ApiConstants;
import com.google.android.gms.maps.model.LatLng;

public class RouteApiUrlGenerator
{
	private static final String GOOGLE_MAPS_BASE_URL = ApiConstants.GOOGLE_API_URL + "maps/api/directions/json?sensor=false&";
	
	public String generateUrl( LatLng startPoint, LatLng endPoint )
	{
		// Each point becomes "lat,lng" using Java's default double formatting; for example, (52.5,
		// 13.4) gives "origin=52.5,13.4".
		return GOOGLE_MAPS_BASE_URL + "origin=" + startPoint.latitude + "," + startPoint.longitude
				+ "&destination=" + endPoint.latitude + "," + endPoint.longitude;
	}
}
