/*
 * Shows a list of messages fetched from the server. Creation and each new intent start a loader
 * whose background task downloads a JSON array. onLoadFinished then hides the loading layout,
 * turns each array element into a MessageModel in the shared messages list, switches between the
 * list and the no-data text, and binds a new MessageAdapter. The activity is also the adapter's
 * callback, so the adapter can ask it to open a MessageDialog for one message.
 */
package com.CalreVik.driver.ui.messages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.CalreVik.driver.Intents;
import com.CalreVik.driver.R;
import com.CalreVik.driver.RoboAsyncTaskLoader;
import com.CalreVik.driver.api.GetJsonFromServerManager;
import com.CalreVik.driver.base.navigated.ActivityLabel;
import com.CalreVik.driver.base.navigated.BaseNavigatedActivity;
import com.CalreVik.driver.entity.MessageModel;
import com.CalreVik.driver.ui.messages.adapters.MessageAdapter;
import com.CalreVik.driver.ui.widgets.CustomTextView;
import com.google.inject.Inject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseNavigatedActivity implements
		LoaderManager.LoaderCallbacks<JSONArray>, MessageAdapterCallback {

	/**
	 * Reused across loads and cleared only when a new non-null result arrives, so a failed load
	 * keeps the previous items.
	 */
	private ArrayList<MessageModel> messages = new ArrayList<>();
	private ListView listView;
	private CustomTextView tv_no_data_message;

	/**
	 * Returns false when the key is missing or is not a boolean; the JSONException is printed and
	 * swallowed.
	 */
	private boolean GetBooleanIfNotEmpty(String key, JSONObject source) {
		boolean result = false;

		try {
			result = source.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns "" when the key is missing, so a missing field leaves an empty text rather than
	 * stopping the parse.
	 */
	private String GetStringIfNotEmpty(String key, JSONObject source) {
		String result = "";

		try {
			if (!source.getString(key).isEmpty()
					|| source.getString(key) != null) {
				result = source.getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * initLoader with id 0 reuses an existing loader with that id rather than starting a new one,
	 * so a call from onNewIntent does not force a second download; only the views are looked up
	 * again.
	 */
	private void createActivity() {
		getSupportLoaderManager().initLoader(0, null, this);
		listView = (ListView) findViewById(R.id.message_lv);
		tv_no_data_message = (CustomTextView)findViewById(R.id.tv_no_data_message);
		// Both calls are needed to remove the line between rows.
		listView.setDivider(null);
		listView.setDividerHeight(0);
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_messages;
	}

	@Override
	protected ActivityLabel getLabelFromCurrentActivity() {
		return ActivityLabel.MESSAGE_ACTIVITY;
	}

	@Override
	public void onBackPressed() {
		// Back goes to the home screen instead of finishing back to the previous screen.
		Intents.openHomescreenActivity(this);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		createActivity();

	}

	@Override
	public Loader<JSONArray> onCreateLoader(int id, Bundle args) {
		return new MessageLoader(this);
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// Makes getIntent return the newest intent instead of the one that first started the
		// activity.
		setIntent(intent);

		createActivity();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Each element is appended to messages, which this method clears first when data is non-null. Null data,
	 * which means the load failed, skips parsing but still builds the adapter.
	 */
	@Override
	public void onLoadFinished(Loader<JSONArray> loader, JSONArray data) {
		LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		loadingLayout.setVisibility(View.GONE);

		if (data != null) {
			messages.clear();
			try {
				if(data.length() > 0){
					tv_no_data_message.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					
					for (int i = 0; i < data.length(); i++) {
						MessageModel newItem = new MessageModel();

						// Each field has a fallback, so a missing key gives "" or false. If an
						// element is not an object, getJSONObject throws and the loop stops, so
						// messages keeps only the items parsed so far; a failure at element 3
						// leaves elements 0 to 2.
						newItem.setMessageName(GetStringIfNotEmpty("title",
								data.getJSONObject(i)));
						newItem.setMessageShort(GetStringIfNotEmpty(
								"short_message", data.getJSONObject(i)));
						newItem.setMessageLong(GetStringIfNotEmpty(
								"long_message", data.getJSONObject(i)));
						newItem.setInappMessage(GetBooleanIfNotEmpty(
								"inapp_message", data.getJSONObject(i)));
						newItem.setMessageUrl(GetStringIfNotEmpty("url",
								data.getJSONObject(i)));
						// Pads the time with two spaces on each side, so "5 min ago" becomes "  5
						// min ago  ".
						newItem.setMessageDate("  "
								+ GetStringIfNotEmpty("time_text",
										data.getJSONObject(i)) + "  ");

						messages.add(newItem);
					}
				}else{
					tv_no_data_message.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Runs for null data too, so the adapter is rebuilt over whatever messages still holds.
		initAdapter();

	}

	@Override
	public void onLoaderReset(Loader<JSONArray> arg0) {

	}

	/**
	 * Builds a new adapter on every load instead of updating an existing one.
	 */
	private void initAdapter() {
		ListView lvView = (ListView) findViewById(R.id.message_lv);
		lvView.setVisibility(View.VISIBLE);

		MessageAdapter myScheduleAdapter = new MessageAdapter(this, messages,
				this);
		lvView.setAdapter(myScheduleAdapter);
		myScheduleAdapter.notifyDataSetChanged();
	}

	@Override
	public void ShowMessageDialog(MessageModel messageModel) {
		// The model goes straight to the constructor, which also stores it in the arguments so the
		// dialog can be recreated.
		MessageDialog messageDialog = new MessageDialog(this, messageModel);

		messageDialog.show(getSupportFragmentManager(), "messageDialogFragment");
	}

	/**
	 * Static, so it keeps no reference to the activity. If the injected manager is not set, the
	 * call below throws, and that is caught and returned as null.
	 */
	public static class MessageLoader extends RoboAsyncTaskLoader<JSONArray> {

		public MessageLoader(Context context) {
			super(context);
		}

		@Inject
		private GetJsonFromServerManager getJsonFromServerManager;

		@Override
		protected void onStartLoading() {
			super.onStartLoading();
			// Forces a fetch on every start, so no cached result is reused.
			forceLoad();
		}

		@Override
		public JSONArray loadInBackground() {
			JSONArray result;
			try {
				result = getJsonFromServerManager.getMessages();
			} catch (final Exception e) {
				Log.e(MessageLoader.class.getName(),
						"Error during downloading orders", e);
				result = null;
			}
			return result;
		}

	}

}
