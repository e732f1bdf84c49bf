package com.CalreVik.driver.map;

/**
 * Map click callback for an ExtendedMapFragment that carries the zoom settings used when four
 * waypoints are shown, and remembers whether the last tap asked for the full map.
 */
public abstract class AdvancedMapCallback implements ExtendedMapFragment.MapCLickListener {

    protected ZoomOptions fourWaypointsZoomOptions;
    protected boolean seeFullMap = false;

    protected AdvancedMapCallback() {
    }

    protected void setFourWaypointsZoomOptions(ZoomOptions zoomOptions) {
        this.fourWaypointsZoomOptions = zoomOptions;
    }

    @Override
    public void onMapClick(boolean isSeeFullMap) {
        this.seeFullMap = isSeeFullMap;
    }
}
