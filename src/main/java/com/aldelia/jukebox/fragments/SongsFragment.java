/*
 * Lists every song from SongLoader in a RecyclerView and lets the user play, queue, share, cut or
 * delete them, one at a time or as a selection. The list is first loaded on a background
 * AsyncTask, reloaded after sort changes and deletes, and reloaded again on every selection
 * change. A tap on a row plays the whole list from that row, and the row's popup view opens a
 * per-song menu. A long press starts an action mode for multi-select. The selection lives in
 * isMultiSelect and multiselect_list, and the adapter reads the same list to tint selected rows.
 * DeleteBus events, received only between onResume and onPause, trigger a full reload.
 */
package com.aldelia.jukebox.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldelia.jukebox.MusicPlayer;
import com.aldelia.jukebox.R;
import com.aldelia.jukebox.RecyclerItemClickListener;
import com.aldelia.jukebox.SessionManager;
import com.aldelia.jukebox.activities.SearchActivity;
import com.aldelia.jukebox.activities.SettingsActivity;
import com.aldelia.jukebox.bus.DeleteBus;
import com.aldelia.jukebox.bus.DeleteEvent;
import com.aldelia.jukebox.dataloaders.SongLoader;
import com.aldelia.jukebox.models.Song;
import com.aldelia.jukebox.provider.FavoriteDB;
import com.aldelia.jukebox.utils.FontManager;
import com.aldelia.jukebox.utils.Helpers;
import com.aldelia.jukebox.utils.MusicUtils;
import com.aldelia.jukebox.utils.NavigationUtils;
import com.aldelia.jukebox.utils.PreferencesUtility;
import com.aldelia.jukebox.widgets.DividerItemDecoration;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class SongsFragment extends Fragment {

    /**
     * Holds the song sort order that the options menu writes before each reload.
     */
    private PreferencesUtility mPreferences;
    private RecyclerView recyclerView;

    /**
     * Built by loadSongs and null until that first background load completes. multi_select,
     * refreshAdapter, reloadAdapter and the play and shuffle menu items all read it, so they rely
     * on that load having finished.
     */
    private SongsListAdapter mAdapter;
    FontManager fm;
    SessionManager sessionManager;

    /**
     * Set only while the multi-select contextual bar is shown and reset to null in
     * onDestroyActionMode. multi_select does nothing while it is null.
     */
    ActionMode mActionMode;

    /**
     * Assigned only when a song being deleted from the popup menu is found among the favorites.
     */
    FavoriteDB databaseHandler;

    String[] testDevicesIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fm = new FontManager(getActivity());
        sessionManager = new SessionManager(getActivity());

        // initialize the default preferences
        mPreferences = PreferencesUtility.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        // A vertical linear layout, so adapter positions map directly to rows from top to bottom.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        testDevicesIds = new String[]{ "YOUR_AD_UNIT_ID", "YOUR_TEST_DEVICE_ID" };

        // The adapter is built off the main thread and attached only in onPostExecute, so the list
        // is empty until then.
        new loadSongs().execute("");

        // Taps are handled here only in multi-select mode, where they toggle the row. Outside that
        // mode the row's own click listener in ItemHolder starts playback.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView ,new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                if (isMultiSelect)
                    multi_select(position);
            }

            // The first long press creates a fresh selection list, sets the mode flag and starts
            // the action mode. Every long press, including that first one, then toggles the
            // pressed row.
            @Override public void onItemLongClick(View view, int position) {
                if (!isMultiSelect){
                    multiselect_list = new ArrayList<Song>();
                    isMultiSelect = true;

                    // Guards against a second action mode. mActionMode is cleared only when the
                    // mode is destroyed.
                    if (mActionMode == null) {
                        mActionMode = getActivity().startActionMode(mActionModeCallback);
                    }
                }

                multi_select(position);
            }
        }));

        return rootView;
    }

    /**
     * Builds a brand-new adapter from the current song query and attaches it. It is used for the
     * first load and after each DeleteEvent.
     */
    public class loadSongs extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {}

        @Override
        protected String doInBackground(final String... params) {

            // If the fragment is detached, getActivity() is null and no adapter is built, so
            // onPostExecute reattaches whatever mAdapter held before. The current multiselect_list
            // is passed in, so an existing selection stays highlighted.
            if (getActivity() != null)
                mAdapter = new SongsListAdapter((AppCompatActivity) getActivity(), SongLoader.getAllSongs(getActivity()), multiselect_list);

            return "Executed";
        }

        @Override
        protected void onPostExecute(final String result) {
            // Replacing the adapter drops all previously bound rows, so positions captured by old
            // popup listeners no longer apply.
            recyclerView.setAdapter(mAdapter);

            // A reload after a delete keeps the divider that the first load added.
            if (getActivity() != null && recyclerView.getItemDecorationCount() == 0)
                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        }
    }

    /**
     * Binds Song rows and keeps songIDs as an id array in the same order as arraylist, so play
     * calls can pass the whole list with a start index.
     */
    public class SongsListAdapter extends RecyclerView.Adapter<SongsListAdapter.ItemHolder> {
        public List<Song> arraylist;
        private AppCompatActivity mContext;
        /**
         * Rebuilt from arraylist in the constructor and in updateDataSet.
         */
        private long[] songIDs;
        /**
         * Snapshot of the player's queue position taken when the adapter is built.
         */
        public int currentlyPlayingPosition;
        private String ateKey;
        /**
         * The same list instance the fragment passes in. Rows whose song id appears in it get the
         * selected background.
         */
        public List<Song> selectedSongs;

        public SongsListAdapter(final AppCompatActivity context, final List<Song> arraylist, final List<Song> multiselect) {
            this.arraylist =  arraylist;
            this.selectedSongs = multiselect;
            this.mContext = context;
            // This must run after arraylist is assigned, because getSongIds sizes its array
            // through getItemCount.
            songIDs = getSongIds();
            currentlyPlayingPosition = MusicPlayer.getQueuePosition();

            ateKey = Helpers.getATEKey(context);
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_song, null);
            return new ItemHolder(v);
        }

        @Override
        public void onBindViewHolder(ItemHolder itemHolder, int i) {
            final Song localItem = arraylist.get(i);
            itemHolder.title.setText(localItem.getTitle());
            itemHolder.artist.setText(localItem.getArtistName());
            // The duration is divided by 1000 before formatting. For example, a stored 215000
            // becomes 215.
            itemHolder.duration.setText(MusicUtils.makeShortTimeString(mContext, localItem.getDuration() / 1000));
            // load the album cover bitmap

            ImageLoader.getInstance().displayImage(MusicUtils.getAlbumArtUri(localItem.getAlbumId()).toString(),itemHolder.albumArt,
                    new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnFail(R.drawable.emptybg).resetViewBeforeLoading(true).displayer(new FadeInBitmapDisplayer(400)).build());

            // Selection is matched by song id rather than by object or position. This lets the
            // Song copies made in multi_select still match after the list has been reloaded.
            if (contains(selectedSongs, arraylist.get(i).getId()))
            {
                itemHolder.ll_listitem.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorSelectableItemWhite));
            }else {
                itemHolder.ll_listitem.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
            }
            // The popup listener is reattached on each bind, so its captured position always
            // matches the row now shown.
            setOnPopupMenuListener(itemHolder, i);


        }

        /**
         * Linear scan by id that runs once per bound row. An empty list returns false.
         */
        boolean contains(List<Song> list, long id) {
            for (Song item : list) {
                if (item.getId() == id) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int getItemCount() {
            // A null list reports zero rows, so getSongIds then returns an empty array.
            return (null != arraylist ? arraylist.size() : 0);
        }

        /**
         * The popup opens from the holder's linearLayout view. Each menu action works on the song
         * at the position captured when the row was bound.
         */
        private void setOnPopupMenuListener(final ItemHolder itemHolder, final int position) {
            itemHolder.linearLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PopupMenu menu = new PopupMenu(mContext, v);
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            switch (item.getItemId()) {
                                case R.id.popup_song_play:
                                    // Plays the whole list, starting at this row, using songIDs so
                                    // the queue follows the displayed order.
                                    MusicPlayer.playAll(mContext, songIDs, position, -1, MusicUtils.IdType.NA, false);
                                    break;

                                case R.id.popup_song_play_next:
                                    // The single-song actions wrap one id in a one-element array,
                                    // the shape the MusicPlayer and MusicUtils calls take.
                                    MusicPlayer.playNext(mContext, new long[]{arraylist.get(position).getId()}, -1, MusicUtils.IdType.NA);
                                    break;

                                case R.id.popup_song_addto_queue:
                                    MusicPlayer.addToQueue(mContext, new long[]{arraylist.get(position).getId()}, -1, MusicUtils.IdType.NA);
                                    break;

                                case R.id.popup_song_addto_playlist:
                                    MusicUtils.AddtoPlaylist(mContext, new long[]{arraylist.get(position).getId()});
                                    break;

                                case R.id.popup_song_ringtone:

                                    MusicUtils.initSetAsRingTone(getActivity(), arraylist.get(position));


                                    break;

                                case R.id.popup_song_share:
                                    MusicUtils.shareTrack(mContext, arraylist.get(position).getId());
                                    break;
                                case R.id.popup_song_delete:

                                    // remove the song from the favorites before deleting it
                                    try{
                                        // Any exception from the favorites lookup is swallowed, so
                                        // the delete dialog below still opens.
                                        List<Song> list_favorite = FavoriteDB.getInstance(getActivity()).getAllSongs();

                                        if(list_favorite!=null)
                                        {
                                            // Compares ids and deletes the first match from the
                                            // favorites by id, then stops scanning.
                                            for (int i = 0; i < list_favorite.size(); i++) {
                                                if ((arraylist.get(position).getId() == list_favorite.get(i).getId())) {
                                                    databaseHandler = FavoriteDB.getInstance(mContext);
                                                    databaseHandler.delete(arraylist.get(position).getId());
                                                    break;
                                                }
                                            }

                                        }
                                    }catch (Exception e){
                                    }


                                    // The dialog receives this adapter and the row position along
                                    // with the one-id array.
                                    MusicUtils.showDeleteDialog(mContext, arraylist.get(position).getTitle(), new long[]{arraylist.get(position).getId()}, SongsListAdapter.this, position);
                                    break;

                                case R.id.popup_song_cut:
                                    // Looks up the song's DATA column by id and opens the editor
                                    // activity, named by class inside this package, with that
                                    // value parsed as the edit URI.
                                    String[] projection = new String[] {MediaStore.Audio.Media._ID,
                                            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID  };

                                    // Builds a one-id selection. For example, id 42 gives "_id IN
                                    // (42)".
                                    StringBuilder selection = new StringBuilder(MediaStore.Audio.Media._ID + " IN (");
                                    selection.append(arraylist.get(position).getId());
                                    selection.append(")");

                                    Cursor c = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection.toString(), null, null);

                                    if (c != null) {
                                        // If the query returned no row, getString throws inside
                                        // the try block. The catch logs it, and the cursor is
                                        // still closed below.
                                        c.moveToFirst();
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_EDIT,
                                                    Uri.parse(c.getString(1)));
                                            intent.putExtra("was_get_content_intent", false);
                                            intent.setClassName(mContext.getPackageName(), "com.aldelia.jukebox.RingdroidEditActivity");
                                            mContext.startActivity(intent);
                                        }catch (Exception ex)
                                        {
                                            Log.e("Ringdroid", "Couldn't start editor");
                                        }
                                        c.close();


                                    }

                                    break;



                                default:
                                    break;
                            }
                            // Every item, known or not, is reported as handled.
                            return true;
                        }
                    });
                    menu.inflate(R.menu.popup_songs);
                    menu.show();
                }
            });
        }


        /**
         * Holds the row views. A click on the whole row starts playback of the list from that row.
         */
        public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            protected TextView title, artist, duration;
            protected ImageView albumArt, popupMenu;
            LinearLayout linearLayout;
            public EditText mFilename;
            RelativeLayout ll_listitem;

            public ItemHolder(View view) {
                super(view);

                title = (TextView) view.findViewById(R.id.song_title);
                artist = (TextView) view.findViewById(R.id.song_artist);
                duration = (TextView) view.findViewById(R.id.song_duration);
                albumArt = (ImageView) view.findViewById(R.id.albumArt);
                linearLayout = (LinearLayout) view.findViewById(R.id.dummy);
                mFilename = (EditText) view.findViewById(R.id.filename);

                ll_listitem = (RelativeLayout) view.findViewById(R.id.ll_listitem);

                // The whole row view is the playback target. The popup view inside it has its own
                // listener set in setOnPopupMenuListener.
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Playback is posted 100 ms later on a main-thread Handler. getAdapterPosition is
                // read when the Runnable runs, not at tap time.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        MusicPlayer.playAll(mContext, songIDs, getAdapterPosition(), -1, MusicUtils.IdType.NA, false);
                    }
                }, 100);

            }


        }

        /**
         * Copies ids in list order. A null or empty list yields a zero-length array.
         */
        public long[] getSongIds() {
            long[] ret = new long[getItemCount()];

            for (int i = 0; i < getItemCount(); i++) {
                ret[i] = arraylist.get(i).getId();
            }
            return ret;
        }

        /**
         * Swaps in a new list and rebuilds the id array so play calls match it. The caller must
         * still notify the adapter.
         */
        public void updateDataSet(List<Song> arraylist)
        {
            this.arraylist =  arraylist;
            songIDs = getSongIds();
        }
    }

    /**
     * The list is reloaded on the background thread. It is swapped in and the RecyclerView is told
     * about it only in onPostExecute(), on the main thread.
     */
    private void reloadAdapter() {
        // The existing adapter is updated rather than replaced, so the divider and any selection
        // highlight stay in place.
        new AsyncTask<Void, Void, List<Song>>() {

            @Override
            protected List<Song> doInBackground(Void... params) {
                return SongLoader.getAllSongs(getActivity());
            }

            @Override
            protected void onPostExecute(List<Song> songList) {

                // This assumes mAdapter was already created by loadSongs.
                mAdapter.updateDataSet(songList);
                mAdapter.notifyDataSetChanged();

            }
        }.execute();

    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call, onCreateOptionsMenu would never be invoked for this fragment.
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.song_fragment_popup, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.popup_settings:
                Intent settingsIntent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(settingsIntent);
                break;

            case R.id.popup_playall:
                // Plays every listed song, starting at index 0.
                MusicPlayer.playAll(getActivity(), mAdapter.getSongIds(), 0, -1, MusicUtils.IdType.NA, false);
                break;

            case R.id.equalizer:
                NavigationUtils.navigateToEqualizer(getActivity());
                break;

            case R.id.popup_shuffle_all:

                // Shuffle is posted 80 ms later. The ids are read from the adapter when the
                // Runnable runs.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        MusicPlayer.shuffleAll(getActivity(), mAdapter.getSongIds());
                    }
                }, 80);
                break;

            case R.id.search:
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);

                break;

            // The default and title items fall through to the same MediaStore default order.
            case R.id.menu_sort_by_default:
            case R.id.menu_sort_by_title:
                mPreferences.setSongSortOrder(MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
                reloadAdapter();
                break;

            case R.id.menu_sort_by_album:
                mPreferences.setSongSortOrder(MediaStore.Audio.AlbumColumns.ALBUM);
                reloadAdapter();
                break;

            case R.id.menu_sort_by_artist:
                mPreferences.setSongSortOrder(MediaStore.Audio.AudioColumns.ARTIST);
                reloadAdapter();
                break;

            // Toggles the duration sort. If the stored order is "duration", it switches to
            // "duration DESC". Any other value, including "duration DESC", switches back to
            // ascending "duration".
            case R.id.menu_sort_by_duration:
                if (mPreferences.getSongSortOrder().equalsIgnoreCase("duration")) {
                    mPreferences.setSongSortOrder(MediaStore.Audio.Media.DURATION + " DESC");
                    reloadAdapter();
                    break;
                } else {
                    mPreferences.setSongSortOrder(MediaStore.Audio.Media.DURATION);
                    reloadAdapter();
                    break;
                }

            // Toggles the date sort, starting with newest first. If the stored order is
            // "date_added DESC", it switches to ascending. Otherwise, for example from title
            // order, it switches to "date_added DESC".
            case R.id.menu_sort_by_date:
                if (mPreferences.getSongSortOrder().equalsIgnoreCase(MediaStore.Audio.Media.DATE_ADDED + " DESC")) {
                    mPreferences.setSongSortOrder(MediaStore.Audio.Media.DATE_ADDED);
                    reloadAdapter();
                    break;
                } else {
                    mPreferences.setSongSortOrder(MediaStore.Audio.Media.DATE_ADDED + " DESC");
                    reloadAdapter();
                    break;
                }
        }
        // Every handled item still returns the superclass result rather than true.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Toggles the song at a list position in or out of the selection, then updates the action mode
     * title and redraws. It does nothing unless the action mode is active.
     */
    public void multi_select(int position) {
        if (mActionMode != null) {

            // Removes the selected entries whose id equals the tapped song's id.
            if (contains(multiselect_list, mAdapter.arraylist.get(position).getId())) {
                for (int i = 0; i < multiselect_list.size(); i++) {
                    if (mAdapter.arraylist.get(position).getId() == multiselect_list.get(i).getId()) {
                        multiselect_list.remove(i);
                    }
                }
            } else {
                // Stores a new Song built from the tapped row's fields, so the selection is
                // independent of the adapter's list instance and is matched by id.
                multiselect_list.add(new Song(mAdapter.arraylist.get(position).getId(), mAdapter.arraylist.get(position).getAlbumId(), mAdapter.arraylist.get(position).getArtistId(), mAdapter.arraylist.get(position).getTitle(), mAdapter.arraylist.get(position).getArtistName(), mAdapter.arraylist.get(position).getAlbumName(), mAdapter.arraylist.get(position).getDuration(), mAdapter.arraylist.get(position).getTrackNumber()));

            }


            // The title shows the selection count, for example "3". The main toolbar is hidden
            // here and shown again only in onDestroyActionMode.
            if (multiselect_list.size() > 0) {
                mActionMode.setTitle("" + multiselect_list.size());
                MainFragment.toolbar.setVisibility(View.GONE);
            } else {
                mActionMode.setTitle("");
            }

            // refreshAdapter reloads the full song list synchronously on this thread before
            // redrawing the highlights.
            refreshAdapter();


        }
    }
    /**
     * True from the first long press until the action mode is destroyed. It decides whether a tap
     * selects or plays.
     */
    boolean isMultiSelect = false;
    /**
     * Replaced with a new list at the start and end of each action mode. refreshAdapter hands the
     * current instance to the adapter.
     */
    List<Song> multiselect_list = new ArrayList<>();
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            mode.getMenuInflater().inflate(R.menu.popup_multi_select, menu);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false means the menu is left unchanged when the mode is refreshed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.popup_song_play:
                    // Plays the selected songs in the order they were selected, starting at the
                    // first one.
                    MusicPlayer.playAll(getActivity(), getSelectedSongIds(), 0, -1, MusicUtils.IdType.NA, false);
                    mode.finish();
                    break;

                case R.id.popup_song_addto_queue:
                    MusicPlayer.addToQueue(getActivity(), getSelectedSongIds(), -1, MusicUtils.IdType.NA);
                    mode.finish();
                    break;

                case R.id.popup_song_addto_playlist:
                    // Unlike the other actions, adding to a playlist leaves the action mode and
                    // selection open.
                    MusicUtils.AddtoPlaylist(getActivity(), getSelectedSongIds());
                    break;
                case R.id.popup_song_delete:

                    for (int i = 0; i < multiselect_list.size(); i++){
                        // One delete dialog is opened per selected song. Each call is passed that
                        // song's id and a newly built adapter.
                        MusicUtils.showDeleteDialog(getActivity(), multiselect_list.get(i).getTitle(), new long[]{multiselect_list.get(i).getId()}, new SongsListAdapter((AppCompatActivity) getActivity(), SongLoader.getAllSongs(getActivity()), multiselect_list), i);
                    }

                    // Finishing the mode runs onDestroyActionMode, which clears the selection.
                    mode.finish();
                    break;
                case R.id.popup_song_share:

                    // Share the selected tracks by their file paths
                    ArrayList<String> filePaths = new ArrayList<>();
                    // Resolves each selected song's DATA column by id and collects the paths for
                    // one multi-file share.
                    for (int i = 0; i < multiselect_list.size(); i++) {


                        String[] projection = new String[] {MediaStore.Audio.Media._ID,
                                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID  };


                        long sid = multiselect_list.get(i).getId();
                        Cursor c = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Audio.Media._ID + " IN (" + sid + ")", null, null);

                        // A null cursor stops collecting. Paths gathered so far are still shared.
                        if (c == null) {
                            break;
                        }
                        c.moveToFirst();

                        filePaths.add(c.getString(1).replaceFirst("file://", "").replaceAll("%20", " "));
                        c.close();

                    }

                    MusicUtils.Multi_shareTrack(getActivity(),filePaths);

                    mode.finish();
                    break;
            }
            // Every action returns false here, whether or not it was handled above.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mActionMode = null;
            isMultiSelect = false;
            multiselect_list = new ArrayList<>();
            MainFragment.toolbar.setVisibility(View.VISIBLE);
            refreshAdapter();
        }
    };



    public long[] getSelectedSongIds() {
        // Ids are returned in selection order. An empty selection gives an empty array.
        long[] ret = new long[multiselect_list.size()];

        for (int j = 0; j < multiselect_list.size(); j++) {
            ret[j] = multiselect_list.get(j).getId();
        }
        return ret;
    }

    /**
     * Points the adapter at the current selection list and reloads all songs on the calling thread
     * before redrawing.
     */
    public void refreshAdapter() {
        mAdapter.selectedSongs = multiselect_list;
        mAdapter.arraylist = SongLoader.getAllSongs(getActivity());
        mAdapter.notifyDataSetChanged();

    }


    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with unregistering in onPause, so delete events arriving while
        // paused are not received.
        DeleteBus.getInstance().register(this);

    }

    /**
     * Same id scan as the adapter's contains, used by multi_select against the fragment's
     * selection.
     */
    boolean contains(List<Song> list, long id) {
        for (Song item : list) {
            if (item.getId() == id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        DeleteBus.getInstance().unregister(this);
    }

    /**
     * Called by the Otto bus. It rebuilds a fresh adapter through loadSongs instead of updating
     * the existing one.
     */
    @Subscribe
    public void onDeleteEvent(DeleteEvent event) {
        new loadSongs().execute("");
    }
}
