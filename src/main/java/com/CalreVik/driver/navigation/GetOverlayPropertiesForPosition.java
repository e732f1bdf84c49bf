/*
 * Gives the route segment at a given index a colour, cycling through COLORS by remainder, and a
 * stroke width of 6; with one colour every segment is blue. The position must be non-negative.
 */
package com.CalreVik.driver.navigation;

import android.graphics.Color;

public class GetOverlayPropertiesForPosition {

	private static final int DEFAULT_STROKE_WIDTH = 6;

	private static final int COLORS[] = new int[]{Color.BLUE};

	public OverlaysForRouteGenerator.DirectionsOverlayProperties getPropertiesForPosition(int position) {

		OverlaysForRouteGenerator.DirectionsOverlayProperties properties = new OverlaysForRouteGenerator.DirectionsOverlayProperties();
		properties.setColor(COLORS[position % COLORS.length]);
		properties.setStrokeWidth(DEFAULT_STROKE_WIDTH);

		return properties;
	}
}
