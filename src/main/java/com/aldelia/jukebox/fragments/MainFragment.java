/*
 * Hosts the toolbar and, in a child container, the songs list, and adds a Playlists menu item.
 * Picking it reads the user's playlists from the media store sorted by name and lists them in a
 * dialog after three fixed automatic entries. The chosen entry opens PlaylistDetailActivity with
 * an action naming its kind and, for a user playlist, its id.
 */
package com.aldelia.jukebox.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.aldelia.jukebox.R;
import com.aldelia.jukebox.activities.PlaylistDetailActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The toolbar, with the Songs screen under it; its Playlists item opens the playlist screens. */
public class MainFragment extends Fragment {
    /**
     * Actions for the automatic playlists; their order must match the first three names built in
     * onOptionsItemSelected.
     */
    private static final String[] AUTO_PLAYLISTS = {"navigate_playlist_lastadded", "navigate_playlist_recent", "navigate_playlist_toptracks"};
    /**
     * Static and replaced by each onCreateView, so it holds the toolbar inflated last.
     */
    public static Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // On restore the child fragment manager brings SongsFragment back itself.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.songs_container, new SongsFragment()).commit();
        }
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The item is added in code, with its id taken from resources.
        menu.add(Menu.NONE, R.id.menu_playlists, Menu.NONE, "Playlists");
    }

    /** The three automatic playlists, then the user's by name; the one picked opens. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other items go to the default handling.
        if (item.getItemId() != R.id.menu_playlists) return super.onOptionsItemSelected(item);
        final List<Long> playlistIds = new ArrayList<>();
        final List<String> names = new ArrayList<>(Arrays.asList("Last added", "Recently played", "Top tracks"));
        Cursor c = getActivity().getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME}, null, null, MediaStore.Audio.Playlists.NAME);
        // A null cursor leaves only the three automatic entries.
        while (c != null && c.moveToNext()) {
            playlistIds.add(c.getLong(0));
            names.add(c.getString(1));
        }
        if (c != null) c.close();
        new AlertDialog.Builder(getActivity()).setTitle("Playlists")
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The picked name is passed along for every kind of entry.
                        Intent intent = new Intent(getActivity(), PlaylistDetailActivity.class).putExtra("playlist_name", names.get(which));
                        // Indexes below 3 are automatic playlists; above that the index is
                        // shifted: which 4 gives playlistIds index 1.
                        if (which < AUTO_PLAYLISTS.length) {
                            intent.setAction(AUTO_PLAYLISTS[which]);
                        } else {
                            // The cast unboxes the id, so the extra is stored as a long.
                            intent.setAction("navigate_playlist").putExtra("playlist_id", (long) playlistIds.get(which - AUTO_PLAYLISTS.length));
                        }
                        startActivity(intent);
                    }
                }).show();
        // True marks the item handled.
        return true;
    }
}
