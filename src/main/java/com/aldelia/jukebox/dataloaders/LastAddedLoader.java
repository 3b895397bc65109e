/*
 * Lists the music added since a cutoff kept in preferences, by asking the media store for
 * date_added above it.
 */
package com.aldelia.jukebox.dataloaders;

import android.content.Context;

import com.aldelia.jukebox.models.Song;
import com.aldelia.jukebox.utils.PreferencesUtility;

import java.util.List;

public class LastAddedLoader {

    /** Newest first, only the songs added after the last clear. */
    public static List<Song> getLastAddedSongs(Context context) {
        // The cutoff goes in as a string bind argument for the ? in the selection.
        String cutoff = String.valueOf(PreferencesUtility.getInstance(context).getLastAddedCutoff());
        return SongLoader.getSongsForCursor(SongLoader.makeSongCursor(context,
                "is_music=1 AND title != '' AND date_added>?", new String[]{cutoff}, "date_added DESC"));
    }
}
