/*
 * Turns the player's current queue of ids into songs in queue order; ids the media store no longer
 * has are dropped, and a repeated id gives one song per occurrence.
 */
package com.aldelia.jukebox.dataloaders;

import android.content.Context;

import com.aldelia.jukebox.MusicPlayer;
import com.aldelia.jukebox.models.Song;

import java.util.List;

public class QueueLoader {

    public static List<Song> getQueueSongs(Context context) {
        return SongLoader.getSongsForCursor(SongLoader.makeSongCursorForIds(context, MusicPlayer.getQueue()));
    }
}
