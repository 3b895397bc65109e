/*
 * Reads songs from the media store's external audio table and turns rows into Song objects. Every
 * query asks for the same COLUMNS, so getSongsForCursor can read them by index; cursors built
 * elsewhere must use that order too. makeSongCursorForIds rebuilds its result in memory in the
 * caller's id order, since the IN query has no sort order.
 */
package com.aldelia.jukebox.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;

import com.aldelia.jukebox.models.Song;
import com.aldelia.jukebox.utils.PreferencesUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SongLoader {
    /**
     * Index order is relied on: getSongsForCursor reads id at 0 and album_id at 7, and
     * makeSongCursorForIds treats 1 to 3 as strings.
     */
    private static final String[] COLUMNS = {"_id", "title", "artist", "album", "duration", "track", "artist_id", "album_id"};

    public static ArrayList<Song> getAllSongs(Context context) {
        // Leaves out non-music and rows with an empty title; the order comes from the user's sort
        // preference.
        return getSongsForCursor(makeSongCursor(context, "is_music=1 AND title != ''", null,
                PreferencesUtility.getInstance(context).getSongSortOrder()));
    }

    /** Songs whose column (album_id or artist_id) holds the id, by track number. */
    public static ArrayList<Song> getSongsFor(Context context, String column, long id) {
        // The column name is joined into the selection as given; only the id is a bound argument.
        return getSongsForCursor(makeSongCursor(context, column + "=?", new String[]{String.valueOf(id)}, "track"));
    }

    /** Songs whose title, artist or album hold every word of the query. */
    public static ArrayList<Song> searchSongs(Context context, String query) {
        // Splits on runs of whitespace: "  red  sun " becomes ["red", "sun"]; an empty query gives
        // [""], which the next line removes.
        List<String> words = new ArrayList<>(Arrays.asList(query.trim().split("\\s+")));
        words.remove("");
        StringBuilder selection = new StringBuilder("is_music=1");
        List<String> args = new ArrayList<>();
        for (String word : words) {
            // Every word must match at least one of the three fields: "red sun" adds two groups
            // and six arguments.
            selection.append(" AND (title LIKE ? OR artist LIKE ? OR album LIKE ?)");
            // Each word is wrapped in % for a substring match; a % or _ inside the word also acts
            // as a LIKE wildcard.
            for (int i = 0; i < 3; i++) args.add("%" + word + "%");
        }
        // With no words left the selection is just is_music=1, matching all music.
        return getSongsForCursor(makeSongCursor(context, selection.toString(), args.toArray(new String[0]),
                MediaStore.Audio.Media.DEFAULT_SORT_ORDER));
    }

    public static ArrayList<Song> getSongsForCursor(Cursor cursor) {
        ArrayList<Song> songs = new ArrayList<>();
        // A null cursor gives an empty list.
        if (cursor == null) return songs;
        while (cursor.moveToNext()) {
            songs.add(new Song(cursor.getLong(0), cursor.getLong(7), cursor.getLong(6), cursor.getString(1),
                    cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5)));
        }
        // The cursor is used up and closed here, so callers must not read it again.
        cursor.close();
        return songs;
    }

    public static Cursor makeSongCursor(Context context, String selection, String[] args, String sortOrder) {
        return context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, COLUMNS, selection, args, sortOrder);
    }

    /** The songs of the ids, in the order of the ids; ids with no song are left out. */
    public static Cursor makeSongCursorForIds(Context context, long[] ids) {
        MatrixCursor sorted = new MatrixCursor(COLUMNS);
        // No ids gives an empty cursor without querying.
        if (ids.length == 0) return sorted;
        String[] args = new String[ids.length];
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            args[i] = String.valueOf(ids[i]);
            // One placeholder per id: three ids give "?,?,?".
            marks.append(i == 0 ? "?" : ",?");
        }
        Cursor cursor = makeSongCursor(context, "_id IN (" + marks + ")", args, null);
        Map<Long, Object[]> rows = new HashMap<>();
        while (cursor != null && cursor.moveToNext()) {
            Object[] row = new Object[COLUMNS.length];
            for (int i = 0; i < row.length; i++) {
                // Columns 1 to 3 are kept as strings and the rest as longs, matching what
                // getSongsForCursor reads back.
                row[i] = i == 1 || i == 2 || i == 3 ? cursor.getString(i) : cursor.getLong(i);
            }
            // Keyed by id so the loop below can put rows in the caller's order.
            rows.put(cursor.getLong(0), row);
        }
        if (cursor != null) cursor.close();
        for (long id : ids) {
            // Missing ids are skipped and repeated ones repeat their row: ids [5, 9, 5] with 9
            // gone give rows 5 and 5.
            if (rows.containsKey(id)) sorted.addRow(rows.get(id));
        }
        return sorted;
    }
}
