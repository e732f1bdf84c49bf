/*
 * Fetches a route between two points by chaining three injected collaborators: the URL generator
 * builds the request, the HTTP handler returns the response as JSON, and the parser turns that
 * JSON into a Route.
 */
package com.CalreVik.driver.navigation;

import com.CalreVik.driver.entity.Route;
import com.CalreVik.driver.http.HttpHandler;
import com.google.android.gms.maps.model.LatLng;
import com.google.inject.Inject;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteProvider
{
	@Inject
	private RouteApiUrlGenerator routeApiUrlGenerator;
	
	@Inject
	private RouteJsonParser routeJsonParser;
	
	@Inject
	private HttpHandler httpHandler;
	
	/**
	 * Any JSONException from parsing propagates to the caller, and the method also declares
	 * IOException; it returns no partial result.
	 */
	public Route getRouteBetweenPoints( LatLng startPoint, LatLng endPoint )
			throws IOException, JSONException
	{
		String url = routeApiUrlGenerator.generateUrl( startPoint, endPoint );
		JSONObject json = httpHandler.getJSONFromWebservice( url );
		Route route = routeJsonParser.parse( json );
		return route;
	}
}
