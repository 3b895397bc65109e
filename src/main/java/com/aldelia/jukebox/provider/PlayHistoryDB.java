package com.aldelia.jukebox.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * When each song last started and how often it started: the recently played and top tracks
 * playlists. MusicPlayer records every start.
 */
public class PlayHistoryDB extends SQLiteOpenHelper {
    public static final String LAST_PLAYED = "last_played";
    public static final String PLAY_COUNT = "play_count";
    private static PlayHistoryDB sInstance;

    private PlayHistoryDB(Context context) {
        super(context, "playhistory.db", null, 1);
    }

    public static synchronized PlayHistoryDB getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PlayHistoryDB(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history (song_id INTEGER PRIMARY KEY, last_played INTEGER, play_count INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** A later start always gets a later time, even within the same millisecond. */
    public void addPlay(long songId) {
        Object[] args = {System.currentTimeMillis(), songId};
        getWritableDatabase().execSQL("INSERT OR IGNORE INTO history VALUES (?2, 0, 0)", args);
        getWritableDatabase().execSQL("UPDATE history SET play_count=play_count+1, last_played="
                + "MAX(?1, (SELECT MAX(last_played) FROM history) + 1) WHERE song_id=?2", args);
    }

    /** The songs whose column (LAST_PLAYED or PLAY_COUNT) is set, highest first. */
    public long[] getSongIds(String column) {
        Cursor c = getReadableDatabase().query("history", new String[]{"song_id"}, column + ">0", null, null, null,
                column + " DESC, " + LAST_PLAYED + " DESC");
        long[] ids = new long[c.getCount()];
        for (int i = 0; c.moveToNext(); i++) {
            ids[i] = c.getLong(0);
        }
        c.close();
        return ids;
    }

    public void clear(String column) {
        getWritableDatabase().execSQL("UPDATE history SET " + column + "=0");
    }
}
