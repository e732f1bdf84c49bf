package com.CalreVik.driver.utils;

import java.util.Calendar;

public class Utils {

    /**
     * Epoch ms of now moved by the given number of years (negative for the past), for date
     * picker limits.
     */
    public static long getDatePickerDateAfterToday(int years) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, years);
        return calendar.getTimeInMillis();
    }
}
