/*
 * Thin static wrappers over the default shared preferences: a read gives "" for a missing key, and
 * writes and removals are applied asynchronously.
 */
package com.aldelia.jukebox.models;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Plain string values kept in the app's default preferences, which SettingsActivity writes.
 */
public class Sharedpref {

    public static String GetPrefString(Context context, String key) {
        // A key that holds a non-string value makes getString throw ClassCastException.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void SetPrefString(Context context, String key, String value) {
        // apply() updates memory at once and writes to disk later, without reporting failure.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void Clear(Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).apply();
    }
}
