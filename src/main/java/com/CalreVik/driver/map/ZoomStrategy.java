package com.CalreVik.driver.map;

/**
 * How an AdvancedMapCallback fits the camera to the waypoints it shows.
 */
public enum ZoomStrategy {
    /**
     * Zoom to the span of all waypoints, keeping a margin to the map's boundaries.
     */
    ZOOM_TO_SPAN_WITH_BOUNDARIES
}
