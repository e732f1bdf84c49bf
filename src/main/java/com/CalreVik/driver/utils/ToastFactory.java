/*
 * Builds toasts with the injected Context, so instances must come from the injector before
 * generate is called.
 */
package com.CalreVik.driver.utils;

import android.content.Context;
import android.widget.Toast;

import com.google.inject.Inject;

public class ToastFactory {

    @Inject
    private Context context;

    /**
     * The caller shows the toast.
     */
    public Toast generate(String text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
