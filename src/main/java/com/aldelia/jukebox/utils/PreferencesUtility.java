/*
 * Typed access to the default shared preferences: song sort order, the animations switch and the
 * last-added cutoff, through one instance shared by all callers.
 */
package com.aldelia.jukebox.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

public final class PreferencesUtility {
    private static final String SONG_SORT_ORDER = "song_sort_order";
    private static final String TOGGLE_ANIMATIONS = "toggle_animations";
    private static final String LAST_ADDED_CUTOFF = "last_added_cutoff";

    private static PreferencesUtility sInstance;
    private final SharedPreferences mPreferences;

    private PreferencesUtility(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static synchronized PreferencesUtility getInstance(Context context) {
        if (sInstance == null) {
            // Built on the application context so the singleton does not keep the first caller's
            // Activity alive.
            sInstance = new PreferencesUtility(context.getApplicationContext());
        }
        return sInstance;
    }

    public String getSongSortOrder() {
        // Falls back to MediaStore's default audio sort order when nothing is stored.
        return mPreferences.getString(SONG_SORT_ORDER, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }

    public void setSongSortOrder(String value) {
        // apply makes the value visible to later reads at once and writes it to disk in the
        // background.
        mPreferences.edit().putString(SONG_SORT_ORDER, value).apply();
    }

    public boolean getAnimations() {
        return mPreferences.getBoolean(TOGGLE_ANIMATIONS, false);
    }

    /** Seconds since the epoch; songs added up to then are left out of "last added". */
    public long getLastAddedCutoff() {
        // The default of 0 leaves no song out.
        return mPreferences.getLong(LAST_ADDED_CUTOFF, 0);
    }

    public void setLastAddedCutoff(long seconds) {
        mPreferences.edit().putLong(LAST_ADDED_CUTOFF, seconds).apply();
    }
}
