/*
 * Two-step lookup: reads the audio ids of a playlist's members in play order, then loads the full
 * songs through SongLoader, which keeps that order and drops ids with no song.
 */
package com.aldelia.jukebox.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.aldelia.jukebox.models.Song;

import java.util.List;

public class PlaylistSongLoader {

    /** The members of the playlist, in play order. */
    public static List<Song> getSongsInPlaylist(Context context, long playlistId) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
        // A null cursor gives a zero-length array, so the loop never touches the cursor and the
        // result is an empty list.
        long[] ids = new long[cursor == null ? 0 : cursor.getCount()];
        // Stops at the row count or at the end of the cursor, whichever comes first.
        for (int i = 0; i < ids.length && cursor.moveToNext(); i++) {
            ids[i] = cursor.getLong(0);
        }
        if (cursor != null) cursor.close();
        return SongLoader.getSongsForCursor(SongLoader.makeSongCursorForIds(context, ids));
    }
}
