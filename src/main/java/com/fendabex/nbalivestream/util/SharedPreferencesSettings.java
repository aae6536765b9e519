/*
 * Wraps one private preferences file named settings, with string and boolean reads and string,
 * long and boolean writes. Each write opens its own editor and applies it. AdCommon reads and
 * writes its long counters in the same file directly.
 */
package com.fendabex.nbalivestream.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class SharedPreferencesSettings {

    private final SharedPreferences preferences;

    public SharedPreferencesSettings(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public String getPreferenceValue(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setPreferenceValue(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after the write already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public void setPreferenceValue(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public boolean getPreferenceValue(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setPreferenceValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
