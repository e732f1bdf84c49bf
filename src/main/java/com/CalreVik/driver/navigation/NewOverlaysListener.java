/*
 * Callback that receives a list of map PolylineOptions in one call.
 */
package com.CalreVik.driver.navigation;

import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

public interface NewOverlaysListener
{
	public void onNewOverlays( List<PolylineOptions> polyLineList );
}
