package com.CalreVik.driver.map;

/**
 * Zoom settings for one waypoint count: the strategy plus two margins in dp, the first kept to
 * the map's boundaries around the span and the second added around each waypoint.
 */
public class ZoomOptions {

    final ZoomStrategy strategy;
    final int boundaryPadding;
    final int waypointPadding;

    public ZoomOptions(ZoomStrategy strategy, int boundaryPadding, int waypointPadding) {
        this.strategy = strategy;
        this.boundaryPadding = boundaryPadding;
        this.waypointPadding = waypointPadding;
    }
}
