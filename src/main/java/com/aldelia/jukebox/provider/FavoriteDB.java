/*
 * Keeps favourite songs in a local SQLite table, one row per song id holding a full copy of its
 * fields, so favourites come back as Song objects without querying MediaStore. One shared helper
 * instance serves every caller. The now-playing screen scans getAllSongs to set its heart, and
 * song deletion removes entries here by id.
 */
package com.aldelia.jukebox.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.aldelia.jukebox.models.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite songs, with a copy of each song's fields.
 */
public class FavoriteDB extends SQLiteOpenHelper {
    private static final String TABLE = "favorites";
    private static FavoriteDB sInstance;

    private FavoriteDB(Context context) {
        super(context, "favorites.db", null, 1);
    }

    public static synchronized FavoriteDB getInstance(Context context) {
        if (sInstance == null) {
            // Holding the application context keeps the singleton from retaining the first
            // caller's Activity.
            sInstance = new FavoriteDB(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order is relied on by getAllSongs' positional reads. Because song_id is
        // INTEGER PRIMARY KEY, it is also the table's rowid.
        db.execSQL("CREATE TABLE " + TABLE + " (song_id INTEGER PRIMARY KEY, album_id INTEGER, artist_id INTEGER, "
                + "title TEXT, artist TEXT, album TEXT, duration INTEGER, track INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addSongs(long id, long albumId, long artistId, String title, String artist, String album, int duration, int track) {
        ContentValues values = new ContentValues();
        values.put("song_id", id);
        values.put("album_id", albumId);
        values.put("artist_id", artistId);
        values.put("title", title);
        values.put("artist", artist);
        values.put("album", album);
        values.put("duration", duration);
        values.put("track", track);
        // Adding a song that is already present replaces its row instead of failing, so the stored
        // fields take the latest values.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * An id that is not stored deletes nothing.
     */
    public void delete(long id) {
        getWritableDatabase().delete(TABLE, "song_id=?", new String[]{String.valueOf(id)});
    }

    public List<Song> getAllSongs() {
        List<Song> songs = new ArrayList<>();
        // Ordering by rowid is ordering by song_id, so songs come back in ascending id order
        // rather than the order they were added.
        Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, "rowid");
        while (c.moveToNext()) {
            songs.add(new Song(c.getLong(0), c.getLong(1), c.getLong(2), c.getString(3), c.getString(4),
                    c.getString(5), c.getInt(6), c.getInt(7)));
        }
        c.close();
        return songs;
    }
}
