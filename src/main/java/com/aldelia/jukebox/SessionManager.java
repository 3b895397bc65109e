package com.aldelia.jukebox;

import android.content.Context;

import com.aldelia.jukebox.models.Sharedpref;

/**
 * Reads the theme ("0"-"7") chosen in SettingsActivity; "" when none was chosen.
 */
public class SessionManager {
    private final Context context;

    public SessionManager(Context context) {
        this.context = context;
    }

    public String getTheme() {
        return Sharedpref.GetPrefString(context, "theme");
    }
}
