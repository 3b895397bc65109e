/*
 * Shows the now-playing fragment in the whole content area, added only on first creation since the
 * fragment manager restores it on recreation.
 */
package com.aldelia.jukebox.activities;

import android.os.Bundle;

import com.aldelia.jukebox.nowplaying.Music5;

public class NowPlayingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Music5()).commit();
        }
    }
}
