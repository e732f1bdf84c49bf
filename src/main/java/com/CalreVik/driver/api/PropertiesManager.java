/*
 * Reads and writes driver settings in the default SharedPreferences and fetches fresh properties
 * from the server. The static helpers take a Context and handle the country and GPS-initialised
 * flags. The instance path runs loadProperties, which posts to the server and hands the JSON reply
 * to the injected parser, and then updateSharedPreferences. That second call persists the
 * helpline, logout time and storage key that getSharedProperties later reads back.
 * getSharedProperties and updateSharedPreferences use the static context field, so it must be set
 * before either is called.
 */
package com.CalreVik.driver.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.CalreVik.driver.api2.ApiConstants;
import com.CalreVik.driver.entity.Properties;
import com.CalreVik.driver.http.HttpHandler;
import com.google.inject.Inject;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertiesManager {

	private static final String TAG = PropertiesManager.class.getSimpleName();

	@Inject
	private PropertiesJsonParser propertiesJsonParser;

	@Inject
	private HttpHandler httpHandler;

	@Inject
	private static Context context;

	/**
	 * Returns "NONE" until setCountry has stored a value under "current_country".
	 */
	public static String getCountry(final Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.getString("current_country", "NONE");
	}

	/**
	 * Rebuilds a Properties from the three keys that updateSharedPreferences writes. With nothing
	 * stored yet, the logout time comes back as 4 and the helpline as "NONE".
	 */
	public static Properties getSharedProperties() {
		Properties props = new Properties();
		final SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		int logouttime = sharedPreferences.getInt("logout_time", 4);
		String helpline = sharedPreferences.getString("helpline", "NONE");
		String s3_secret = sharedPreferences.getString("AWS_SECRET_KEY", "");
		props.setHelplinePhone(helpline);
		props.setLogoutTime(logouttime);
		props.setS3_secret(s3_secret);
		return props;

	}

	/**
	 * Reports false until setGpsInitialised(context, true) has been committed.
	 */
	public static boolean isGpsInitialised(final Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		return sharedPreferences.getBoolean("is_gps_initialized", false);
	}

	public static void setCountry(final Context context, final String country) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("current_country",
				country);
		// commit writes synchronously, so a getCountry call made straight after sees the new
		// value; its boolean result is ignored.
		editor.commit();
	}

	public static void setGpsInitialised(final Context context,
			boolean isInitialized) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("is_gps_initialized",
				isInitialized);
		editor.commit();
	}

	/**
	 * The username is not sent to the server; it is only passed on to the parser along with the
	 * reply.
	 */
	public Properties loadProperties(final String username) {
		try {

			final JSONObject json = new JSONObject();
			// The request body carries only the is_admin flag from ApiConstants.
			json.put("is_admin", ApiConstants.INCAR_ADMIN);
			// Builds the full URL as API_URL plus the "cabs/load_properties" tail from WebApi, and
			// blocks until the response body is read.
			final String data = httpHandler.executePost(ApiConstants.API_URL
					+ WebApi.CABS_LOAD_PROPERTIES, json.toString());
			// The response carries the storage secret, so its body is not logged
			Log.d(TAG, "loadProperties : response received");
			final JSONObject jsonResponse = new JSONObject(data);

			return propertiesJsonParser.parse(jsonResponse, username);

		} catch (final JSONException e) {
			// Both JSON and IO failures are rethrown unchecked, so callers get a RuntimeException
			// rather than a null Properties.
			Log.e(TAG, "JSONException Failed loading properties", e);
			throw new RuntimeException(
					"Runtime error during generating json, this should not happen",
					e);
		} catch (final IOException e) {
			Log.e(TAG, "IO Error Failed loading properties", e);

			throw new RuntimeException("IO error, this should not happen", e);
		}
	}

	/**
	 * Each of the three keys written here matches a key read in getSharedProperties, so the two
	 * methods round-trip a Properties.
	 */
	public void updateSharedPreferences(Properties props) {
		Log.d(TAG, "updateSharedPreferences : started");
		final SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		SharedPreferences.Editor edit = sharedPreferences.edit();

		edit.putString("helpline",
				props.getHelplinePhone());
		edit.putInt("logout_time",
				props.getLogoutTime());
		edit.putString("AWS_SECRET_KEY",
				props.getS3_secret());
		Log.d(TAG,
				"updateSharedPreferences : Helpline: " + props.getHelplinePhone());

		// The three puts are applied together by this single commit.
		edit.commit();
		Log.d(TAG, "updateSharedPreferences : ended");
	}

}
