/*
 * Pairs a map coordinate with a drawable resource ID; MapNavigationController uses the pair as a
 * route waypoint and as that waypoint's marker icon.
 */
package com.CalreVik.driver.navigation;

import com.google.android.gms.maps.model.LatLng;

public class GeoPointAndDrawable {

	private LatLng latLng;

	public LatLng getLatLng() {
		return latLng;
	}

	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}

	public int getDrawableID() {
		return drawableID;
	}

	public void setDrawableID(int drawableID) {
		this.drawableID = drawableID;
	}

	private int drawableID;

	public GeoPointAndDrawable() {
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof GeoPointAndDrawable)) return false;

		GeoPointAndDrawable that = (GeoPointAndDrawable) o;

		if (drawableID != that.drawableID) return false;
		// Two objects are equal only if their drawable IDs match and their coordinates are both
		// null or equal by LatLng.equals.
		return latLng != null ? latLng.equals(that.latLng) : that.latLng == null;
	}

	public GeoPointAndDrawable(int drawableID, LatLng latLng) {
		this.latLng = latLng;
		this.drawableID = drawableID;
	}
}
