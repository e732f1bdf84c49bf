/*
 * Tracks when the driver logged in, using default shared preferences, and decides whether the
 * session has lasted longer than its allowed number of hours. registerLoginTime stores the current
 * time, and isLogoutRequired compares it with a timeout read from logout_time, which defaults to
 * TIME_OUT.
 */
package com.CalreVik.driver.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;

/**
 * to manage shared preference about server time-out, equals 24
 */
public class ForcedLogout {

    /**
     * number of hours till forced logout
     */
    static final int TIME_OUT = 24;

    public static boolean isLogoutRequired(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        long dummyTime = Long.MAX_VALUE;
        long loginTime = sp.getLong("login_time", dummyTime);
        int timeout = sp.getInt("logout_time", TIME_OUT);

        long nowTime = Calendar.getInstance().getTimeInMillis();
        // Converts hours to milliseconds in int arithmetic; the default of 24 gives 86,400,000.
        long difference = timeout * 60 * 60 * 1000;
        if (loginTime + difference <= nowTime) {
            return true;
        } else {
            return false;
        }
    }

    public static void registerLoginTime(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();
        Calendar loginTime = Calendar.getInstance();
        editor.putLong("login_time", loginTime.getTimeInMillis());
        Log.d("ForcedLogout: registerLoginTime", "Logging in: " + loginTime.getTimeInMillis());
        // commit writes synchronously, so the time is on disk before the method returns.
        editor.commit();
    }

}
