/*
 * A thin wrapper that gives typed reads with fixed defaults and one-line writes over a private
 * preferences file. Separate instances share the same file, so a value written through one
 * instance is read by all of them.
 */
package com.milara.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's session store: one SharedPreferences file. Missing keys read as 0 or null.
 */
public class PreferenceManager {

    private static final String PREF_NAME = "milara_prefs";
    private final SharedPreferences mPreferences;

    public PreferenceManager(Context context) {
        // Using the application context keeps the wrapper from holding onto a short-lived
        // activity.
        mPreferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public int getInt(String key) {
        return mPreferences.getInt(key, 0);
    }

    public String getString(String key) {
        return mPreferences.getString(key, null);
    }

    public float getFloat(String key) {
        return mPreferences.getFloat(key, 0);
    }

    public void putInt(String key, int value) {
        // apply writes to memory at once and to disk in the background, so a read right after it
        // sees the new value.
        mPreferences.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public void putFloat(String key, float value) {
        mPreferences.edit().putFloat(key, value).apply();
    }

    public boolean contains(String key) {
        return mPreferences.contains(key);
    }

    public void clear() {
        mPreferences.edit().clear().apply();
    }
}
