package com.aldelia.jukebox.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.aldelia.jukebox.R;

/** Theme, full screen and animations, kept in the app's default preferences. */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
