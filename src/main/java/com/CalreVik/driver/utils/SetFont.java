/*
 * Both methods give the TextView the "sans-serif" family from Typeface.create, one in bold style
 * and one in normal style.
 */
package com.CalreVik.driver.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Roboto is Android's "sans-serif" family.
 */
public class SetFont {

    public static void setRobotoBold(Context context, TextView textView) {
        textView.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
    }

    public static void setRobotoRegular(Context context, TextView textView) {
        textView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    }
}
