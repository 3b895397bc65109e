/*
 * Tests that settings chosen on the Settings screen reach other screens, and covers search and the
 * now-playing menu's album and artist links. choose() goes through the Songs options menu to
 * Settings and sets a list preference there, then each test opens a fresh screen to read the
 * result. The toolbar title colour is read by reflection from a Toolbar field.
 */
package com.aldelia.jukebox.activities;

import android.content.Intent;
import android.graphics.Color;
import android.preference.ListPreference;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.aldelia.jukebox.Harness;
import com.aldelia.jukebox.MusicPlayer;
import com.aldelia.jukebox.R;
import com.aldelia.jukebox.utils.MusicUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsSearchTest extends Harness {

    /** Picks the value of the list preference on the Settings screen, opened from the Songs options menu. */
    private void choose(String key, String value) throws Exception {
        MainActivity main = start(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.popup_settings);
        // Settings opens from the intent the main screen started, so the menu item's intent is
        // exercised too.
        SettingsActivity settings = start(SettingsActivity.class, shadowOf(main).getNextStartedActivity());
        ((ListPreference) settings.findPreference(key)).setValue(value);
    }

    private PlaylistDetailActivity playlistScreen() throws Exception {
        // The recent list needs no stored playlist, which makes it an easy screen for checking
        // themes and flags.
        return start(PlaylistDetailActivity.class, new Intent(app, PlaylistDetailActivity.class)
                .setAction("navigate_playlist_recent").putExtra("playlist_name", "Recent"));
    }

    private static int titleColor(android.app.Activity screen) throws Exception {
        // Reads the toolbar's private title colour field directly and unboxes it.
        java.lang.reflect.Field color = Toolbar.class.getDeclaredField("mTitleTextColor");
        color.setAccessible(true);
        return (Integer) color.get(screen.findViewById(R.id.toolbar));
    }

    @Test
    public void theChosenThemeReachesThePlaylistAndNowPlayingScreens() throws Exception {
        // Theme 6 gives the theme6 background, a black title and a light status bar on both
        // screens.
        choose("theme", "6");
        PlaylistDetailActivity playlist = playlistScreen();
        assertEquals(R.drawable.theme6, shadowOf(playlist.findViewById(R.id.playlist_bg).getBackground()).getCreatedFromResId());
        assertEquals(Color.BLACK, titleColor(playlist));
        assertTrue((playlist.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        NowPlayingActivity nowPlaying = start(NowPlayingActivity.class);
        assertEquals(R.drawable.theme6, shadowOf(nowPlaying.findViewById(R.id.nowplaying_bg).getBackground()).getCreatedFromResId());
        assertEquals(Color.BLACK, titleColor(nowPlaying));

        // Theme 2 maps to the theme3 drawable and gives a white title with the light status bar
        // flag cleared.
        choose("theme", "2");
        playlist = playlistScreen();
        assertEquals(R.drawable.theme3, shadowOf(playlist.findViewById(R.id.playlist_bg).getBackground()).getCreatedFromResId());
        assertEquals(Color.WHITE, titleColor(playlist));
        assertEquals(0, playlist.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Test
    public void fullScreenFollowsTheSetting() throws Exception {
        choose("ScreenFlag", "1");
        int flags = playlistScreen().getWindow().getAttributes().flags;
        // Setting 1 leaves FLAG_FORCE_NOT_FULLSCREEN set without FLAG_FULLSCREEN; setting 0 leaves
        // only FLAG_FULLSCREEN.
        assertEquals(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, flags & (WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN));
        choose("ScreenFlag", "0");
        flags = playlistScreen().getWindow().getAttributes().flags;
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, flags & (WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN));
    }

    @Test
    public void searchListsTheMatchingSongsAndATapPlaysOne() throws Exception {
        MainActivity main = start(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.search);
        SearchActivity search = start(SearchActivity.class, shadowOf(main).getNextStartedActivity());
        RecyclerView results = (RecyclerView) search.findViewById(R.id.recyclerview);
        ((EditText) search.findViewById(R.id.search_text)).setText("the motorways");
        device.Device.settle();
        assertEquals(Arrays.asList("Anchors", "Sunrise Drive"), titles(results));
        // Tapping the second result queues all results and starts at C.
        results.getChildAt(1).performClick();
        assertEquals(Arrays.asList(A, C), queue());
        assertEquals(C, MusicPlayer.getCurrentAudioId());

        ((EditText) search.findViewById(R.id.search_text)).setText("polka");
        device.Device.settle();
        assertEquals(0, results.getAdapter().getItemCount());
    }

    @Test
    public void theNowPlayingMenuGoesToTheAlbumAndTheArtist() throws Exception {
        MusicPlayer.playAll(app, new long[]{C}, 0, -1, MusicUtils.IdType.NA, false);
        NowPlayingActivity nowPlaying = start(NowPlayingActivity.class);
        nowPlaying.findViewById(R.id.menuu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // From C, the album link opens a song list titled with its album, holding its two songs.
        pick(menu, R.id.popup_song_goto_album);
        SongListActivity album = start(SongListActivity.class, shadowOf(nowPlaying).getNextStartedActivity());
        assertEquals("Open Roads", album.getTitle().toString());
        assertEquals(2, ((RecyclerView) album.findViewById(R.id.recyclerview)).getAdapter().getItemCount());

        nowPlaying.findViewById(R.id.menuu).performClick();
        pick(ShadowPopupMenu.getLatestPopupMenu(), R.id.popup_song_goto_artist);
        SongListActivity artist = start(SongListActivity.class, shadowOf(nowPlaying).getNextStartedActivity());
        assertEquals("The Motorways", artist.getTitle().toString());
        RecyclerView songs = (RecyclerView) artist.findViewById(R.id.recyclerview);
        assertEquals(2, songs.getAdapter().getItemCount());
        songs.getChildAt(0).performClick();
        // Tapping the first of the artist's songs queues both of them.
        assertEquals(2, queue().size());
    }
}
