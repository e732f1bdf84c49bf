/*
 * onCreate finds the text view and asks the loader manager for loader 0. When no such loader
 * exists yet, onCreateLoader shows the loading indicator and creates a ReferrerSchemeLoader. Each
 * time that loader starts, it forces a background load that fetches the scheme as JSON, using the
 * stored sso token. onLoadFinished turns the reply into text with getSchemeText and hides the
 * indicator. A failed download is logged and arrives as null.
 */
package com.CalreVik.driver.ui.referrer_scheme;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.CalreVik.driver.R;
import com.CalreVik.driver.RoboAsyncTaskLoader;
import com.CalreVik.driver.api.GetJsonFromServerManager;
import com.CalreVik.driver.base.navigated.ActivityLabel;
import com.CalreVik.driver.base.navigated.BaseNavigatedActivity;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.google.inject.Inject;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * The "Make money" screen: shows the referral (invitation) scheme that cabs/invitations/message
 * returns for the driver.
 */
public class ReferrerSchemeActivity extends BaseNavigatedActivity implements LoaderManager.LoaderCallbacks<JSONObject> {

    private TextView tv_referrer_scheme;

    @Override
    protected int getLayout() {
        return R.layout.activity_referrer_scheme;
    }

    @Override
    protected ActivityLabel getLabelFromCurrentActivity() {
        return ActivityLabel.REFERRER_SCHEME_ACTIVITY;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_referrer_scheme = (TextView) findViewById(R.id.tv_referrer_scheme);
        // initLoader calls onCreateLoader only when loader 0 does not exist yet; an existing
        // loader is reused.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
        // Matched by hideLoading in onLoadFinished.
        showLoading();
        return new ReferrerSchemeLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
        // A failed download (null) leaves the text empty.
        if (data != null) {
            tv_referrer_scheme.setText(getSchemeText(data));
        }
        hideLoading();
    }

    @Override
    public void onLoaderReset(Loader<JSONObject> loader) {
    }

    /**
     * The reply's "message" when it has one; otherwise each field as a "key: value" line.
     */
    static String getSchemeText(JSONObject data) {
        // optString returns an empty string when "message" is missing.
        String message = data.optString("message");
        if (!message.isEmpty()) {
            return message;
        }
        // Example: the reply {"bonus":50,"limit":3} becomes "bonus: 50" and "limit: 3" on two
        // lines, in the order keys() yields them.
        StringBuilder text = new StringBuilder();
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // The newline goes only between entries, so the text has no leading or trailing blank
            // line.
            if (text.length() > 0) {
                text.append('\n');
            }
            // opt gives the raw value, and append uses its string form, so a nested object appears
            // as JSON text.
            text.append(key).append(": ").append(data.opt(key));
        }
        return text.toString();
    }

    public static class ReferrerSchemeLoader extends RoboAsyncTaskLoader<JSONObject> {

        @Inject
        private LoginPreferences loginPreferences;

        @Inject
        private GetJsonFromServerManager getJsonFromServerManager;

        public ReferrerSchemeLoader(Context context) {
            super(context);
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            // AsyncTaskLoader does not load on start by itself; without forceLoad,
            // loadInBackground never runs and onLoadFinished is never called.
            forceLoad();
        }

        @Override
        public JSONObject loadInBackground() {
            try {
                return getJsonFromServerManager.getReferrerScheme(loginPreferences.getSsoToken());
            } catch (Exception e) {
                Log.e(ReferrerSchemeLoader.class.getName(), "Error during downloading the referrer scheme", e);
            }
            return null;
        }
    }
}
