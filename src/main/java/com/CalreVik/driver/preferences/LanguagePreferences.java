/*
 * Stores a single language string in its own private preferences file; the caller chooses the
 * fallback when reading, and passing null when writing removes the stored value.
 */
package com.CalreVik.driver.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class LanguagePreferences {

    private static final String PREFERENCE_NAME = "language";

    private static final String KEY_LANGUAGE = "language";

    private SharedPreferences preferences;

    @Inject
    public LanguagePreferences(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
    
    public String getLanguage(String defValue) {
        // defValue is returned only when nothing is stored; a stored value always wins over it.
        String language = preferences.getString(KEY_LANGUAGE, defValue);
        return language;
    }
    
    public void setLanguage(String language) {
        SharedPreferences.Editor edit = preferences.edit();
        if (language != null) {
            edit.putString(KEY_LANGUAGE, language);
        } else {
            // Removing the key, rather than storing null, makes the next getLanguage return the
            // caller's default again.
            edit.remove(KEY_LANGUAGE);
        }
        edit.apply();
    }

}
