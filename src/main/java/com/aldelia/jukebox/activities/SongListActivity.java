/*
 * Chooses its song list once at creation: without a COLUMN extra it is a snapshot of the play
 * queue, otherwise the songs of the album or artist by track number. The title comes from the
 * first song, and the list does not refresh afterwards.
 */
package com.aldelia.jukebox.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.aldelia.jukebox.R;
import com.aldelia.jukebox.adapters.BaseQueueAdapter;
import com.aldelia.jukebox.dataloaders.QueueLoader;
import com.aldelia.jukebox.dataloaders.SongLoader;
import com.aldelia.jukebox.models.Song;

import java.util.List;

/**
 * The songs of one album or artist (extras COLUMN "album_id" or "artist_id", and ID), or without
 * them the play queue.
 */
public class SongListActivity extends AppCompatActivity {
    /**
     * Intent extra keys; COLUMN takes "album_id" or "artist_id", and ID the matching id as a long.
     */
    public static final String COLUMN = "column";
    public static final String ID = "id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_recyclerview);
        String column = getIntent().getStringExtra(COLUMN);
        List<Song> songs = column == null ? QueueLoader.getQueueSongs(this)
                : SongLoader.getSongsFor(this, column, getIntent().getLongExtra(ID, -1));
        if (column == null) {
            setTitle("Queue");
        } else if (!songs.isEmpty()) {
            // Any column other than "album_id" takes the artist name.
            setTitle(column.equals("album_id") ? songs.get(0).getAlbumName() : songs.get(0).getArtistName());
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new BaseQueueAdapter(this, songs));
    }
}
