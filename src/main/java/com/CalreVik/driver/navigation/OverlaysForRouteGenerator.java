package com.CalreVik.driver.navigation;

/**
 * Route overlay generator; callers use only its style holder, DirectionsOverlayProperties, which
 * carries the colour and stroke width of one route segment.
 */
public class OverlaysForRouteGenerator {

	public static class DirectionsOverlayProperties {

		private int color;
		private int strokeWidth;

		public int getColor() {
			return color;
		}

		public void setColor(int color) {
			this.color = color;
		}

		public int getStrokeWidth() {
			return strokeWidth;
		}

		public void setStrokeWidth(int strokeWidth) {
			this.strokeWidth = strokeWidth;
		}
	}
}
