/*
 * Sets the main layout, adds MainFragment only on first creation (after a restore the fragment
 * manager brings back the old one), then wires the quick-controls bar.
 */
package com.aldelia.jukebox.activities;

import android.os.Bundle;

import com.aldelia.jukebox.R;
import com.aldelia.jukebox.fragments.MainFragment;

public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new MainFragment()).commit();
        }
        new initQuickControls().execute("");
    }
}
