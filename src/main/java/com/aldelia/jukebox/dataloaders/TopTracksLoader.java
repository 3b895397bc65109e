package com.aldelia.jukebox.dataloaders;

import android.content.Context;
import android.database.Cursor;

import com.aldelia.jukebox.provider.PlayHistoryDB;

/**
 * The songs of the play history: most played first, or latest played first. The constructor
 * chooses which for the next getCursor().
 */
public class TopTracksLoader {

    public enum QueryType {
        TopTracks, RecentSongs
    }

    private static Context mContext;
    private static QueryType mQueryType;

    public TopTracksLoader(Context context, QueryType type) {
        mContext = context.getApplicationContext();
        mQueryType = type;
    }

    public static Cursor getCursor() {
        PlayHistoryDB history = PlayHistoryDB.getInstance(mContext);
        long[] ids = mQueryType == QueryType.TopTracks
                ? history.getSongIds(PlayHistoryDB.PLAY_COUNT) : history.getSongIds(PlayHistoryDB.LAST_PLAYED);
        return SongLoader.makeSongCursorForIds(mContext, ids);
    }
}
