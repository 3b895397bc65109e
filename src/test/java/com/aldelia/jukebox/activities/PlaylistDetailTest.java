/*
 * Tests the playlist detail screen for the built-in lists (last added, recent, top tracks) and for
 * user playlists stored in the MediaStore playlist tables. Helpers build the screen's intent,
 * create playlists through the content resolver and read members back in play_order. Tests then
 * drive the screen's menus, row menus and drag handles and check both the stored rows and the
 * player's queue.
 */
package com.aldelia.jukebox.activities;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.EditText;

import com.aldelia.jukebox.Harness;
import com.aldelia.jukebox.MusicPlayer;
import com.aldelia.jukebox.R;
import com.aldelia.jukebox.models.Sharedpref;
import com.aldelia.jukebox.utils.MusicUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaylistDetailTest extends Harness {

    /**
     * The action picks which list the screen shows; the id is used only for user playlists, and 0
     * is passed for the built-in ones.
     */
    private Intent playlist(String action, long id) {
        return new Intent(app, PlaylistDetailActivity.class).setAction(action)
                .putExtra("playlist_name", "Mix").putExtra("playlist_id", id);
    }

    private RecyclerView open(String action, long id) throws Exception {
        return (RecyclerView) start(PlaylistDetailActivity.class, playlist(action, id)).findViewById(R.id.recyclerview);
    }

    /** A user playlist "Mix" of the songs, in that order. */
    private long makePlaylist(long... songs) {
        // The playlist row is inserted first because the member URI needs its id.
        ContentValues name = new ContentValues();
        name.put(MediaStore.Audio.Playlists.NAME, "Mix");
        long id = ContentUris.parseId(app.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, name));
        for (int i = 0; i < songs.length; i++) {
            ContentValues member = new ContentValues();
            member.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songs[i]);
            // PLAY_ORDER starts at 0 and follows the argument order, which members() later sorts
            // by.
            member.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i);
            app.getContentResolver().insert(MediaStore.Audio.Playlists.Members.getContentUri("external", id), member);
        }
        return id;
    }

    private List<Long> members(long playlistId) {
        // Sorting by play_order returns the stored order, which the drag test relies on.
        Cursor c = app.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                new String[]{"audio_id"}, null, null, "play_order");
        List<Long> ids = new ArrayList<>();
        while (c.moveToNext()) ids.add(c.getLong(0));
        return ids;
    }

    @Test
    public void lastAddedListsNewestFirstAndClearEmptiesIt() throws Exception {
        // Newest first puts Anchors first, following the dates the tracks were given.
        assertEquals(Arrays.asList("Anchors", "Blue Hour", "Sunrise Drive"), titles(open("navigate_playlist_lastadded", 0)));
        MusicUtils.clearLastAdded(app);
        assertEquals(0, open("navigate_playlist_lastadded", 0).getAdapter().getItemCount());
    }

    @Test
    public void recentAndTopTracksFollowThePlayHistory() throws Exception {
        // Each call plays a single song. The history is C, B, C, A: recent lists each song once,
        // latest first, and top tracks puts C first for its two plays.
        for (long id : new long[]{C, B, C, A}) {
            MusicPlayer.playAll(app, new long[]{id}, 0, -1, MusicUtils.IdType.NA, false);
        }
        assertEquals(Arrays.asList("Anchors", "Sunrise Drive", "Blue Hour"), titles(open("navigate_playlist_recent", 0)));
        assertEquals("Sunrise Drive", titles(open("navigate_playlist_toptracks", 0)).get(0));
        MusicUtils.clearRecent(app);
        assertEquals(0, open("navigate_playlist_recent", 0).getAdapter().getItemCount());
        // Clearing recent leaves the top-tracks counts untouched.
        assertEquals(3, open("navigate_playlist_toptracks", 0).getAdapter().getItemCount());
        MusicUtils.clearTopTracks(app);
        assertEquals(0, open("navigate_playlist_toptracks", 0).getAdapter().getItemCount());
    }

    @Test
    public void aUserPlaylistShowsItsMembersAndItsMenuPlaysThem() throws Exception {
        long id = makePlaylist(C, A);
        PlaylistDetailActivity activity = start(PlaylistDetailActivity.class, playlist("navigate_playlist", id));
        assertEquals(Arrays.asList("Sunrise Drive", "Anchors"), titles((RecyclerView) activity.findViewById(R.id.recyclerview)));
        shadowOf(activity).clickMenuItem(R.id.action_playall);
        assertEquals(Arrays.asList(C, A), queue());
        // Play next inserts C, A after the current C, giving C, C, A, A; add to queue appends C,
        // A, giving C, C, A, A, C, A.
        shadowOf(activity).clickMenuItem(R.id.action_playnext);
        shadowOf(activity).clickMenuItem(R.id.action_addqueue);
        assertEquals(Arrays.asList(C, C, A, A, C, A), queue());
        shadowOf(activity).clickMenuItem(R.id.action_shuffleall);
        Device.settle();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(2, queue().size());
        assertEquals(1, MusicPlayer.getShuffleMode());
    }

    @Test
    public void draggingTheFirstSongToTheThirdPlaceStoresTheNewOrder() throws Exception {
        long id = makePlaylist(A, B, C);
        RecyclerView list = open("navigate_playlist", id);
        // Moving A two rows down gives B, C, A both in storage and in the visible rows; moving B
        // one row gives C, B, A.
        drag(list, 2);
        assertEquals(Arrays.asList(B, C, A), members(id));
        assertEquals(Arrays.asList("Blue Hour", "Sunrise Drive", "Anchors"), titles(list));
        drag(list, 1);
        assertEquals(Arrays.asList(C, B, A), members(id));
        assertEquals(2, list.getItemDecorationCount());
    }

    /** Drags the first row by its handle down by that many rows. */
    private void drag(RecyclerView list, int rows) throws Exception {
        // x is half the handle's width, measured from the list's left edge; h is one row's height.
        float x = list.getChildAt(0).findViewById(R.id.reorder).getWidth() / 2f, h = list.getChildAt(0).getHeight();
        touch(list, MotionEvent.ACTION_DOWN, x, h / 2);
        // Moves go one row height at a time, from the first row's middle to the middle of the
        // target row.
        for (int i = 0; i <= rows; i++) touch(list, MotionEvent.ACTION_MOVE, x, h / 2 + i * h);
        touch(list, MotionEvent.ACTION_UP, x, h / 2 + rows * h);
        Device.settle();
    }

    @Test
    public void removeRenameClearAndDeleteChangeTheStoredPlaylist() throws Exception {
        long id = makePlaylist(A, B, C);
        PlaylistDetailActivity activity = start(PlaylistDetailActivity.class, playlist("navigate_playlist", id));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // Removing row 1 takes B out of storage, leaving A, C.
        rowMenu(list, 1, R.id.popup_song_remove_playlist);
        assertEquals(Arrays.asList(A, C), members(id));
        // Tapping adapter position 1 plays the remaining list from C.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList(A, C), queue());
        assertEquals(C, MusicPlayer.getCurrentAudioId());
        rowMenu(list, 1, R.id.popup_song_play_next);
        assertEquals(Arrays.asList(A, C, C), queue());
        // Deleting asks for confirmation; after it, the first row is C, so play next and the tap
        // leave only C in the queue.
        rowMenu(list, 0, R.id.popup_song_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        rowMenu(list, 0, R.id.popup_song_play_next);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList(C), queue());

        shadowOf(activity).clickMenuItem(R.id.action_rename);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Evening mix");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        Cursor c = app.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[]{"name"}, null, null, null);
        c.moveToFirst();
        assertEquals("Evening mix", c.getString(0));

        // Clearing removes every member and also closes the screen.
        shadowOf(activity).clickMenuItem(R.id.action_clear_auto_playlist);
        assertTrue(members(id).isEmpty());
        assertTrue(activity.isFinishing());

        activity = start(PlaylistDetailActivity.class, playlist("navigate_playlist", id));
        shadowOf(activity).clickMenuItem(R.id.action_delete_playlist);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        // After deletion no playlist rows remain, since this test made only one.
        assertEquals(0, app.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void renameDeleteAndClearShowOnlyForAUserPlaylist() throws Exception {
        Menu menu = shadowOf(start(PlaylistDetailActivity.class, playlist("navigate_playlist_toptracks", 0))).getOptionsMenu();
        assertFalse(menu.findItem(R.id.action_rename).isVisible());
        assertFalse(menu.findItem(R.id.action_delete_playlist).isVisible());
        assertFalse(menu.findItem(R.id.action_clear_auto_playlist).isVisible());
        menu = shadowOf(start(PlaylistDetailActivity.class, playlist("navigate_playlist", makePlaylist(A)))).getOptionsMenu();
        assertTrue(menu.findItem(R.id.action_rename).isVisible());
    }

    @Test
    public void backAndHomeSetThePlaylistPreferenceAndClose() throws Exception {
        PlaylistDetailActivity activity = start(PlaylistDetailActivity.class, playlist("navigate_playlist_recent", 0));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // "2" is the value stored for the recent list, by back and by home alike.
        assertEquals("2", Sharedpref.GetPrefString(app, "playlist"));
        assertTrue(activity.isFinishing());
        Sharedpref.Clear(app, "playlist");
        activity = start(PlaylistDetailActivity.class, playlist("navigate_playlist_recent", 0));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals("2", Sharedpref.GetPrefString(app, "playlist"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnknownActionShowsAnEmptyList() throws Exception {
        // An action the screen does not handle leaves the list without any adapter.
        assertEquals(null, open("navigate_nowhere", 0).getAdapter());
    }
}
