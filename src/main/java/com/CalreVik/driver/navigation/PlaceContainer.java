/*
 * Holds a Place through a setter and getter and receives activity-result callbacks.
 */
package com.CalreVik.driver.navigation;

import android.content.Intent;

import com.CalreVik.driver.entity.Place;

public interface PlaceContainer
{
	public void setPlace( Place place );
	
	public Place getPlace();
	
	public void onActivityResult( int requestCode, int resultCode, Intent data );
}
