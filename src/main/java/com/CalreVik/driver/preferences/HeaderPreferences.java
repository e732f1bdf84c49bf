/*
 * Persists one flag, whether the header buttons are shown, in a private preferences file that the
 * Guice singleton opens once in its constructor and then reuses for every read and write.
 */
package com.CalreVik.driver.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class HeaderPreferences {

	private static final String PREFERENCES_NAME = "header_preferences";
	private static final String PREFERENCE_HEADER_BUTTONS_VISIBLE = "header_buttons_visible";
	private final SharedPreferences sharedPreferences;
	
	@Inject
	public HeaderPreferences(Context context) {
		super();
		this.sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
	
	public boolean isHeaderButtonsVisible() {
		// Defaults to true, so the buttons stay visible until false has been stored.
		boolean visible = sharedPreferences.getBoolean(PREFERENCE_HEADER_BUTTONS_VISIBLE, true);
		return visible;
	}
	
	public void setHeaderButtonsVisible(boolean visible) {
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putBoolean(PREFERENCE_HEADER_BUTTONS_VISIBLE, visible);
		// apply writes to disk asynchronously, but a read made right after already sees the new
		// value in memory.
		edit.apply();
	}

}
