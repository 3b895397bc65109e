/*
 * While the activity is in front it registers its own runnable as the player's only listener. Each
 * player change then redraws the quick-controls bar and every added now-playing fragment that has
 * a view. The bar's click wiring is done by initQuickControls, which subclasses run after setting
 * their layout; a layout without the bar skips all of it.
 */
package com.aldelia.jukebox.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.aldelia.jukebox.MusicPlayer;
import com.aldelia.jukebox.R;
import com.aldelia.jukebox.models.Song;
import com.aldelia.jukebox.nowplaying.BaseNowplayingFragment;

import java.util.ArrayList;

/**
 * Keeps the quick-controls bar of the layout and the registered now-playing screens current
 * while the activity is in front.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Fragments are only ever added here, so one whose view is gone stays in the list and is
     * skipped when notified.
     */
    private final ArrayList<BaseNowplayingFragment> mMusicStateListener = new ArrayList<>();
    private final Runnable mStateListener = new Runnable() {
        @Override
        public void run() {
            onMetaChanged();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Not removed on pause; the player keeps a single listener, so the activity resumed last
        // receives the changes.
        MusicPlayer.setStateListener(mStateListener);
        // Redraws at once to catch changes made while the activity was in the background.
        onMetaChanged();
    }

    public void addMusicStateListener(BaseNowplayingFragment listener) {
        mMusicStateListener.add(listener);
    }

    public void onMetaChanged() {
        updateQuickControls();
        for (BaseNowplayingFragment listener : mMusicStateListener) {
            // A null view means the fragment's views are not built or already destroyed, so it is
            // skipped.
            if (listener.getView() != null) listener.onMetaChanged();
        }
    }

    private void updateQuickControls() {
        TextView title = (TextView) findViewById(R.id.quick_title);
        // Layouts without the bar return here; one that has quick_title is expected to have
        // playpause too.
        if (title == null) return;
        Song song = MusicPlayer.getCurrentSong(this);
        title.setText(song == null ? "Nothing playing" : song.getTitle() + " - " + song.getArtistName());
        ((TextView) findViewById(R.id.playpause)).setText(MusicPlayer.isPlaying() ? "Pause" : "Play");
    }

    /** Fills the quick-controls bar: the playing song, play/pause, and a tap opens now playing. */
    public class initQuickControls extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // No background work is done; the result is ignored, and only onPostExecute, on the
            // main thread, matters.
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            View bar = findViewById(R.id.quick_controls);
            // Without a quick_controls view nothing is wired, the play/pause button included.
            if (bar == null) return;
            bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(BaseActivity.this, NowPlayingActivity.class));
                }
            });
            findViewById(R.id.playpause).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MusicPlayer.playOrPause();
                }
            });
            updateQuickControls();
        }
    }
}
