/*
 * Drives the song list's row popup menu and its multi-select action mode on MainActivity. It then
 * checks the results in the MediaStore provider, the ringtone setting, the intents started, the
 * favourites database and the play queue. Most tests open a row's menu with rowMenu and answer the
 * newest AlertDialog through Robolectric's ShadowAlertDialog. Device.settle runs the queued
 * main-thread work before each check. The titles Anchors, Blue Hour and Sunrise Drive are the
 * list's starting order, as SongsScreenTest asserts.
 */
package com.aldelia.jukebox.fragments;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.aldelia.jukebox.Harness;
import com.aldelia.jukebox.MusicPlayer;
import com.aldelia.jukebox.R;
import com.aldelia.jukebox.RingdroidEditActivity;
import com.aldelia.jukebox.activities.MainActivity;
import com.aldelia.jukebox.activities.PlaylistDetailActivity;
import com.aldelia.jukebox.dataloaders.PlaylistSongLoader;
import com.aldelia.jukebox.models.Song;
import com.aldelia.jukebox.provider.FavoriteDB;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SongActionsTest extends Harness {

    /**
     * Builds the content uri of one audio row in the form the share and ringtone checks expect: id
     * 7 gives the external audio media uri ending in /7.
     */
    private static Uri song(long id) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }

    /**
     * Reads the file path held in the row's DATA column. The row must exist, because the result of
     * moveToFirst is not checked before getString.
     */
    private String path(long id) {
        Cursor c = app.getContentResolver().query(song(id), new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
        c.moveToFirst();
        return c.getString(0);
    }

    /**
     * Clicks a button such as DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE on the most
     * recently shown dialog. It then settles, so the work the click starts, such as a delete or a
     * new playlist, is done before the caller asserts.
     */
    private static void answer(int button) throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Device.settle();
    }

    @Test
    public void songsGoToANewPlaylistAndThenToTheSameOneInOrder() throws Exception {
        RecyclerView list = (RecyclerView) start(MainActivity.class).findViewById(R.id.recyclerview);
        // In row 2's add-to-playlist dialog, item 0 leads to a name prompt, so that song starts a
        // new playlist called Road trip.
        rowMenu(list, 2, R.id.popup_song_addto_playlist);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("Road trip");
        answer(DialogInterface.BUTTON_POSITIVE);
        rowMenu(list, 0, R.id.popup_song_addto_playlist);
        // Item 1 is now the playlist just made, so row 0's song is added after row 2's.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        // Only one playlist exists, so its first row is Road trip, and its members must be in the
        // order they were added.
        Cursor playlists = app.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null, null, null, null);
        playlists.moveToFirst();
        assertEquals("Road trip", playlists.getString(playlists.getColumnIndex("name")));
        List<Long> members = new ArrayList<>();
        for (Song s : PlaylistSongLoader.getSongsInPlaylist(app, playlists.getLong(playlists.getColumnIndex("_id")))) members.add(s.getId());
        assertEquals(Arrays.asList(C, A), members);
    }

    /**
     * Picks an entry in the playlists dialog and starts the PlaylistDetailActivity intent that the
     * pick launched, so the caller can read its list. The dialog is still the latest one, which
     * lets the caller count its entries.
     */
    private RecyclerView openPlaylist(MainActivity activity, int item) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.menu_playlists);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return (RecyclerView) start(PlaylistDetailActivity.class, shadowOf(activity).getNextStartedActivity()).findViewById(R.id.recyclerview);
    }

    @Test
    public void thePlaylistsItemOpensTheAutomaticAndTheUsersPlaylists() throws Exception {
        MainActivity activity = start(MainActivity.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // Entry 0 lists all three songs. With no user playlist yet, the dialog offers three
        // entries.
        assertEquals(Arrays.asList("Anchors", "Blue Hour", "Sunrise Drive"), titles(openPlaylist(activity, 0)));
        assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
        rowMenu(list, 2, R.id.popup_song_addto_playlist);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Road trip");
        answer(DialogInterface.BUTTON_POSITIVE);
        rowMenu(list, 0, R.id.popup_song_addto_playlist);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // After Road trip is made, the dialog's fourth entry (index 3) is that playlist: Sunrise
        // Drive, then Anchors.
        assertEquals(Arrays.asList("Sunrise Drive", "Anchors"), titles(openPlaylist(activity, 3)));

        // Plays rows 0, 2 and 2 in turn. Entry 1 must then read exactly Sunrise Drive, Anchors,
        // and entry 2 must start with those two titles.
        for (int row : new int[]{0, 2, 2}) rowMenu(list, row, R.id.popup_song_play);
        assertEquals(Arrays.asList("Sunrise Drive", "Anchors"), titles(openPlaylist(activity, 1)));
        assertEquals(Arrays.asList("Sunrise Drive", "Anchors"), titles(openPlaylist(activity, 2)).subList(0, 2));
    }

    @Test
    public void ringtonePointsAtTheSongOrAsksForThePermission() throws Exception {
        MainActivity activity = start(MainActivity.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // With the app-ops mode still unchanged, row 1's ringtone action sets the default ringtone
        // straight to that song's uri.
        rowMenu(list, 1, R.id.popup_song_ringtone);
        assertEquals(song(B), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

        // Setting OP_WRITE_SETTINGS to MODE_ERRORED for this uid and package makes the next
        // ringtone action open the manage-write-settings screen for this package. The ringtone
        // stays on row 1's song.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        rowMenu(list, 0, R.id.popup_song_ringtone);
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.getAction());
        assertEquals("package:" + app.getPackageName(), asked.getDataString());
        assertEquals(song(B), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }


    @Test
    public void shareSendsTheSongOrAllSelectedSongs() throws Exception {
        MainActivity activity = start(MainActivity.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        rowMenu(list, 1, R.id.popup_song_share);
        // The started intent carries the send intent as EXTRA_INTENT. One song is sent as
        // ACTION_SEND with its uri in EXTRA_STREAM.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(song(B), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Sharing rows 0 and 2 from the action mode sends ACTION_SEND_MULTIPLE with both uris.
        select(list, 0, 2);
        songs(activity).mActionMode.getMenu().performIdentifierAction(R.id.popup_song_share, 0);
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(Arrays.asList(song(A), song(C)), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Reaches the SongsFragment as the first child of the activity's first fragment, so it depends
     * on that nesting and index order. SongsScreenTest uses it too, to read mActionMode.
     */
    static SongsFragment songs(MainActivity activity) {
        return (SongsFragment) activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0);
    }

    @Test
    public void deleteAsksAndRemovesTheRowTheFileAndTheFavourite() throws Exception {
        // Makes A a favourite and queues A and B. The delete can then be checked against the file,
        // the MediaStore row, the favourites and the queue at once.
        FavoriteDB.getInstance(app).addSongs(A, 1, 1, "Anchors", "The Motorways", "Open Roads", 243000, 0);
        String file = path(A);
        MusicPlayer.playAll(app, new long[]{A, B}, 1, -1, com.aldelia.jukebox.utils.MusicUtils.IdType.NA, false);
        RecyclerView list = (RecyclerView) start(MainActivity.class).findViewById(R.id.recyclerview);
        // Answering negative must leave all three rows and the file in place.
        rowMenu(list, 0, R.id.popup_song_delete);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(new File(file).exists());

        // Confirming removes row 0 from the list, deletes its file, its MediaStore row and its
        // favourite, and drops it from the queue, leaving only B.
        rowMenu(list, 0, R.id.popup_song_delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Blue Hour", "Sunrise Drive"), titles(list));
        assertFalse(new File(file).exists());
        assertEquals(0, app.getContentResolver().query(song(A), null, null, null, null).getCount());
        assertTrue(FavoriteDB.getInstance(app).getAllSongs().isEmpty());
        assertEquals(Arrays.asList(B), queue());
    }

    @Test
    public void multiSelectPlaysQueuesAndDeletesTheSelection() throws Exception {
        MainActivity activity = start(MainActivity.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // Selecting rows 2 then 0 and playing gives a queue of C, A. Adding row 1 to the queue
        // then appends B.
        select(list, 2, 0);
        songs(activity).mActionMode.getMenu().performIdentifierAction(R.id.popup_song_play, 0);
        assertEquals(Arrays.asList(C, A), queue());
        select(list, 1);
        songs(activity).mActionMode.getMenu().performIdentifierAction(R.id.popup_song_addto_queue, 0);
        assertEquals(Arrays.asList(C, A, B), queue());

        select(list, 0, 1);
        songs(activity).mActionMode.getMenu().performIdentifierAction(R.id.popup_song_delete, 0);
        // After the delete is cancelled, row 0 is no longer drawn as selected: its background
        // colour is 0.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, ((ColorDrawable) list.getChildAt(0).findViewById(R.id.ll_listitem).getBackground()).getColor());
        select(list, 0, 1);
        songs(activity).mActionMode.getMenu().performIdentifierAction(R.id.popup_song_delete, 0);
        // Confirming removes the two selected rows, and the queue keeps C, A.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Anchors", "Sunrise Drive"), titles(list));
        assertEquals(Arrays.asList(C, A), queue());
    }

    @Test
    public void cutOpensTheEditorWithTheSongsFile() throws Exception {
        MainActivity activity = start(MainActivity.class);
        // The cut action starts ACTION_EDIT with row 2's file path as its data string. Starting
        // RingdroidEditActivity with that intent shows the path in its only child view.
        rowMenu((RecyclerView) activity.findViewById(R.id.recyclerview), 2, R.id.popup_song_cut);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(path(C), edit.getDataString());
        TextView editor = (TextView) ((android.view.ViewGroup) start(RingdroidEditActivity.class, edit)
                .findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Editing " + path(C), editor.getText().toString());
    }
}
