/*
 * Runs the now-playing screen: it shows the current queue song with theme-dependent controls and a
 * blurred album-art background. onCreateView inflates the layout and builds a BaseQueueAdapter
 * from the queue. It then wires the button, popup-menu and favorite handlers, each of which reads
 * the current song as mAdapter.arraylist.get(mAdapter.currentlyPlayingPosition) and turns any
 * exception, such as an empty queue, into a "Play any song to use" toast. onResume,
 * setUserVisibleHint, updateShuffleState and updateRepeatState pick colors and backgrounds from
 * the theme string held by sessionManager. doAlbumArtStuff hands each new bitmap to an AsyncTask
 * that blurs it off the UI thread and cross-fades it into album_background.
 */
package com.aldelia.jukebox.nowplaying;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.aldelia.jukebox.MusicPlayer;
import com.aldelia.jukebox.R;
import com.aldelia.jukebox.adapters.BaseQueueAdapter;
import com.aldelia.jukebox.dataloaders.QueueLoader;
import com.aldelia.jukebox.models.Song;
import com.aldelia.jukebox.provider.FavoriteDB;
import com.aldelia.jukebox.utils.Constants;
import com.aldelia.jukebox.utils.ImageUtils;
import com.aldelia.jukebox.utils.MusicUtils;
import com.aldelia.jukebox.utils.NavigationUtils;
import com.like.LikeButton;
import com.like.OnLikeListener;

import java.util.List;

/**
 * Fragment whose views and controls (songlist, cutsong, ringtone, menu, fav, toolbar, shuffle,
 * repeat, sessionManager) are not declared here, so they come from BaseNowplayingFragment; this
 * class only adds layout lookup, handlers and theming.
 */
public class Music5 extends BaseNowplayingFragment {

    /**
     * Target of the blurred album art; onPostExecute swaps or cross-fades its drawable.
     */
    ImageView album_background;
    /**
     * In this class this view is only used as the target passed to initGestures.
     */
    ImageView album_art_blurred;
    /**
     * Root background view; onResume sets its background resource from the theme string.
     */
    RelativeLayout relativeLayout;
    /**
     * Assigned only in the popup delete branch, when the current song is found among the
     * favorites.
     */
    FavoriteDB databaseHandler;

    RelativeLayout cover_layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_music5, container, false);

        // The adapter is built once from the queue at view creation; all handlers below take the
        // current song from its arraylist at the index currentlyPlayingPosition, so an empty queue
        // makes get throw and the handler falls into its toast.
        mAdapter = new BaseQueueAdapter((AppCompatActivity) getActivity(), QueueLoader.getQueueSongs(getActivity()));

        relativeLayout = (RelativeLayout) rootView.findViewById(R.id.nowplaying_bg);
        cover_layout = (RelativeLayout) rootView.findViewById(R.id.album_cover_layout);

        // Both calls receive state from this fragment before the click handlers below are attached
        // to the inherited views.
        setMusicStateListener();
        setSongDetails(rootView);

        album_background = (ImageView) rootView.findViewById(R.id.album_backgroung);
        album_art_blurred = (ImageView) rootView.findViewById(R.id.album_art_blurred);

        // Gestures are attached to the blurred-art view, not to album_background.
        initGestures(album_art_blurred);

        songlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationUtils.navigateToNowplaying_Songlist(getActivity(), false);
            }
        });
        // Looks up the current song's file in MediaStore and sends it to the ringtone editor
        // activity as an ACTION_EDIT intent.
        cutsong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String[] projection = new String[] {
                            MediaStore.Audio.Media._ID,
                            MediaStore.Audio.Media.DATA,
                            MediaStore.Audio.Media.ALBUM_ID
                    };

                    // The numeric song id is concatenated into the selection; for id 42 this gives
                    // "_id IN (42)", which matches at most one row.
                    String selection = "_id IN (" + mAdapter.arraylist.get(mAdapter.currentlyPlayingPosition).getId() + ")";

                    // If the query returns null, c.moveToFirst throws and the outer catch shows
                    // the toast.
                    Cursor c = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, null, null);
                    // With no matching row, moveToFirst returns false and the following getString
                    // throws, which the inner catch logs before the cursor is closed.
                    c.moveToFirst();
                    try {
                        // Column index 1 is MediaStore.Audio.Media.DATA, following the projection
                        // order, so the intent data is the parsed file path.
                        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(c.getString(1)));
                        intent.putExtra("was_get_content_intent", false);
                        // The editor is addressed by explicit class name inside this app's own
                        // package, so no other app can receive the intent.
                        intent.setClassName(getContext().getPackageName(), "com.aldelia.jukebox.RingdroidEditActivity");
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.e("Ringdroid", "Couldn't start editor");
                    }
                    // Closing after the inner try means the cursor is released whether or not the
                    // editor started.
                    c.close();
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Play any song to use", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The whole Song object at the current position is handed over; an
                    // out-of-range index ends in the toast.
                    MusicUtils.initSetAsRingTone(getActivity(), mAdapter.arraylist.get(mAdapter.currentlyPlayingPosition));
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Play any song to use", Toast.LENGTH_SHORT).show();
                }
            }
        });
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                try {
                    // A new popup is built on every tap, anchored to the tapped view.
                    PopupMenu popup = new PopupMenu(getActivity(), view);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.nowplaying_menu, popup.getMenu());
                    // The listener is set right after show, on the UI thread, before any item
                    // click can be delivered.
                    popup.show();
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.popup_song_addto_playlist:
                                    try {
                                        // AddtoPlaylist takes an id array, so the single current
                                        // id is wrapped in a one-element array.
                                        long[] addIds = new long[]{
                                                mAdapter.arraylist.get(mAdapter.currentlyPlayingPosition).getId()
                                        };
                                        MusicUtils.AddtoPlaylist(getActivity(), addIds);
                                    } catch (Exception ee) {
                                        Toast.makeText(getActivity(), "Play any song to use", Toast.LENGTH_SHORT).show();
                                    }
                                    break;

                                case R.id.popup_song_goto_album:
                                    try {
                                        NavigationUtils.goToAlbum(getActivity(),
                                                mAdapter.arraylist.get(mAdapter.currentlyPlayingPosition).getAlbumId());
                                    } catch (Exception ex) {
                                        Toast.makeText(getActivity(), "Play any song to use", Toast.LENGTH_SHORT).show();
                                    }
                                    break;

                                case R.id.popup_song_goto_artist:
                                    try {
                                        NavigationUtils.goToArtist(getActivity(),
                                                mAdapter.arraylist.get(mAdapter.currentlyPlayingPosition).getArtistId());
                                    } catch (Exception e) {
                                        Toast.makeText(getActivity(), "Play any song to use", Toast.LENGTH_SHORT).show();
                                    }
                                    break;

                                case R.id.popup_song_share:
                                    try {
                                        MusicUtils.shareTrack(getActivity(), mAdapter.arraylist.get(mAdapter.currentlyPlayingPosition).getId());
                                    } catch (Exception e) {
                                        Toast.makeText(getActivity(), "Play any song to use", Toast.LENGTH_SHORT).show();
                                    }
                                    break;

                                case R.id.popup_song_delete:
                                    // Removes the song from favorites first, then opens the delete
                                    // confirmation dialog.
                                    try {
                                        // Drop the song from favorites before offering to delete it
                                        List<Song> mFavlist = FavoriteDB.getInstance(getActivity()).getAllSongs();
                                        if (mFavlist != null) {
                                            for (int i = 0; i < mFavlist.size(); i++) {
                                                if (mAdapter.arraylist.get(mAdapter.currentlyPlayingPosition).getId() == mFavlist.get(i).getId()) {
                                                    databaseHandler = FavoriteDB.getInstance(getActivity());
                                                    databaseHandler.delete(mAdapter.arraylist.get(mAdapter.currentlyPlayingPosition).getId());

                                                    break;
                                                }
                                            }
                                        }
                                        // Single-element id array, as for add-to-playlist.
                                        long[] ids = new long[]{
                                                mAdapter.arraylist.get(mAdapter.currentlyPlayingPosition).getId()
                                        };
                                        // Arguments are evaluated left to right: the title and ids
                                        // come from the old adapter, then mAdapter is replaced by
                                        // a fresh adapter reloaded from the queue. The last
                                        // argument, mAdapter.currentlyPlayingPosition, is read
                                        // from that new adapter.
                                        MusicUtils.showDeleteDialog(getActivity(),
                                                mAdapter.arraylist.get(mAdapter.currentlyPlayingPosition).getTitle(), ids,
                                                mAdapter = new BaseQueueAdapter((AppCompatActivity) getActivity(),
                                                        QueueLoader.getQueueSongs(getActivity())), mAdapter.currentlyPlayingPosition);
                                    } catch (Exception e) {
                                        Toast.makeText(getActivity(), "Play any song to use", Toast.LENGTH_SHORT).show();
                                    }
                                    break;

                                default:
                                    break;
                            }
                            // Returning true marks every click as handled, including ids that
                            // reach the default case.
                            return true;
                        }
                    });
                } catch (Exception e) {
                    // Only failures while building or showing the popup reach here; they are
                    // printed, not shown to the user.
                    e.printStackTrace();
                }
            }
        });

        // The like button mirrors favorite state: liked stores the current song's full metadata in
        // FavoriteDB, and unLiked deletes it by id.
        fav.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                try {
                    // All eight fields come from the same queue entry; if the index is invalid,
                    // the first get throws before anything is written.
                    FavoriteDB.getInstance(getActivity()).addSongs(
                            mAdapter.arraylist.get(mAdapter.currentlyPlayingPosition).getId(),
                            mAdapter.arraylist.get(mAdapter.currentlyPlayingPosition).getAlbumId(),
                            mAdapter.arraylist.get(mAdapter.currentlyPlayingPosition).getArtistId(),
                            mAdapter.arraylist.get(mAdapter.currentlyPlayingPosition).getTitle(),
                            mAdapter.arraylist.get(mAdapter.currentlyPlayingPosition).getArtistName(),
                            mAdapter.arraylist.get(mAdapter.currentlyPlayingPosition).getAlbumName(),
                            mAdapter.arraylist.get(mAdapter.currentlyPlayingPosition).getDuration(),
                            mAdapter.arraylist.get(mAdapter.currentlyPlayingPosition).getTrackNumber());

                    Toast.makeText(getActivity(), R.string.added_to_fav, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Play any song to use", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void unLiked(LikeButton likeButton) {
                try {
                    long songId = mAdapter.arraylist.get(mAdapter.currentlyPlayingPosition).getId();
                    FavoriteDB.getInstance(getActivity()).delete(songId);
                    // Refreshes the queue adapter after the favorite is removed.
                    mAdapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), R.string.removed_to_fav, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Play any song to use", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Themes "6" and "7" use settingTheme mode 2; every other value, including the empty
            // string, uses mode 1. This runs only when the page becomes visible.
            if (sessionManager.getTheme().equalsIgnoreCase("6") || sessionManager.getTheme().equalsIgnoreCase("7")) {
                Constants.settingTheme(getActivity(), 2);

                Drawable menu = getActivity().getResources().getDrawable(R.drawable.ic_more_vert_white_24dp);
                menu.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY));

                Drawable cutter = getActivity().getResources().getDrawable(R.drawable.img_song_cutter);
                cutter.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY));

            } else {
                Constants.settingTheme(getActivity(), 1);

                Drawable menu = getActivity().getResources().getDrawable(R.drawable.ic_more_vert_white_24dp);
                menu.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY));

                Drawable cutter = getActivity().getResources().getDrawable(R.drawable.img_song_cutter);
                cutter.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Themes "6" and "7" get a black toolbar title and the black add-favorite icon; all others
        // use white text and the default add-favorite icon. The liked icon is the same in both
        // branches.
        if (sessionManager.getTheme().equalsIgnoreCase("6") || sessionManager.getTheme().equalsIgnoreCase("7")) {

            Constants.settingTheme(getActivity(), 2);
            toolbar.setTitleTextColor(Color.BLACK);
            fav.setLikeDrawableRes(R.drawable.dltfav);
            fav.setUnlikeDrawableRes(R.drawable.addfav_black);

        } else {
            Constants.settingTheme(getActivity(), 1);
            toolbar.setTitleTextColor(Color.WHITE);
            fav.setLikeDrawableRes(R.drawable.dltfav);
            fav.setUnlikeDrawableRes(R.drawable.addfav);
        }

        // This check is separate from the chain below; an empty theme gets theme4 and matches
        // nothing else, so it keeps that background.
        if (sessionManager.getTheme().equalsIgnoreCase("")) {
            relativeLayout.setBackgroundResource(R.drawable.theme4);
        }
        // Maps theme strings "0" to "7" to background drawables; "1" uses img_background1, and "3"
        // reuses theme4. A value outside "0" to "7" that is not empty leaves the background
        // unchanged.
        if (sessionManager.getTheme().equalsIgnoreCase("0")) {
            relativeLayout.setBackgroundResource(R.drawable.theme1);
        } else if (sessionManager.getTheme().equalsIgnoreCase("1")) {
            relativeLayout.setBackgroundResource(R.drawable.img_background1);
        } else if (sessionManager.getTheme().equalsIgnoreCase("2")) {
            relativeLayout.setBackgroundResource(R.drawable.theme3);
        } else if (sessionManager.getTheme().equalsIgnoreCase("3")) {
            relativeLayout.setBackgroundResource(R.drawable.theme4);
        } else if (sessionManager.getTheme().equalsIgnoreCase("4")) {
            relativeLayout.setBackgroundResource(R.drawable.theme2);
        } else if (sessionManager.getTheme().equalsIgnoreCase("5")) {
            relativeLayout.setBackgroundResource(R.drawable.theme5);
        } else if (sessionManager.getTheme().equalsIgnoreCase("6")) {
            relativeLayout.setBackgroundResource(R.drawable.theme6);
        } else if (sessionManager.getTheme().equalsIgnoreCase("7")) {
            relativeLayout.setBackgroundResource(R.drawable.theme7);
        }
    }

    @Override
    public void updateShuffleState() {
        // The shuffle view or activity can be missing when this is called outside the view's
        // lifetime, so nothing is drawn then.
        if (shuffle == null || getActivity() == null)
            return;

        if (getActivity() != null) {
            // Shuffle mode 0 draws a neutral icon (black on themes "6" and "7", white otherwise).
            // Any other mode draws the highlight tint: colorAccent on theme "6", gold on the rest.
            if (sessionManager.getTheme().equalsIgnoreCase("6")) {
                if (MusicPlayer.getShuffleMode() == 0) {
                    Drawable shuff = getActivity().getResources().getDrawable(R.drawable.img_shuffle);
                    shuff.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY));
                    shuffle.setImageDrawable(shuff);
                } else {
                    Drawable shuff = getActivity().getResources().getDrawable(R.drawable.img_shuffle);
                    shuff.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY));
                    shuffle.setImageDrawable(shuff);
                }
            } else if (sessionManager.getTheme().equalsIgnoreCase("7")) {
                if (MusicPlayer.getShuffleMode() == 0) {
                    Drawable shuff = getActivity().getResources().getDrawable(R.drawable.img_shuffle);
                    shuff.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY));
                    shuffle.setImageDrawable(shuff);
                } else {
                    Drawable shuff = getActivity().getResources().getDrawable(R.drawable.img_shuffle);
                    shuff.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.gold), PorterDuff.Mode.MULTIPLY));
                    shuffle.setImageDrawable(shuff);
                }
            } else {
                if (MusicPlayer.getShuffleMode() == 0) {
                    Drawable shuff = getActivity().getResources().getDrawable(R.drawable.img_shuffle);
                    shuff.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY));
                    shuffle.setImageDrawable(shuff);
                } else {
                    Drawable shuff = getActivity().getResources().getDrawable(R.drawable.img_shuffle);
                    shuff.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.gold), PorterDuff.Mode.MULTIPLY));
                    shuffle.setImageDrawable(shuff);
                }
            }
        }

        // The listener is reattached on each refresh. A tap cycles the player's shuffle mode, then
        // redraws both the shuffle and the repeat icons from the new player state.
        shuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MusicPlayer.cycleShuffle();
                updateShuffleState();
                updateRepeatState();
            }
        });
    }

    @Override
    public void updateRepeatState() {
        // Same guard as for shuffle: returns when the repeat view or the activity is missing.
        if (repeat == null || getActivity() == null)
            return;

        // Repeat mode 0 draws img_repeat in the neutral color, mode 2 draws img_repeat tinted, and
        // mode 1 draws img_repeat_once tinted. Any other mode matches no case and leaves the icon
        // as it is.
        if (sessionManager.getTheme().equalsIgnoreCase("6")) {
            switch (MusicPlayer.getRepeatMode()) {
                case 0:
                    Drawable repeatOff = getActivity().getResources().getDrawable(R.drawable.img_repeat);
                    repeatOff.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY));
                    repeat.setImageDrawable(repeatOff);
                    break;
                case 2:
                    Drawable repeatAll = getActivity().getResources().getDrawable(R.drawable.img_repeat);
                    repeatAll.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY));
                    repeat.setImageDrawable(repeatAll);
                    break;
                case 1:
                    Drawable repeatOnce = getActivity().getResources().getDrawable(R.drawable.img_repeat_once);
                    repeatOnce.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY));
                    repeat.setImageDrawable(repeatOnce);
                    break;
            }

        } else if (sessionManager.getTheme().equalsIgnoreCase("7")) {
            switch (MusicPlayer.getRepeatMode()) {
                case 0:
                    Drawable repeatOff = getActivity().getResources().getDrawable(R.drawable.img_repeat);
                    repeatOff.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY));
                    repeat.setImageDrawable(repeatOff);
                    break;

                case 2:
                    Drawable repeatAll = getActivity().getResources().getDrawable(R.drawable.img_repeat);
                    repeatAll.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.gold), PorterDuff.Mode.MULTIPLY));
                    repeat.setImageDrawable(repeatAll);
                    break;

                case 1:
                    Drawable repeatOnce = getActivity().getResources().getDrawable(R.drawable.img_repeat_once);
                    repeatOnce.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.gold), PorterDuff.Mode.MULTIPLY));
                    repeat.setImageDrawable(repeatOnce);
                    break;
            }
        } else {
            switch (MusicPlayer.getRepeatMode()) {
                case 0:
                    Drawable repeatOff = getActivity().getResources().getDrawable(R.drawable.img_repeat);
                    repeatOff.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY));
                    repeat.setImageDrawable(repeatOff);
                    break;

                case 2:
                    Drawable repeatAll = getActivity().getResources().getDrawable(R.drawable.img_repeat);
                    repeatAll.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.gold), PorterDuff.Mode.MULTIPLY));
                    repeat.setImageDrawable(repeatAll);
                    break;

                case 1:
                    Drawable repeatOnce = getActivity().getResources().getDrawable(R.drawable.img_repeat_once);
                    repeatOnce.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.gold), PorterDuff.Mode.MULTIPLY));
                    repeat.setImageDrawable(repeatOnce);
                    break;
            }
        }

        // A tap advances the player's repeat mode, then redraws this icon from the new mode.
        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MusicPlayer.cycleRepeat();
                updateRepeatState();
            }
        });
    }

    @Override
    public void doAlbumArtStuff(Bitmap loadedImage) {
        // A new task is created on each call because an AsyncTask instance can be executed only
        // once.
        setBlurredAlbumArt blurredAlbumArt = new setBlurredAlbumArt();
        blurredAlbumArt.execute(loadedImage);
    }

    /**
     * Blurs one bitmap on a background thread and applies the result on the UI thread.
     */
    private class setBlurredAlbumArt extends AsyncTask<Bitmap, Void, Drawable> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Drawable doInBackground(Bitmap... loadedImage) {
            // Starts as null so a failed blur yields null, which onPostExecute ignores.
            Drawable bitmapDrawable = null;
            try {
                // Only the first bitmap argument is used; the value 12 and the activity are passed
                // through to ImageUtils unchanged.
                bitmapDrawable = ImageUtils.createBlurredImageFromBitmap(loadedImage[0], getActivity(), 12);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmapDrawable;
        }

        @Override
        protected void onPostExecute(Drawable result) {

            // A null result leaves whatever background is already shown.
            if (result != null) {
                if (album_background.getDrawable() != null) {
                    // When a previous image exists, the new one fades in over it as the second
                    // layer; the first load is set directly, since there is no earlier layer to
                    // fade from.
                    TransitionDrawable td = new TransitionDrawable(new Drawable[]{album_background.getDrawable(), result});
                    album_background.setImageDrawable(td);
                    // The cross-fade runs for 200 milliseconds.
                    td.startTransition(200);
                } else {
                    album_background.setImageDrawable(result);
                }
            }

        }
    }
}
