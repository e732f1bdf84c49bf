/*
 * Background task base that shows a dialog from ProgressDialogFactory while it runs. Any failure
 * goes to the injected StandardActionsErrorHandler and is then logged under the subclass's class
 * name. onFinally closes the dialog if it was opened and is still visible.
 */
package com.CalreVik.driver.api;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import com.CalreVik.driver.utils.ProgressDialogFactory;
import com.google.inject.Inject;

import roboguice.util.RoboAsyncTask;

public abstract class DialogApiAsyncTask<T> extends RoboAsyncTask<T> {

    @Inject
    private StandardActionsErrorHandler standardActionsErrorHandler;

    /**
     * Null until onPreExecute runs, which the null check in onFinally allows for.
     */
    private AlertDialog progressDialog;

    public DialogApiAsyncTask(Context context) {
        super(context);
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        standardActionsErrorHandler.handleException(e);
        Log.e(getClass().getName(), "ERROR - API!", e);
    }

    @Override
    protected void onFinally() throws RuntimeException {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    @Override
    protected void onPreExecute() throws Exception {
        progressDialog = ProgressDialogFactory.showDialog(context);
    }

}
