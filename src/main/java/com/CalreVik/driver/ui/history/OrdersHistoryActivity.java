/*
 * Displays the driver's finished-order summary: job count, average rating and earnings. onCreate
 * starts loader 0, whose OrderResultLoader fetches the summary JSON in the background each time it
 * starts and yields null on any failure. onLoadFinished copies the fields that are present into
 * the bound TextViews, appends the currency code to the earnings title, and after layout resizes
 * the earnings container for one or several lines of text.
 */
package com.CalreVik.driver.ui.history;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.Loader;

import butterknife.BindDimen;
import butterknife.BindString;
import butterknife.BindView;

import com.CalreVik.driver.Intents;
import com.CalreVik.driver.R;
import com.CalreVik.driver.RoboAsyncTaskLoader;
import com.CalreVik.driver.api.GetJsonFromServerManager;
import com.CalreVik.driver.api.Loginer;
import com.CalreVik.driver.base.navigated.ActivityLabel;
import com.CalreVik.driver.base.navigated.BaseNavigatedActivity;
import com.google.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * Order History View
 */

public class OrdersHistoryActivity extends BaseNavigatedActivity implements LoaderCallbacks<JSONObject> {

	private static final String TAG = OrdersHistoryActivity.class.getSimpleName();

	@BindView(R.id.total_earned)
	TextView total_earned;
	@BindView(R.id.total_jobs)
	TextView total_jobs;
	@BindView(R.id.ratings)
	TextView ratings;
	@BindView(R.id.txt_earned_title)
	TextView txt_earned_title;
	@BindDimen(R.dimen.container_history_single_line)
	int singleLineHeight;
	@BindDimen(R.dimen.container_history_multiple_line)
	int multipleLineHeight;
	@BindString(R.string.history_earned_title)
	String earnedTitle;
	@BindView(R.id.rl_container)
	RelativeLayout rlContainer;

	private Context mContext;

	@Inject
	private Loginer loginer;

	@Override
	protected int getLayout() {
		return R.layout.activity_finished_order_list;
	}

	@Override
	protected ActivityLabel getLabelFromCurrentActivity() {
		return ActivityLabel.ORDERS_HISTORY_ACTIVITY;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling the home screen is opened explicitly and this activity
		// finished.
		Intents.openHomescreenActivity(this);
		finish();
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportLoaderManager().initLoader(0, null, this);
		mContext = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		// Clears the stored last_activity value each time the screen is shown; commit writes it
		// synchronously.
		editor.putString("last_activity", "");
		editor.commit();
		// Resets the title from earnedTitle, which may already carry a currency suffix added by an
		// earlier load.
		txt_earned_title.setText(earnedTitle);
	}

	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
		return new OrderResultLoader(this);
	}

	@Override
	public void onLoadFinished(Loader<JSONObject> loader, JSONObject orderResult) {
		if (orderResult != null) {

			if (orderResult.has("total_finished")) {
				total_jobs.setText(orderResult.optString("total_finished"));
			}

			if (orderResult.has("avg_rating")) {
				ratings.setText(orderResult.optString("avg_rating"));
			}

			try {
				// Only the first element of a revenues array is read; a missing field or an empty
				// array leaves the earnings views unchanged.
				if (orderResult.has("revenues") && orderResult.get("revenues") instanceof JSONArray) {
					JSONArray revenuesArray = orderResult.optJSONArray("revenues");
					if (revenuesArray.length() > 0) {
						JSONObject revenuesData = (JSONObject) revenuesArray.get(0);
						// earnedTitle keeps its value across loads, so this check adds the suffix
						// once; with currency_code "USD" the title gains " (USD)" and later loads
						// leave it alone.
						if (! earnedTitle.contains(orderResult.optString("currency_code"))) {
							earnedTitle += (" (" + orderResult.optString("currency_code") + ")");
						}
						txt_earned_title.setText(earnedTitle);
						total_earned.setText(revenuesData.optString("amount"));

						// Posted so it runs after the new text is laid out, when getLineCount
						// reflects how the amount wrapped.
						total_earned.post(new Runnable() {
							@Override
							public void run() {
								int lineCount = total_earned.getLineCount();

								System.out.println("CURRENT LINE COUNT : " + lineCount);

								// Converts dp to px with rounding: at density 2.0, 90 dp gives
								// (int)(180 + 0.5) = 180 px for multi-line text and 65 dp gives
								// 130 px for a single line.
								float scale = mContext.getResources().getDisplayMetrics().density;

								if (lineCount > 1) {
									rlContainer.getLayoutParams().height = (int) ((90 * scale) + 0.5f);
									rlContainer.requestLayout();
								} else {
									rlContainer.getLayoutParams().height = (int) ((65 * scale) + 0.5f);
									rlContainer.requestLayout();
								}
							}
						});
					}
				}
			} catch (JSONException ex) {
				Log.e(TAG, "error parsing revenues", ex);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<JSONObject> loader) {
		// nothing to do
	}

	public static class OrderResultLoader extends RoboAsyncTaskLoader<JSONObject> {

		@Inject
		private GetJsonFromServerManager getJsonFromServerManager;

		public OrderResultLoader(Context context) {
			super(context);
		}

		@Override
		protected void onStartLoading() {
			super.onStartLoading();
			// Starts a fresh background load on every start instead of reusing an earlier result.
			forceLoad();
		}

		@Override
		public JSONObject loadInBackground() {
			try {
				// Any exception is logged and turned into null, which onLoadFinished skips,
				// leaving the views as they were.
				return getJsonFromServerManager.getFinishedOrderResult();
			} catch (Exception ex) {
				Log.e(OrderResultLoader.class.getName(), "Error during downloading orders", ex);
				return null;
			}
		}
	}

}
