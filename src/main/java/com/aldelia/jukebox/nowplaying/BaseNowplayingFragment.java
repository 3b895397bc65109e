/*
 * Base for now-playing screens: it binds the shared views, wires play/pause, next, previous and
 * swipes to MusicPlayer, and refreshes the display from the queue. A subclass must assign mAdapter
 * before calling setSongDetails with its inflated view, because that method looks up the views and
 * then runs onMetaChanged at once. onMetaChanged reloads the queue into the adapter and picks the
 * song at the queue position. It checks that song against the favourites and asks the subclass to
 * update shuffle and repeat. It loads album art only when the art URI changes, handing the bitmap
 * to the subclass's doAlbumArtStuff.
 */
package com.aldelia.jukebox.nowplaying;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldelia.jukebox.MusicPlayer;
import com.aldelia.jukebox.SessionManager;
import com.aldelia.jukebox.activities.BaseActivity;
import com.aldelia.jukebox.adapters.BaseQueueAdapter;
import com.aldelia.jukebox.dataloaders.QueueLoader;
import com.aldelia.jukebox.models.Song;
import com.aldelia.jukebox.provider.FavoriteDB;
import com.aldelia.jukebox.utils.MusicUtils;
import com.aldelia.jukebox.R;
import com.like.LikeButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * A now-playing screen: the playing song's title, artist and art, play/pause, next and previous,
 * and the heart. The subclass lays them out and shows the art's blurred copy.
 */
public abstract class BaseNowplayingFragment extends Fragment {
    /**
     * Set by the subclass; onMetaChanged replaces its list and current position on every call, so
     * the list always mirrors the queue.
     */
    public BaseQueueAdapter mAdapter;
    public SessionManager sessionManager;
    public Toolbar toolbar;
    public LikeButton fav;
    public ImageView shuffle, repeat;
    public View songlist, cutsong, ringtone, menu;
    private TextView songTitle, songArtist, playPause;
    private ImageView albumArt;
    /**
     * URI of the art last requested. Comparing against it keeps a meta change for the same album
     * from reloading and re-blurring the same image.
     */
    private String albumArtUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(getActivity());
    }

    /**
     * The host Activity must be a BaseActivity, or this cast throws ClassCastException.
     */
    public void setMusicStateListener() {
        ((BaseActivity) getActivity()).addMusicStateListener(this);
    }

    public void setSongDetails(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle("Now playing");
        songTitle = (TextView) view.findViewById(R.id.song_title);
        songArtist = (TextView) view.findViewById(R.id.song_artist);
        albumArt = (ImageView) view.findViewById(R.id.album_art_blurred);
        playPause = (TextView) view.findViewById(R.id.playpause);
        fav = (LikeButton) view.findViewById(R.id.fav);
        shuffle = (ImageView) view.findViewById(R.id.shuffle);
        repeat = (ImageView) view.findViewById(R.id.repeat);
        songlist = view.findViewById(R.id.songlist);
        cutsong = view.findViewById(R.id.cutsong);
        ringtone = view.findViewById(R.id.ringtone);
        menu = view.findViewById(R.id.menuu);
        // One listener serves three views and branches on the clicked view's id. Any view that is
        // neither next nor previous, here the play/pause text, toggles playback.
        View.OnClickListener controls = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An audio id of -1 is treated as nothing loaded, so the buttons only show a hint
                // instead of driving the player.
                if (MusicPlayer.getCurrentAudioId() == -1) {
                    Toast.makeText(getActivity(), "Play any song to use", Toast.LENGTH_SHORT).show();
                } else if (v.getId() == R.id.next) {
                    MusicPlayer.next();
                } else if (v.getId() == R.id.previous) {
                    MusicPlayer.previous();
                } else {
                    MusicPlayer.playOrPause();
                }
            }
        };
        playPause.setOnClickListener(controls);
        view.findViewById(R.id.next).setOnClickListener(controls);
        view.findViewById(R.id.previous).setOnClickListener(controls);
        // Fills the freshly bound views immediately, which is why mAdapter must already be set.
        onMetaChanged();
    }

    /** Shows the playing song, its play state, whether it is a favourite, and its art. */
    public void onMetaChanged() {
        // The adapter's list and highlighted position are refreshed first so the queue list and
        // the header below show the same song.
        mAdapter.arraylist = QueueLoader.getQueueSongs(getActivity());
        mAdapter.currentlyPlayingPosition = MusicPlayer.getQueuePosition();
        mAdapter.notifyDataSetChanged();
        int position = mAdapter.currentlyPlayingPosition;
        // An out-of-range position, such as -1 or a position at or past the end of an empty queue,
        // yields no song, and title and artist are blanked.
        Song song = position >= 0 && position < mAdapter.arraylist.size() ? mAdapter.arraylist.get(position) : null;
        songTitle.setText(song == null ? "" : song.getTitle());
        songArtist.setText(song == null ? "" : song.getArtistName());
        playPause.setText(MusicPlayer.isPlaying() ? "Pause" : "Play");
        boolean favorite = false;
        // Scans every favourite by song id. With no song, the result stays false and the heart is
        // cleared.
        for (Song f : FavoriteDB.getInstance(getActivity()).getAllSongs()) {
            favorite |= song != null && f.getId() == song.getId();
        }
        fav.setLiked(favorite);
        updateShuffleState();
        updateRepeatState();
        // With no song the URI is null and the previous art stays on screen. A new load starts
        // only when the URI differs from the one last requested.
        String uri = song == null ? null : MusicUtils.getAlbumArtUri(song.getAlbumId()).toString();
        if (uri != null && !uri.equals(albumArtUri)) {
            albumArtUri = uri;
            ImageLoader.getInstance().displayImage(uri, albumArt,
                    new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnFail(R.drawable.ic_empty_music2).build(),
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            doAlbumArtStuff(loadedImage);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // On failure the placeholder drawable is decoded, so the subclass
                            // still receives a bitmap to blur.
                            doAlbumArtStuff(BitmapFactory.decodeResource(getResources(), R.drawable.ic_empty_music2));
                        }
                    });
        }
    }

    /** A swipe to the left plays the next song, to the right the previous one. */
    public void initGestures(View view) {
        final GestureDetector detector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the detector receiving the rest of the gesture;
                // returning false here would mean onFling never fires.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Mostly vertical flings are left alone. For example, velocityX -800 with
                // velocityY 1200 returns false, and so does any fling while nothing is loaded.
                if (Math.abs(velocityX) < Math.abs(velocityY) || MusicPlayer.getCurrentAudioId() == -1) return false;
                // A negative horizontal velocity is a leftward swipe.
                if (velocityX < 0) {
                    MusicPlayer.next();
                } else {
                    MusicPlayer.previous();
                }
                return true;
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's answer tells the view whether the touch was consumed.
                return detector.onTouchEvent(event);
            }
        });
    }

    /**
     * Called from onMetaChanged on every refresh, together with updateRepeatState.
     */
    public abstract void updateShuffleState();

    public abstract void updateRepeatState();

    /**
     * Called from the image loader's callbacks with either the loaded art or the placeholder
     * bitmap.
     */
    public abstract void doAlbumArtStuff(Bitmap loadedImage);
}
