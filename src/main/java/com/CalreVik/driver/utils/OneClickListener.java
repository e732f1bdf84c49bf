package com.CalreVik.driver.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes a click on to oneClick only when the previous accepted click is at least
 * MIN_CLICK_INTERVAL ms ago, so a double tap does not run the action twice.
 */
public abstract class OneClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 1000;

    private long lastClickTime = 0;

    public OneClickListener() {
    }

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        oneClick(v);
    }

    protected abstract void oneClick(View v);
}
