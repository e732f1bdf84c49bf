package com.CalreVik.driver.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.CalreVik.driver.R;

/**
 * Shows the modal "loading" dialog; callers keep the result to dismiss it.
 */
public class ProgressDialogFactory {

    public static AlertDialog showDialog(Context context) {
        return ProgressDialog.show(context,
                context.getString(R.string.progress_dialog_title),
                context.getString(R.string.progress_dialog_body));
    }

    public static Dialog show(Context context) {
        return showDialog(context);
    }
}
