/*
 * Searches as the user types: each text change runs SongLoader.searchSongs on the main thread and
 * swaps the adapter's list. The adapter's tap handling then plays whatever list is showing.
 */
package com.aldelia.jukebox.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.aldelia.jukebox.R;
import com.aldelia.jukebox.adapters.BaseQueueAdapter;
import com.aldelia.jukebox.dataloaders.SongLoader;
import com.aldelia.jukebox.models.Song;

import java.util.ArrayList;

/** Lists the songs whose title, artist or album hold the typed words; a tap plays the results from it. */
public class SearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Starts empty, so nothing shows until text is typed.
        final BaseQueueAdapter adapter = new BaseQueueAdapter(this, new ArrayList<Song>());
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        ((EditText) findViewById(R.id.search_text)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank or whitespace-only text gives an empty list without querying; otherwise
                // the raw text is passed, and searchSongs does its own trimming and splitting.
                adapter.arraylist = s.toString().trim().isEmpty() ? new ArrayList<Song>()
                        : SongLoader.searchSongs(SearchActivity.this, s.toString());
                // The whole list is redrawn, since it was replaced outright.
                adapter.notifyDataSetChanged();
            }
        });
    }
}
