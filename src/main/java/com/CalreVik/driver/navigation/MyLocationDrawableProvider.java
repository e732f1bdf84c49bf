/*
 * Contract for supplying a drawable and its int resource ID, with a settable Context.
 */
package com.CalreVik.driver.navigation;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface MyLocationDrawableProvider
{
	public abstract int getMyLocationDrawableID();
	
	public void setContext( Context context );
	
	public abstract Drawable getMyLocationDrawable();
}
