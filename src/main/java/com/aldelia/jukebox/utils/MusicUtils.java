/*
 * Static helpers behind the song and playlist actions: time formatting, album-art URIs, status-bar
 * theme, creating and editing playlists through MediaStore, deleting songs, sharing, and setting a
 * ringtone. Dialog-driven actions do their work in the positive button's listener, so the caller
 * returns before anything changes. Song deletion goes through one private dialog. It removes the
 * songs from MediaStore, disk, favourites and the queue, then drops the row from the adapter's own
 * list and notifies the adapter. The history and last-added resets only zero a PlayHistoryDB
 * column or move the PreferencesUtility cutoff.
 */
package com.aldelia.jukebox.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Toast;

import com.aldelia.jukebox.MusicPlayer;
import com.aldelia.jukebox.SessionManager;
import com.aldelia.jukebox.activities.PlaylistDetailActivity;
import com.aldelia.jukebox.adapters.BaseQueueAdapter;
import com.aldelia.jukebox.bus.DeleteBus;
import com.aldelia.jukebox.bus.DeleteEvent;
import com.aldelia.jukebox.fragments.SongsFragment;
import com.aldelia.jukebox.models.Song;
import com.aldelia.jukebox.provider.FavoriteDB;
import com.aldelia.jukebox.provider.PlayHistoryDB;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicUtils {

    public enum IdType {
        NA, Album
    }

    /** Seconds as "m:ss", or "h:mm:ss" from an hour on. */
    public static String makeShortTimeString(Context context, long secs) {
        // For example, 3725 seconds gives hours 1, mins 2 and remainder 5, so "1:02:05", while 125
        // seconds gives "2:05". Minutes are zero-padded only when an hour part is shown.
        long hours = secs / 3600;
        long mins = secs % 3600 / 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, mins, secs % 60);
        }
        return String.format("%d:%02d", mins, secs % 60);
    }

    public static Uri getAlbumArtUri(long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Dark status-bar icons for the light themes "6" and "7", light ones otherwise. */
    public static void Theme(Activity activity) {
        // Modes 2 and 1 are Constants.settingTheme's dark-icon and light-icon choices. The light
        // themes listed here match Helpers.getATEKey.
        String theme = new SessionManager(activity).getTheme();
        Constants.settingTheme(activity, theme.equals("6") || theme.equals("7") ? 2 : 1);
    }

    /** Lets the user pick a playlist, or name a new one, and appends the songs to it. */
    public static void AddtoPlaylist(final Context context, final long[] ids) {
        final List<Long> playlistIds = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        // Entry 0 is the new-playlist choice, so dialog index which maps to playlistIds.get(which
        // - 1) and names.get(which). For example, tapping the third item (which 2) picks the
        // second stored playlist.
        names.add("New playlist");
        // Playlists are listed sorted by name. A null cursor leaves only the new-playlist entry.
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME}, null, null, MediaStore.Audio.Playlists.NAME);
        while (c != null && c.moveToNext()) {
            playlistIds.add(c.getLong(0));
            names.add(c.getString(1));
        }
        if (c != null) c.close();
        new AlertDialog.Builder(context).setTitle("Add to playlist")
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which > 0) {
                            addToPlaylist(context, ids, playlistIds.get(which - 1), names.get(which));
                            return;
                        }
                        // Index 0 asks for a name. The EditText is read only when Create is
                        // pressed.
                        final EditText input = new EditText(context);
                        new AlertDialog.Builder(context).setTitle("New playlist").setView(input)
                                .setPositiveButton("Create", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String name = input.getText().toString().trim();
                                        // A blank or whitespace-only name creates no playlist and
                                        // adds no songs.
                                        if (name.isEmpty()) return;
                                        ContentValues values = new ContentValues();
                                        values.put(MediaStore.Audio.Playlists.NAME, name);
                                        // The insert returns the new playlist's URI, and parseId
                                        // takes its last segment as the id the members are added
                                        // under.
                                        Uri uri = context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
                                        addToPlaylist(context, ids, ContentUris.parseId(uri), name);
                                    }
                                }).setNegativeButton("Cancel", null).show();
                    }
                }).show();
    }

    private static void addToPlaylist(Context context, long[] ids, long playlistId, String name) {
        ContentResolver resolver = context.getContentResolver();
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        Cursor c = resolver.query(members, new String[]{MediaStore.Audio.Playlists.Members.PLAY_ORDER}, null, null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER + " DESC");
        // New songs go after the highest existing PLAY_ORDER. With orders up to 4 they get 5, 6
        // and so on; an empty playlist or a null cursor starts them at 0.
        int order = c != null && c.moveToFirst() ? c.getInt(0) + 1 : 0;
        if (c != null) c.close();
        for (long id : ids) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, id);
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, order++);
            resolver.insert(members, values);
        }
        // The count shown is the number of ids passed in, not the number of inserts the provider
        // accepted.
        Toast.makeText(context, ids.length + " song(s) added to " + name, Toast.LENGTH_SHORT).show();
    }

    public static void RenamePlaylist(final Context context, final long playlistId, String name) {
        final EditText input = new EditText(context);
        // The dialog is prefilled with the current name. The trimmed text is written to the row
        // whose _ID is playlistId only when Rename is pressed.
        input.setText(name);
        new AlertDialog.Builder(context).setTitle("Rename playlist").setView(input)
                .setPositiveButton("Rename", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Audio.Playlists.NAME, input.getText().toString().trim());
                        context.getContentResolver().update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values,
                                MediaStore.Audio.Playlists._ID + "=?", new String[]{String.valueOf(playlistId)});
                    }
                }).setNegativeButton("Cancel", null).show();
    }

    /** Asks, deletes the playlist, and closes the screen that shows it. */
    public static void DeletePlaylist(final Context context, final long playlistId, String name) {
        new AlertDialog.Builder(context).setTitle("Delete playlist " + name + "?")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes the playlist by its id URI. When opened from an Activity, that
                        // Activity is finished so it no longer shows the removed playlist.
                        context.getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlistId), null, null);
                        if (context instanceof Activity) ((Activity) context).finish();
                    }
                }).setNegativeButton("Cancel", null).show();
    }

    public static void removeFromPlaylist(Context context, long id, long playlistId) {
        // Deletes every member row with this audio id, so a song listed twice in the playlist goes
        // entirely.
        context.getContentResolver().delete(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                MediaStore.Audio.Playlists.Members.AUDIO_ID + "=?", new String[]{String.valueOf(id)});
    }

    public static void removeAllPlaylist(Context context, long[] ids, long playlistId) {
        // Issues one provider delete per id.
        for (long id : ids) {
            removeFromPlaylist(context, id, playlistId);
        }
    }

    public static void clearLastAdded(Context context) {
        // Stores the current time in seconds as the cutoff, so every song added up to now drops
        // out of last added while later additions still appear.
        PreferencesUtility.getInstance(context).setLastAddedCutoff(System.currentTimeMillis() / 1000);
    }

    public static void clearRecent(Context context) {
        // Zeroing last_played empties recently played, since getSongIds keeps only values above 0.
        // Play counts are untouched.
        PlayHistoryDB.getInstance(context).clear(PlayHistoryDB.LAST_PLAYED);
    }

    public static void clearTopTracks(Context context) {
        // Zeroing play_count empties top tracks. last_played, and with it recently played, is
        // untouched.
        PlayHistoryDB.getInstance(context).clear(PlayHistoryDB.PLAY_COUNT);
    }

    /**
     * Each public overload hands the private dialog its adapter's own arraylist, so removing a row
     * there changes what that adapter shows.
     */
    public static void showDeleteDialog(Context context, String name, long[] list, SongsFragment.SongsListAdapter adapter, int position) {
        showDeleteDialog(context, name, list, adapter, adapter.arraylist, position);
    }

    public static void showDeleteDialog(Context context, String name, long[] list, PlaylistDetailActivity.SongsListAdapter adapter, int position) {
        showDeleteDialog(context, name, list, adapter, adapter.arraylist, position);
    }

    public static void showDeleteDialog(Context context, String name, long[] list, BaseQueueAdapter adapter, int position) {
        showDeleteDialog(context, name, list, adapter, adapter.arraylist, position);
    }

    /** On yes the songs go, and so does the row at position of the list the adapter shows. */
    private static void showDeleteDialog(final Context context, String name, final long[] list, final RecyclerView.Adapter adapter,
                                         final List<Song> rows, final int position) {
        // A single id names the song in the title; otherwise the count is shown, so three ids give
        // "Delete 3 songs?".
        new AlertDialog.Builder(context).setTitle(list.length == 1 ? "Delete " + name + "?" : "Delete " + list.length + " songs?")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The songs are deleted first. If position is out of range, for example
                        // -1, the songs are still deleted but no row is touched.
                        deleteTracks(context, list);
                        if (position >= 0 && position < rows.size()) {
                            // rows is the adapter's own list, so removing from it before
                            // notifyItemRemoved keeps the adapter's count and its notifications in
                            // step.
                            rows.remove(position);
                            adapter.notifyItemRemoved(position);
                            // The rows below rebind with their new positions, and a playlist's
                            // tap ids follow the shorter list.
                            adapter.notifyItemRangeChanged(position, rows.size() - position);
                            if (adapter instanceof PlaylistDetailActivity.SongsListAdapter)
                                ((PlaylistDetailActivity.SongsListAdapter) adapter).updateDataSet(rows);
                        }
                    }
                }).setNegativeButton("Cancel", null).show();
    }

    /** Deletes the songs' MediaStore rows, files and favourite entries, and takes them out of the queue. */
    private static void deleteTracks(Context context, long[] list) {
        ContentResolver resolver = context.getContentResolver();
        // Counts only the MediaStore rows actually removed, which can be fewer than the ids given.
        int deleted = 0;
        for (long id : list) {
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
            // The file path is read before the row is deleted, because once the row is gone the
            // query finds nothing. A missing row skips the file delete.
            Cursor c = resolver.query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
            if (c != null && c.moveToFirst()) new File(c.getString(0)).delete();
            if (c != null) c.close();
            deleted += resolver.delete(uri, null, null);
            // The favourite entry is removed for each id even when no MediaStore row was deleted.
            FavoriteDB.getInstance(context).delete(id);
        }
        // The queue is updated once with the whole list after the loop, and the DeleteEvent is
        // posted on DeleteBus only after the toast.
        MusicPlayer.removeTracks(list);
        Toast.makeText(context, deleted + " song(s) deleted", Toast.LENGTH_SHORT).show();
        DeleteBus.getInstance().post(new DeleteEvent());
    }

    public static void shareTrack(Context context, long id) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("audio/*");
        // Shares the song's MediaStore content URI rather than a file path.
        share.putExtra(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
        context.startActivity(Intent.createChooser(share, "Share"));
    }

    /** Shares the songs of the files together. */
    public static void Multi_shareTrack(Context context, ArrayList<String> paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            // Each path is matched against the DATA column. Paths with no MediaStore row are
            // skipped, so the share can hold fewer songs than paths.
            Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null);
            if (c != null && c.moveToFirst()) uris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getLong(0)));
            if (c != null) c.close();
        }
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
        share.setType("audio/*");
        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        context.startActivity(Intent.createChooser(share, "Share"));
    }

    /** Makes the song the default ringtone, or first asks for the right to write system settings. */
    public static void initSetAsRingTone(Activity activity, Song song) {
        // From API 23, setting the default ringtone needs the write-settings permission. Without
        // it the settings screen opens and the method returns, so the user has to choose set as
        // ringtone again afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName())));
            Toast.makeText(activity, "Allow Jukebox to modify system settings, then try again", Toast.LENGTH_LONG).show();
            return;
        }
        RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE,
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getId()));
        Toast.makeText(activity, song.getTitle() + " set as ringtone", Toast.LENGTH_SHORT).show();
    }
}
