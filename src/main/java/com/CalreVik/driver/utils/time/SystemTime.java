package com.CalreVik.driver.utils.time;

/**
 * The one place the app reads the clock from.
 */
public class SystemTime {

    /**
     * Current time in ms since the epoch.
     */
    public static long getSystemTime() {
        return System.currentTimeMillis();
    }
}
