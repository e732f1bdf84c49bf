/*
 * Keeps the signed-in driver's account data in a private preferences file and mirrors a logged-in
 * flag into the app's default preferences. setAccount writes the whole account at login, the
 * getters read single fields with fixed defaults, and clear wipes the file, resets the flag and
 * blanks the stored push token. Meter layout and widget choices are saved as strings, with the
 * widget list joined by "::" and split back into an EnumSet when read.
 */
package com.CalreVik.driver.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.entity.CabType;
import com.CalreVik.driver.ui.meter.MeterView;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.EnumSet;
import java.util.List;

@Singleton
public class LoginPreferences {

	public static final String ALARM = "alarm";
	public static final String CURRENCY = "currency";
	public static final String KEY_CAB_TYPE = "cab_type";
	private static final String KEY_CORPORATE = "IS_CORPORATE";
	private static final String KEY_DRIVER_PHOTO = "driver_photo";
	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_TOKEN = "token";
	public static final String LANGUAGE = "language";
	public static final String LOC_UPD_INTERVAL = "loc_upd_interval";
	private static final String LOGGED_IN = "LOGGED_IN";
	public static final String MENU_OPTION = "menu_option";
	private static final String PREFS = "com.CalreVik.driver.login";
	public static final String PUBNUB_CHANNEL = "pbnb_ch";
	public static final String RATE_SURGE = "rate_surge";
	public static final String SURCHARGES = "surcharges";
	/**
	 * Field-injected, and used only to reach the app's default shared preferences.
	 */
	@Inject
	private Context context;
	private SharedPreferences preferences;
	/**
	 * Guice calls this method after construction, so preferences is null until injection has
	 * finished; isLoggedIn handles that window.
	 */
	@Inject
	protected void setSharedPreferences(Context pContext) {
		this.preferences = pContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public void clear() {
		// Uses commit, which writes synchronously, so the logged-out state is on disk before the
		// method returns; both the static token in IncarApp and its stored copy are blanked.
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

		IncarApp.FCM_TOKEN = "";
		defaultSharedPreferences.edit().putString("firebase_token", "").commit();

		defaultSharedPreferences.edit().putBoolean(LOGGED_IN, false).commit();

		preferences.edit().clear().commit();
	}



	public int getAlarm() {
		return preferences.getInt(ALARM, 0);
	}

	public String getAvailability() { return preferences.getString("availability", null); }

	public String getCabType() {
		return preferences.getString(KEY_CAB_TYPE, null);
	}

	public String getCurrency() {
		return preferences.getString(CURRENCY, null);
	}

	public String getDriverImage() {
		String string = preferences.getString(KEY_DRIVER_PHOTO, null);
		return string;
	}

	/**
	 * Returns a boxed Long that is 0, never null, when no id is stored.
	 */
	public Long getId() {
		return preferences.getLong(KEY_ID, 0);
	}
	
	public String getLanguage() {
		// Defaults to an empty string instead of null, so isEnglish can compare it without a null
		// check.
		String language = preferences.getString(LANGUAGE, "");
		return language;
	}

	public int getLocUpdInterval() {
		return preferences.getInt(LOC_UPD_INTERVAL, 0);
	}

	public String getMenuOption() {
		return preferences.getString(MENU_OPTION, null);
	}

	public CabType.MeterLayout getMeterLayout() {
		String layoutStr = preferences.getString("meter_layout", null);
		CabType.MeterLayout layout = CabType.MeterLayout.findMeterLayoutByName(layoutStr);
		// When the lookup gives null, Map is used as the layout.
		if (layout == null) {
			layout = CabType.MeterLayout.Map;
		}
		return layout;
	}
	
	public EnumSet<MeterView.Widget> getMeterLayoutWidgets() {
		String widgetsStr = preferences.getString("meter_layout_widgets", null);
		// When nothing is stored, every widget is shown.
		if (widgetsStr == null) {
			return MeterView.Widget.ALL_WIDGETS;
		} else {
			// Example: "A::B" splits into ["A","B"]. Names the lookup does not recognise are
			// skipped, so the set can be smaller than the list, or empty.
			String[] split = widgetsStr.split("::");
			EnumSet<MeterView.Widget> widgets = EnumSet.noneOf(MeterView.Widget.class);
			for (String string : split) {
				MeterView.Widget widget = MeterView.Widget.findWidgetByName(string);
				if (widget != null) {
					widgets.add(widget);
				}
			}
			return widgets;
		}
	}
	
	public String getName() {
		return preferences.getString(KEY_NAME, null);
	}
	
	public String getPubnubChannel() {
		return preferences.getString(PUBNUB_CHANNEL, "");
	}
	
	public String getRateSurge() {
		return preferences.getString(RATE_SURGE, "");
	}

	
	public String getSsoToken() {
		return preferences.getString(KEY_TOKEN, null);
	}

	public boolean isCorporate() {
		return preferences.getBoolean(KEY_CORPORATE, false);
	}

	public boolean isEnglish() {

		String lang = getLanguage();

		// Example: "" (nothing stored), "en", "EN" and "English" all give true; "de" gives false.
		boolean iseng = (("".equals(lang)) || (lang.equalsIgnoreCase("English")) || (lang.equalsIgnoreCase("en")) );

		return iseng;

	}

	
	public boolean isLoggedIn() {

		// preferences is null only before setSharedPreferences has been injected; until then the
		// flag in the default preferences decides.
		if (preferences == null){
			SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
			Log.d("LoginPreferences", "LittleFluffy: preferences is null");
			return defaultSharedPreferences.getBoolean(LOGGED_IN, false);
		}
		// Otherwise being logged in means the name key exists; setAccount writes that key and
		// clear removes it.
		return this.preferences.contains(KEY_NAME);

	}

	public void setAccount(String name, String ssoToken, String cabType, long id, String lang, String cur,
						   int alarm, String menOp, String pnbnCh, int locInt,
						   boolean isC, String photo) {

		// All account fields go into one editor and are committed together at the end.
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString(KEY_NAME, name);
		edit.putString(KEY_TOKEN, ssoToken);
		edit.putLong(KEY_ID, id);
		edit.putString(KEY_CAB_TYPE, cabType);
		edit.putString(LANGUAGE, lang);
		edit.putString(CURRENCY, cur);
		edit.putInt(ALARM, alarm);
		edit.putString(MENU_OPTION, menOp);
		edit.putString(PUBNUB_CHANNEL, pnbnCh);
		edit.putInt(LOC_UPD_INTERVAL, locInt);
		edit.putBoolean(KEY_CORPORATE, isC);
		edit.putString(KEY_DRIVER_PHOTO, photo);

		// The logged-in flag is kept in the default preferences, the same file where clear resets
		// it.
		PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().putBoolean(LOGGED_IN, true).commit();

		edit.commit();
	}

	public void setDriverImage(String s) {
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putString(KEY_DRIVER_PHOTO, s);
		editor.apply();
	}

	public void setMeterLayout(String s) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("meter_layout", s);
		editor.apply();
	}
	
	public void setMeterLayoutWidgets(List<String> widgets) {
		// A null list is ignored and leaves any earlier choice in place; an empty list stores an
		// empty string.
		if (widgets != null) {
			StringBuilder widgetsBuilder = new StringBuilder();
			// Example: ["A","B","C"] becomes "A::B::C", which is the separator
			// getMeterLayoutWidgets splits on.
			for (int i = 0; i < widgets.size(); i++) {
				if (i > 0) {
					widgetsBuilder.append("::");
				}
				String widgetStr = widgets.get(i);
				widgetsBuilder.append(widgetStr);
			}
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("meter_layout_widgets", widgetsBuilder.toString());
			editor.apply();
		}
	}
	
	public void setRateSurge(String rateSurge) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString(RATE_SURGE, rateSurge);
		// Uses commit, unlike the other single-field setters, so the value is written before the
		// method returns.
		edit.commit();
	}

}
