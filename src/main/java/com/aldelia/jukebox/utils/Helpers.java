/*
 * Picks a light or dark key from the saved theme, using the same light themes as MusicUtils.Theme.
 */
package com.aldelia.jukebox.utils;

import android.content.Context;

import com.aldelia.jukebox.SessionManager;

public class Helpers {

    /** Themes "6" and "7" are the light ones. */
    public static String getATEKey(Context context) {
        String theme = new SessionManager(context).getTheme();
        return theme.equals("6") || theme.equals("7") ? "light_theme" : "dark_theme";
    }
}
