package com.CalreVik.driver.utils;

import com.CalreVik.driver.gpsodometer.Ut;

/**
 * Formats times given in epoch seconds, in the device's time zone. The currency of the order is
 * taken by every method but changes nothing in the result.
 */
public class Timeformatter {

    /**
     * "dd MMM, HH:mm", e.g. "17 Dec, 10:30": callers take the part after the comma as the time.
     */
    public static String getDateTimeFromSeconds(long seconds, String currency) {
        return Ut.getDate(seconds * 1000, "dd MMM, HH:mm");
    }

    public static String getDateFromSeconds(long seconds, String currency) {
        return Ut.getDate(seconds * 1000, "dd MMM yyyy");
    }

    public static String getTimeFromSeconds(long seconds, String currency) {
        return Ut.getDate(seconds * 1000, "HH:mm");
    }
}
