package com.CalreVik.driver.ui.widgets;

import com.CalreVik.driver.map.ExtendedMapFragment;

/**
 * Forwards map clicks to the journey info widget.
 */
public final class JourneyInfoMapClickListener implements ExtendedMapFragment.MapCLickListener {
    private final JourneyInfoWidget widget;

    public JourneyInfoMapClickListener(JourneyInfoWidget widget) {
        this.widget = widget;
    }

    @Override
    public final void onMapClick(boolean click) {
        // Passes the click flag unchanged to the stored widget's seeFullMap.
        this.widget.seeFullMap(click);
    }
}
