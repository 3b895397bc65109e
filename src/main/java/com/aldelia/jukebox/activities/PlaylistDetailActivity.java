/*
 * Shows the songs of one playlist picked by the launching intent's action, which is either a
 * MediaStore playlist given by id or one of three lists built by loaders (last added, recently
 * played, top tracks), and lets the user play, queue, reorder and edit them. onCreate maps each
 * action string to a Runnable that starts an AsyncTask. That task builds the song list and
 * playlistSongIds off the main thread, creates a fresh SongsListAdapter, and its onPostExecute
 * attaches the adapter through setRecyclerViewAdapter. The activity and adapter share action,
 * playlistID, playlistSongIds and mAdapter, so the menus and the drag handler use whatever the
 * last finished task stored. onResume reapplies the full-screen mode and background drawable from
 * stored preferences each time the screen returns.
 */
package com.aldelia.jukebox.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldelia.jukebox.MusicPlayer;
import com.aldelia.jukebox.R;
import com.aldelia.jukebox.SessionManager;
import com.aldelia.jukebox.dataloaders.LastAddedLoader;
import com.aldelia.jukebox.dataloaders.PlaylistSongLoader;
import com.aldelia.jukebox.dataloaders.SongLoader;
import com.aldelia.jukebox.dataloaders.TopTracksLoader;
import com.aldelia.jukebox.models.Sharedpref;
import com.aldelia.jukebox.models.Song;
import com.aldelia.jukebox.provider.FavoriteDB;
import com.aldelia.jukebox.utils.FontManager;
import com.aldelia.jukebox.utils.Helpers;
import com.aldelia.jukebox.utils.MusicUtils;
import com.aldelia.jukebox.utils.NavigationUtils;
import com.aldelia.jukebox.utils.PreferencesUtility;
import com.aldelia.jukebox.widgets.BubbleTextGetter;
import com.aldelia.jukebox.widgets.DividerItemDecoration;
import com.aldelia.jukebox.widgets.DragSortRecycler;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * This class is used to display all the {@link Song}s contained in a playlist.
 */
public class PlaylistDetailActivity extends BaseActivity {
    /**
     * Holds the activity itself and is set as soon as the instance exists. Dialogs, loaders and
     * the adapter constructor receive it as their context.
     */
    private AppCompatActivity mContext = this;

    private TextView playlistname;
    private ImageView blurFrame;
    private RecyclerView recyclerView;
    private SongsListAdapter mAdapter;
    private boolean animate;
    SessionManager sessionManager;
    DragSortRecycler dragSortRecycler;
    /**
     * Assigned only by loadUserCreatedPlaylist from the "playlist_id" extra. For the other actions
     * it keeps its default value of 0, which is then passed to setPlaylistId and to the drag
     * handler's moveItem call.
     */
    long playlistID;
    /**
     * Keys are intent action strings, and setUpSongs looks up the current action here. An action
     * outside the four keys, or a null action, finds no entry, so no songs are loaded.
     */
    HashMap<String, Runnable> playlistsMap = new HashMap<>();
    /**
     * Read once in onCreate. onCreateViewHolder, the row popup menu, onPrepareOptionsMenu and
     * clearAutoPlaylists all branch on it, using the same four strings as playlistsMap.
     */
    String action;
    LinearLayout playlistBg;
    FontManager fm;
    long[] playlistSongIds;
    Toolbar toolbar;
    /**
     * Assigned only in the popup's delete branch, just before a favorite entry is removed.
     */
    FavoriteDB databaseHandler;

    /**
     * Each of these runnables builds a new AsyncTask on every run, because an AsyncTask instance
     * can execute only once. That is why the drag handler can call the same runnable again after
     * every move.
     */
    Runnable playlistLastAdded = new Runnable() {
        @Override
        public void run() {
            new loadLastAdded().execute("");
        }
    };

    Runnable playlistRecents = new Runnable() {
        @Override
        public void run() {
            new loadRecentlyPlayed().execute("");
        }
    };

    Runnable playlistToptracks = new Runnable() {
        @Override
        public void run() {
            new loadTopTracks().execute("");
        }
    };

    Runnable playlistUsercreated = new Runnable() {
        @Override
        public void run() {
            new loadUserCreatedPlaylist().execute("");
        }
    };

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called right after super.onCreate, so the given enter and exit animations apply to this
        // activity's opening transition.
        overridePendingTransition(R.anim.activity_bottom_top, R.anim.activity_top_bottom);

        sessionManager = new SessionManager(PlaylistDetailActivity.this);
        // Called before setContentView, so whatever it changes is in place before the layout is
        // inflated. onResume calls it again on each return.
        MusicUtils.Theme(this);

        setContentView(R.layout.activity_playlist_detail);

        // May be null when the intent has no action. setUpSongs then finds no runnable and logs
        // instead of loading.
        action = getIntent().getAction();
        fm = new FontManager(PlaylistDetailActivity.this);
        playlistBg = (LinearLayout) findViewById(R.id.playlist_bg);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        // These strings must match the case labels in the popup menu, onPrepareOptionsMenu and
        // clearAutoPlaylists. Otherwise a list loads but its menus treat it as none of the four
        // kinds.
        playlistsMap.put("navigate_playlist_lastadded", playlistLastAdded);
        playlistsMap.put("navigate_playlist_recent", playlistRecents);
        playlistsMap.put("navigate_playlist_toptracks", playlistToptracks);
        playlistsMap.put("navigate_playlist", playlistUsercreated);

        recyclerView = findViewById(R.id.recyclerview);
        blurFrame = findViewById(R.id.blurFrame);
        playlistname = findViewById(R.id.name);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Requires the intent to carry extras, because getExtras() is dereferenced directly. The
        // shown name is later passed back out by the rename and delete actions.
        setPlaylistName();

        // Consumed by setRecyclerViewAdapter to decide whether the divider is delayed.
        animate = getIntent().getBooleanExtra("activity_transition", false);

        // Must come after recyclerView and its layout manager are set up. This call attaches the
        // drag decorations to it, and the loader it starts later sets the adapter on it.
        setUpSongs();

        new BaseActivity.initQuickControls().execute("");
        AdView adView = findViewById(R.id.playlist_adView);
        NavigationUtils.loadBannerAd(getContentResolver(), adView);
    }

    @Override
    public void onResume() {
        super.onResume();
        MusicUtils.Theme(this);
        // An empty ScreenFlag is handled like "0", and both go full screen. Any other value forces
        // non-full-screen. Each branch adds one flag and clears the opposite one, so the two are
        // never left set together.
        String flag = Sharedpref.GetPrefString(PlaylistDetailActivity.this, "ScreenFlag");
        if (!flag.equalsIgnoreCase("")) {
            if (flag.equalsIgnoreCase("0")) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        // Themes "6" and "7" get a black toolbar title. Every other value, including an empty one,
        // gets white.
        if (sessionManager.getTheme().equalsIgnoreCase("6") ||
                sessionManager.getTheme().equalsIgnoreCase("7")) {
            toolbar.setTitleTextColor(Color.BLACK);
        } else {
            toolbar.setTitleTextColor(Color.WHITE);
        }

        // An empty theme falls back to the theme4 drawable, the same one used for "3". The chain
        // below does not match an empty string, so this choice stands. A non-empty value outside
        // "0" to "7" leaves whatever background the layout set.
        if (sessionManager.getTheme().equalsIgnoreCase("")) {
            playlistBg.setBackgroundResource(R.drawable.theme4);
        }

        if (sessionManager.getTheme().equalsIgnoreCase("0")) {
            playlistBg.setBackgroundResource(R.drawable.theme1);

        } else if (sessionManager.getTheme().equalsIgnoreCase("1")) {
            playlistBg.setBackgroundResource(R.drawable.img_background1);

        } else if (sessionManager.getTheme().equalsIgnoreCase("2")) {
            playlistBg.setBackgroundResource(R.drawable.theme3);

        } else if (sessionManager.getTheme().equalsIgnoreCase("3")) {
            playlistBg.setBackgroundResource(R.drawable.theme4);

        } else if (sessionManager.getTheme().equalsIgnoreCase("4")) {
            playlistBg.setBackgroundResource(R.drawable.theme2);

        } else if (sessionManager.getTheme().equalsIgnoreCase("5")) {
            playlistBg.setBackgroundResource(R.drawable.theme5);
        } else if (sessionManager.getTheme().equalsIgnoreCase("6")) {
            playlistBg.setBackgroundResource(R.drawable.theme6);
        }else if (sessionManager.getTheme().equalsIgnoreCase("7")) {
            playlistBg.setBackgroundResource(R.drawable.theme7);
        }
    }

    private void setPlaylistName() {
        playlistname.setText(getIntent().getExtras().getString("playlist_name"));
    }

    /**
     * Runs the loader for the current action, then registers one DragSortRecycler as item
     * decoration, touch listener and scroll listener, so rows are dragged by their R.id.reorder
     * handle. Because onCreate calls this once, the listeners are added once. Without a matching
     * action, neither loading nor dragging is set up.
     */
    private void setUpSongs() {
        Runnable navigation = playlistsMap.get(action);
        if (navigation != null) {
            navigation.run();
            dragSortRecycler = new DragSortRecycler();
            dragSortRecycler.setViewHandleId(R.id.reorder);

            dragSortRecycler.setOnItemMovedListener(new DragSortRecycler.OnItemMovedListener() {
                @Override
                public void onItemMoved(int from, int to) {
                    Log.d("playlist", "onItemMoved " + from + " to " + to);

                    // Example: with rows A B C D E, moving from 4 to 1 takes E, removes index 4 to
                    // leave A B C D, then inserts at 1 to give A E B C D.
                    Song song = mAdapter.getSongAt(from);
                    mAdapter.removeSongAt(from);
                    mAdapter.addSongTo(to, song);
                    mAdapter.notifyDataSetChanged();
                    // Stores the same from and to positions in the MediaStore playlist named by
                    // playlistID, so the reload that follows reads back the new order.
                    MediaStore.Audio.Playlists.Members.moveItem(getContentResolver(), playlistID, from, to);
                    // Runs the loader for the current action again, so the adapter is rebuilt from
                    // the stored playlist order rather than the locally moved list. The drag
                    // handler itself stays the one set up here.
                    navigation.run();
                }
            });

            recyclerView.addItemDecoration(dragSortRecycler);
            recyclerView.addOnItemTouchListener(dragSortRecycler);
            recyclerView.addOnScrollListener(dragSortRecycler.getScrollListener());

        } else Log.d("PlaylistDetail", "no action specified");
    }

    private void loadBitmap(String uri) {
        ImageLoader.getInstance().displayImage(uri, blurFrame, new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnFail(R.drawable.ic_empty_music2).resetViewBeforeLoading(true).build());

    }

    private void setRecyclerViewAdapter() {
        // Must be read before setAdapter, which makes getAdapter() non-null and would hide that
        // this is the first load.
        boolean firstLoad = recyclerView.getAdapter() == null;
        recyclerView.setAdapter(mAdapter);
        // Only the first load adds the divider; a reload after a drag keeps it. With the activity
        // transition on, Lollipop or later, and animations enabled, the divider is added 250 ms
        // later. Otherwise it is added at once.
        if (!firstLoad) return;
        if ((animate) && (MusicUtils.isLollipop()) && (PreferencesUtility.getInstance(mContext).getAnimations())) {
            // Created on the main thread, since onPostExecute calls this method, so the delayed
            // divider is added on the UI thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL, R.color.transparent));
                }
            }, 250);
        } else {
            recyclerView.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL, R.color.transparent));
        }
    }

    /**
     * This class sets the adapter for the {@link RecyclerView} in this class.
     */
    public class SongsListAdapter extends RecyclerView.Adapter<SongsListAdapter.ItemHolder> implements BubbleTextGetter {
        private int lastPosition = -1;
        private AppCompatActivity mContext;
        private String ateKey;
        /**
         * Parallel to arraylist by index: songIDs[i] is the id of arraylist.get(i). Playback
         * passes the whole array, so a row index picks the starting song.
         */
        private long[] songIDs;
        /**
         * Set through setPlaylistId after construction. Only the "remove from playlist" menu
         * action reads it.
         */
        private long playlistId;
        /**
         * A snapshot of the queue position taken at construction. Nothing in this adapter updates
         * it afterwards.
         */
        public int currentlyPlayingPosition;
        public List<Song> arraylist;
        /**
         * Every loader passes the same list object for both arguments, so selectedSongs and
         * arraylist refer to one list, and changes through either show in the other.
         */
        public List<Song> selectedSongs;

        public SongsListAdapter(AppCompatActivity context, List<Song> arraylist, List<Song> multiselect) {
            this.arraylist = arraylist;
            selectedSongs = multiselect;
            mContext = context;
            // Must follow the arraylist assignment, because getSongIds sizes and fills its array
            // from arraylist via getItemCount.
            songIDs = getSongIds();
            currentlyPlayingPosition = MusicPlayer.getQueuePosition();
            ateKey = Helpers.getATEKey(context);
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The view type argument is ignored. Only the action decides the row layout:
            // item_song_playlist for a playlist given by id, item_song_playlist1 for every other
            // action.
            if (action.equals("navigate_playlist")) {
                View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_song_playlist, null);
                return new ItemHolder(rootView);
            } else {
                View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_song_playlist1, null);
                return new ItemHolder(rootView);
            }
        }

        @Override
        public void onBindViewHolder(ItemHolder itemHolder, final int i) {
            final Song localItem = arraylist.get(i);

            itemHolder.title.setText(localItem.getTitle());
            itemHolder.artist.setText(localItem.getArtistName());
            // The duration is divided by 1000 before formatting, so 215000 becomes 215. Integer
            // division drops any remainder.
            itemHolder.duration.setText(MusicUtils.makeShortTimeString(mContext, (localItem.getDuration() / 1000)));
            // resetViewBeforeLoading clears the art left in a recycled holder before the new image
            // arrives. A failed load shows emptybg, and successful loads fade in over 400 ms.
            ImageLoader.getInstance().displayImage(MusicUtils.getAlbumArtUri(localItem.getAlbumId()).toString(), itemHolder.albumArt, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnFail(R.drawable.emptybg).resetViewBeforeLoading(true).displayer(new FadeInBitmapDisplayer(400)).build());
            // The popup handlers capture i, the position at bind time, instead of reading
            // getAdapterPosition when clicked. That is why removals rebind the rows below.
            setOnPopupMenuListener(itemHolder, i);
        }

        public void setPlaylistId(long playlistId) {
            this.playlistId = playlistId;
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows, so getSongIds then returns an empty array.
            return ((null != arraylist) ? arraylist.size() : 0);
        }

        public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            protected TextView title;
            protected TextView artist;
            protected TextView duration;
            protected ImageView albumArt;
            protected ImageView popupMenu;
            LinearLayout linearLayout;
            RelativeLayout ll_listitem;
            public EditText mFilename;

            public ItemHolder(View view) {
                super(view);
                this.title = (TextView) view.findViewById(R.id.song_title);
                this.artist = (TextView) view.findViewById(R.id.song_artist);
                this.duration = (TextView) view.findViewById(R.id.song_duration);
                this.albumArt = (ImageView) view.findViewById(R.id.albumArt);
                // This view is the popup menu trigger. setOnPopupMenuListener gives it its own
                // click listener, separate from the row click set below.
                this.linearLayout = (LinearLayout) view.findViewById(R.id.dummy);
                this.mFilename = view.findViewById(R.id.filename);
                this.ll_listitem =  view.findViewById(R.id.ll_listitem);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Playback is posted 100 ms later. getAdapterPosition() is read when the runnable
                // runs, not at tap time. It indexes songIDs, which the constructor,
                // updateDataSet and removeSongAt fill.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If the row was removed during the delay, getAdapterPosition returns
                        // RecyclerView.NO_POSITION, which is -1.
                        MusicPlayer.playAll(mContext, songIDs, getAdapterPosition(), -1, MusicUtils.IdType.NA, false);
                    }
                }, 100);
            }
        }

        /**
         * Builds and shows a new PopupMenu on every click. The listener is replaced on each bind,
         * so it always uses the latest bound position.
         */
        private void setOnPopupMenuListener(ItemHolder itemHolder, final int position) {
            itemHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final PopupMenu menu = new PopupMenu(mContext, v);
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.popup_song_play:
                                    // Unlike a row tap, this starts playback at once, using the
                                    // bind-time position into songIDs.
                                    MusicPlayer.playAll(mContext, songIDs, position, -1, MusicUtils.IdType.NA, false);
                                    break;

                                case R.id.popup_song_play_next:
                                    // playNext, addToQueue and AddtoPlaylist take id arrays, so a
                                    // single song is wrapped in a one-element array.
                                    long[] id_next=new long[1];
                                    id_next[0]=arraylist.get(position).getId();
                                    MusicPlayer.playNext(mContext,id_next , -1, MusicUtils.IdType.NA);
                                    break;

                                case R.id.popup_song_addto_queue:
                                    long[] ids = new long[1];
                                    ids[0]=arraylist.get(position).getId();
                                    MusicPlayer.addToQueue(mContext, ids, -1, MusicUtils.IdType.NA);

                                    break;
                                case R.id.popup_song_addto_playlist:
                                    long[] addIds=new long[1];
                                    addIds[0]=arraylist.get(position).getId();
                                    MusicUtils.AddtoPlaylist(mContext,addIds);
                                    break;

                                case R.id.popup_song_share:
                                    MusicUtils.shareTrack(mContext, arraylist.get(position).getId());
                                    break;

                                case R.id.popup_song_delete:
                                    // The song is first dropped from the favorites table if an
                                    // entry with the same id exists; the loop stops at the first
                                    // match. Any exception here is swallowed, so the delete dialog
                                    // below still appears.
                                    try {
                                        List<Song> favorites = FavoriteDB.getInstance(mContext).getAllSongs();
                                        if (favorites!=null){
                                            for (int i = 0; i<favorites.size(); i++){
                                                if (arraylist.get(position).getId() == favorites.get(i).getId()){
                                                    databaseHandler = FavoriteDB.getInstance(mContext);
                                                    databaseHandler.delete(arraylist.get(position).getId());
                                                    break;
                                                }
                                            }
                                        }

                                    }catch (Exception e){
                                    }
                                    long[] deleteIds = new long[1];
                                    deleteIds[0]=arraylist.get(position).getId();
                                    // The adapter and position are passed to the dialog along with
                                    // the id and title.
                                    MusicUtils.showDeleteDialog(mContext,arraylist.get(position).getTitle(),deleteIds,SongsListAdapter.this,position);
                                    break;

                                case R.id.popup_song_cut:
                                    // Column order matters: index 1 of the cursor is DATA, the
                                    // value read below as the file path for the edit intent.
                                    String[] projection = {
                                            MediaStore.Audio.Media._ID,
                                            MediaStore.Audio.Media.DATA,
                                            MediaStore.Audio.Media.ALBUM_ID};
                                    // Builds a one-id filter. For example, id 42 gives "_id IN
                                    // (42)", which matches at most one row.
                                    StringBuilder selection = new StringBuilder();
                                    selection.append(MediaStore.Audio.Media._ID + " IN (");
                                    selection.append(arraylist.get(position).getId());
                                    selection.append(")");

                                    Cursor c = mContext.getContentResolver().query(
                                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                            projection,
                                            selection.toString(),
                                            null, null);
                                    if (c != null) {
                                        // If the cursor is empty, moveToFirst returns false and
                                        // getString throws. The catch logs the error, and
                                        // c.close() still runs afterwards.
                                        c.moveToFirst();
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(c.getString(1)));
                                            intent.putExtra("was_get_content_intent", false);
                                            // Names the editor activity in this package by class
                                            // name, so the intent is delivered only to that
                                            // activity.
                                            intent.setClassName(mContext.getPackageName(),"com.aldelia.jukebox.RingdroidEditActivity");
                                            mContext.startActivity(intent);
                                        } catch (Exception e) {
                                            Log.e("Ringdroid", "Couldn't start editor");
                                        }
                                        c.close();

                                    }
                                    break;
                                case R.id.popup_song_ringtone:
                                    MusicUtils.initSetAsRingTone(PlaylistDetailActivity.this,
                                            arraylist.get(position));
                                    break;

                                case R.id.popup_song_remove_playlist:
                                    // Removes the song from the MediaStore playlist given by the
                                    // adapter's playlistId, then drops the row locally without
                                    // reloading.
                                    MusicUtils.removeFromPlaylist(mContext,arraylist.get(position).getId(),playlistId);
                                    removeSongAt(position);
                                    notifyItemRemoved(position);
                                    // The rows below rebind, so their menus take their new positions.
                                    notifyItemRangeChanged(position, getItemCount() - position);

                                    break;
                            }
                            return true;
                        }
                    });
                    menu.inflate(R.menu.popup_playlist_songs);
                    menu.show();
                    // The menu is already showing when these visibility changes run. "Remove from
                    // playlist" is hidden for the three loader-built lists and shown for a
                    // playlist given by id. An unknown action keeps the visibility set in the menu
                    // XML.
                    switch (action) {
                        case "navigate_playlist_lastadded":
                            menu.getMenu().findItem(R.id.popup_song_remove_playlist).setVisible(false);
                            break;
                        case "navigate_playlist_recent":
                            menu.getMenu().findItem(R.id.popup_song_remove_playlist).setVisible(false);
                            break;
                        case "navigate_playlist_toptracks":
                            menu.getMenu().findItem(R.id.popup_song_remove_playlist).setVisible(false);
                            break;
                        case "navigate_playlist":
                            menu.getMenu().findItem(R.id.popup_song_remove_playlist).setVisible(true);
                            break;
                    }
                }
            });
        }

        private int getUriIndex(Cursor c) {
            for (String s : Arrays.asList(MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString())) {
                int index = c.getColumnIndex(s);
                if (index >= 0)
                    return index;
                index = c.getColumnIndex("\"" + s + "\"");
                if (index >= 0)
                    return index;
            }
            return -1;
        }

        public long[] getSongIds() {
            // Returns a new array each call, sized to the current row count.
            long[] ret = new long[getItemCount()];
            for (int i = 0; i < getItemCount(); i++) {
                ret[i] = arraylist.get(i).getId();
            }
            return ret;
        }

        @Override
        public String getTextToShowInBubble(int pos) {
            // Example: a title "99 Luftballons" shows "#", and "abba" shows "a", with the case
            // kept. An empty or null list returns an empty string.
            String c = "";
            if (arraylist == null || arraylist.size() == 0)
                return c;

            Character ch = arraylist.get(pos).getTitle().charAt(0);
            if (Character.isDigit(ch)) {
                c = "#";
            } else {
                c = Character.toString(ch);
            }
            return c;
        }

        /**
         * Replaces the songs shown in the list
         *
         * @param arraylist The {@link List<Song>} items in the list
         */
        public void updateDataSet(List<Song> arraylist) {
            // Does not notify the RecyclerView itself. The caller must call a notify method after
            // this.
            this.arraylist = arraylist;
            songIDs = getSongIds();
        }

        public Song getSongAt(int i) {
            return arraylist.get(i);
        }

        public void addSongTo(int i, Song song) {
            arraylist.add(i, song);
        }

        public void removeSongAt(int i) {
            // songIDs is rebuilt right after the removal, so row indices and ids stay aligned for
            // later taps.
            arraylist.remove(i);
            songIDs = getSongIds();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_playlist_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Rename, delete and clear are shown only for a playlist given by id. All three are hidden
        // for the loader-built lists.
        if (action.equals("navigate_playlist")) {
            menu.findItem(R.id.action_delete_playlist).setVisible(true);
            menu.findItem(R.id.action_clear_auto_playlist).setVisible(true);
            menu.findItem(R.id.action_rename).setVisible(true);
        } else {
            menu.findItem(R.id.action_rename).setVisible(false);
            menu.findItem(R.id.action_delete_playlist).setVisible(false);
            menu.findItem(R.id.action_clear_auto_playlist).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation resets the "playlist" preference to "2" before finishing. The back
                // key does the same and also clears "album" and "artist".
                Sharedpref.Clear(PlaylistDetailActivity.this, "playlist");
                Sharedpref.SetPrefString(PlaylistDetailActivity.this, "playlist", "2");
                finish();
                return true;
            case R.id.action_playall:
                // Plays playlistSongIds from index 0, which is the order the loader produced.
                MusicPlayer.playAll(mContext, playlistSongIds, 0, -1, MusicUtils.IdType.NA, false);
                break;
            case R.id.action_shuffleall:
                // Shuffle starts 80 ms later and reads playlistSongIds when the runnable runs, not
                // when the item is tapped.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        MusicPlayer.shuffleAll(PlaylistDetailActivity.this,
                                playlistSongIds);
                    }
                }, 80);
                break;
            case R.id.action_playnext:
                MusicPlayer.playNext(mContext,playlistSongIds, 0, MusicUtils.IdType.NA);
                break;
            case R.id.action_addqueue:
                MusicPlayer.addToQueue(mContext,playlistSongIds, 0, MusicUtils.IdType.NA);
                break;
            case R.id.action_rename:
                // Passes the displayed name, which comes from the "playlist_name" extra.
                MusicUtils.RenamePlaylist(mContext,playlistID,playlistname.getText().toString());
                break;
            case R.id.action_save_as_playlist:
                MusicUtils.AddtoPlaylist(mContext,playlistSongIds);
                break;
            case R.id.action_clear_auto_playlist:
                // clearAutoPlaylists also sets a result and finishes this activity.
                clearAutoPlaylists();
                break;
            case R.id.action_delete_playlist:
                MusicUtils.DeletePlaylist(mContext,playlistID,playlistname.getText().toString());
                break;
        }
        // Handled items still fall through to the superclass. Only the Up case returns true early.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The loader for a playlist given by id. It reads the id from the intent extras in the
     * background, so a reload after a drag re-reads the same id. AsyncTask makes fields set in
     * doInBackground visible in onPostExecute on the main thread.
     */
    private class loadUserCreatedPlaylist extends AsyncTask<String, Void, String> {
        // Before the tast Execute
        protected void onPreExecute() {
        }

        // Call after onPreExecute method
        protected String doInBackground(final String... args) {
            playlistID = getIntent().getExtras().getLong("playlist_id");

            List<Song> playlistsongs = PlaylistSongLoader.getSongsInPlaylist(mContext,playlistID);
            // playlistSongIds holds the loaded song ids in list order. The options menu actions read
            // it, and it stays null until one of the loader tasks has run doInBackground.
            playlistSongIds=new long[playlistsongs.size()];
            for (int i=0;i<playlistsongs.size();i++){
                playlistSongIds[i]=playlistsongs.get(i).getId();
            }
            // Replaces mAdapter with a new instance on every run, so any state held by the
            // previous adapter is dropped.
            mAdapter = new SongsListAdapter(
                    mContext, playlistsongs,playlistsongs);
            mAdapter.setPlaylistId(playlistID);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // On a reload this swaps in the new adapter. Because the view already had one, no
            // second divider is added.
            setRecyclerViewAdapter();
        }

    }

    private class loadTopTracks extends AsyncTask<String, Void, String> {
        // Before the tast Execute
        protected void onPreExecute() {
        }

        // Call after onPreExecute method
        protected String doInBackground(final String... args) {
            // The instance is not kept. Only the static getCursor call after it is read, so the
            // construction must stay ahead of that call.
            new TopTracksLoader(
                    mContext,
                    TopTracksLoader.QueryType.TopTracks);
            List<Song> toptracks =  SongLoader.getSongsForCursor(TopTracksLoader.getCursor());
            playlistSongIds=new long[toptracks.size()];
            for (int i=0;i<toptracks.size();i++){
                playlistSongIds[i]=toptracks.get(i).getId();
            }
            mAdapter = new SongsListAdapter(
                    mContext,
                    toptracks, toptracks);
            mAdapter.setPlaylistId(playlistID);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            setRecyclerViewAdapter();
        }
    }

    private class loadRecentlyPlayed extends AsyncTask<String, Void, String> {
        // Before the tast Execute
        protected void onPreExecute() {
        }

        // Call after onPreExecute method
        protected String doInBackground(final String... args) {
            // Same pattern as the top tracks loader, with the RecentSongs query type and the same
            // ordering between construction and getCursor.
            new TopTracksLoader(
                    mContext,
                    TopTracksLoader.QueryType.RecentSongs);
            List<Song> recentsongs =  SongLoader.getSongsForCursor(TopTracksLoader.getCursor());
            playlistSongIds=new long[recentsongs.size()];
            for (int i=0;i<recentsongs.size();i++){
                playlistSongIds[i]=recentsongs.get(i).getId();
            }
            mAdapter = new SongsListAdapter(
                    mContext,
                    recentsongs, recentsongs);
            mAdapter.setPlaylistId(playlistID);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            setRecyclerViewAdapter();
        }
    }

    private class loadLastAdded extends AsyncTask<String, Void, String> {
        // Before the tast Execute
        protected void onPreExecute() {
        }

        // Call after onPreExecute method
        protected String doInBackground(final String... args) {
            // Unlike the TopTracksLoader tasks, this gets its songs straight from a static loader
            // call.
            List<Song> lastadded =  LastAddedLoader.getLastAddedSongs(mContext);
            playlistSongIds=new long[lastadded.size()];
            for (int i=0;i<lastadded.size();i++){
                playlistSongIds[i]=lastadded.get(i).getId();
            }
            mAdapter = new SongsListAdapter(
                    mContext,lastadded,
                    lastadded);
            mAdapter.setPlaylistId(playlistID);
            return "Executed";

        }

        @Override
        protected void onPostExecute(String result) {
            setRecyclerViewAdapter();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key clears the "playlist", "album" and "artist" preferences, sets "playlist" to
        // "2", finishes the activity, and still passes the event to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Sharedpref.Clear(PlaylistDetailActivity.this, "playlist");
            Sharedpref.Clear(PlaylistDetailActivity.this, "album");
            Sharedpref.Clear(PlaylistDetailActivity.this, "artist");
            Sharedpref.SetPrefString(PlaylistDetailActivity.this, "playlist", "2");
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Clears storage according to the action. For a playlist given by id, it removes every id in
     * playlistSongIds from playlistID. It then returns RESULT_OK with an empty intent and
     * finishes, so the caller can refresh.
     */
    private void clearAutoPlaylists() {
        switch (action) {
            case "navigate_playlist_lastadded":
                MusicUtils.clearLastAdded(this);
                break;
            case "navigate_playlist_recent":
                MusicUtils.clearRecent(this);
                break;
            case "navigate_playlist_toptracks":
                MusicUtils.clearTopTracks(this);
                break;
            case "navigate_playlist":
                MusicUtils.removeAllPlaylist(mContext, playlistSongIds, playlistID);
                break;
        }
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }
}
