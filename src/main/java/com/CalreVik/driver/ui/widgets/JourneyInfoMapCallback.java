/*
 * Changes only the base map callback's zoom options for the four-waypoint case, so that it zooms
 * to the span with boundaries, and inherits all other behaviour unchanged.
 */
package com.CalreVik.driver.ui.widgets;

import android.view.ViewGroup;

import com.CalreVik.driver.map.AdvancedMapCallback;
import com.CalreVik.driver.map.ZoomOptions;
import com.CalreVik.driver.map.ZoomStrategy;

public class JourneyInfoMapCallback extends AdvancedMapCallback {

    /**
     * callback functions for the ExtendedMapFragment of the journey info widget
     */

    public JourneyInfoMapCallback(ViewGroup parent) {
        super();
        setFourWaypointsZoomOptions(new ZoomOptions(ZoomStrategy.ZOOM_TO_SPAN_WITH_BOUNDARIES, 60, 20));
    }


}
