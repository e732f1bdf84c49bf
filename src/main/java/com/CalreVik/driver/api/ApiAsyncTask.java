/*
 * Base for background API calls that block the screen with a progress dialog while they run.
 * onPreExecute opens the dialog, onException shows a long communication-error toast and logs the
 * cause, and onFinally closes the dialog. Subclasses supply the work itself and reach the server
 * through getApiConnector().
 */
package com.CalreVik.driver.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.CalreVik.driver.R;
import com.google.inject.Inject;

import roboguice.util.RoboAsyncTask;

/**
 * api asyc task, it will show dialog during request
 *
 * @param <Result>
 */
public abstract class ApiAsyncTask<Result> extends RoboAsyncTask<Result> {
    @Inject
    private ApiConnector apiConnector;

    /**
     * Set in onPreExecute and read in onFinally; it stays null if the dialog was never shown.
     */
    private ProgressDialog progressDialog;

    public ApiAsyncTask(Context context) {
        super(context);
    }

    protected ApiConnector getApiConnector() {
        return apiConnector;
    }

    // show error toast
    @Override
    protected void onException(Exception e) throws RuntimeException {
        Toast.makeText(context, R.string.communication_error_toast,
                Toast.LENGTH_LONG).show();
        Log.e(ApiAsyncTask.class.getName(), "ERROR - Communication Error!", e);
    }

    @Override
    protected void onFinally() throws RuntimeException {
        // Both checks keep this from failing when the dialog was never created or was already
        // closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // show progress dialog
    @Override
    protected void onPreExecute() throws Exception {
        progressDialog = ProgressDialog.show(getContext(),
                context.getString(R.string.progress_dialog_title),
                context.getString(R.string.progress_dialog_body));
    }

}
