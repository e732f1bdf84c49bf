/*
 * Logs out through Loginer and, when asked, opens the starting screen and finishes the calling
 * activity. Failures are logged and then passed to the standard error handler.
 */
package com.CalreVik.driver;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.CalreVik.driver.api.DialogApiAsyncTask;
import com.CalreVik.driver.api.Loginer;
import com.CalreVik.driver.api.StandardActionsErrorHandler;
import com.CalreVik.driver.preferences.LanguagePreferences;
import com.CalreVik.driver.ui.StartingActivity;
import com.google.inject.Inject;

public class LogoutTask extends DialogApiAsyncTask<Void> {

    @Inject
    private StandardActionsErrorHandler apiErrorHandler;

    @Inject
    private Loginer loginer;

    @Inject
    private LanguagePreferences languagePreferences;

    private Context ctx;
    private boolean goToLoginScreen;

    /**
     * When goToLoginScreen is true, the context must be an Activity, because goToLoginScreens
     * casts it.
     */
    public LogoutTask(Context context, boolean goToLoginScreen) {
        super(context);
        this.ctx = context;
        this.goToLoginScreen = goToLoginScreen;
    }

    private void goToLoginScreens() {
        StartingActivity.start(ctx);
        ((Activity) ctx).finish();
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        // Appending "" turns a null message into the text "null".
        Log.e("Exception occured in LogoutTask:", e.getMessage() + "");
        apiErrorHandler.handleException(e);
    }

    @Override
    public Void call() throws Exception {
        loginer.logout();
        return null;
    }

    @Override
    protected void onSuccess(Void t) throws Exception {
        // The parent's success handling runs before navigating away.
        super.onSuccess(t);
        if(goToLoginScreen)
            goToLoginScreens();
    }
}
