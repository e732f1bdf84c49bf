/*
 * Builds one polyline per consecutive pair of waypoints on a background thread. For each pair it
 * fetches a route from RouteProvider, styles it by segment index, and copies the route's points
 * into the polyline. On success it publishes the distance to ApiConstants.distance and hands the
 * polylines to the listener. Failures are only logged, so the listener is not called on them. The
 * Runner starts a fresh task on every call and does not cancel earlier ones.
 */
package com.CalreVik.driver.navigation;

import android.content.Context;
import android.util.Log;

import com.CalreVik.driver.api2.ApiConstants;
import com.CalreVik.driver.entity.Route;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import roboguice.util.RoboAsyncTask;

public class GetRouteOverlaysAsyncTask extends RoboAsyncTask<List<PolylineOptions>> {

	private List<GeoPointAndDrawable> geoPoints;

	/**
	 * Each segment overwrites this value, so it holds the last segment's result and stays 0 when
	 * there are fewer than two points. Integer division truncates, so 2999 / 1000 gives 2.
	 */
	private int distance=0;
	@Inject
	private GetOverlayPropertiesForPosition getOverlayPropertiesForPosition;

	@Inject
	private RouteProvider routeProvider;

	private NewOverlaysListener	newOverlaysListener;

	@Inject
	private OverlaysForRouteGenerator overlaysForRouteGenerator;

	/**
	 * Logging here replaces any rethrow, so an IOException or JSONException from call() ends the
	 * task quietly.
	 */
	@Override
	protected void onException( Exception e ) throws RuntimeException {
		Log.e( GetRouteOverlaysAsyncTask.class.getName(), "Error", e );
	}

	public GetRouteOverlaysAsyncTask( Context context, List<GeoPointAndDrawable> geoPoints, NewOverlaysListener newOverlaysListener ) {
		super( context );

		this.geoPoints = geoPoints;
		this.newOverlaysListener = newOverlaysListener;
	}

	@Override
	public List<PolylineOptions> call() throws IOException, JSONException {

		List<PolylineOptions> overlays = new ArrayList<PolylineOptions>();

		PolylineOptions polylineOptions;
		Route route;
		LatLng preLocation = null;
		int count = 0;
		for ( GeoPointAndDrawable geoPoint : geoPoints ) {
			// The first point only seeds preLocation. n points give n-1 polylines, and an empty or
			// single-point list gives an empty list.
			if ( preLocation != null ) {
				route = routeProvider.getRouteBetweenPoints( preLocation, geoPoint.getLatLng() );
				// count is the zero-based index of the segment, which selects its style.
				OverlaysForRouteGenerator.DirectionsOverlayProperties propertiesForPosition = getOverlayPropertiesForPosition.getPropertiesForPosition( count );
				polylineOptions = new PolylineOptions();
				polylineOptions.width( propertiesForPosition.getStrokeWidth() );
				polylineOptions.color( propertiesForPosition.getColor() );
				distance = route.getDistance()/ 1000;
				for ( int i = 0; i < route.getPointsList().size(); i++ ) {
					polylineOptions.add( route.getPointsList().get(i).getLatLng() );
				}
				overlays.add( polylineOptions );

				count++;
			}

			preLocation = geoPoint.getLatLng();

		}
		return overlays;
	}

	@Override
	public void onSuccess( List<PolylineOptions> overlays ) {
		ApiConstants.distance = distance;
		newOverlaysListener.onNewOverlays( overlays );

	}

	public static class Runner {

		@Inject
		private Context	context;

		public void startTask( List<GeoPointAndDrawable> geoPoints, NewOverlaysListener newOverlaysListener ) {
			new GetRouteOverlaysAsyncTask( context, geoPoints, newOverlaysListener ).execute();

		}

	}

}
