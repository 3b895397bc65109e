/*
 * Holds one process-wide play queue of song ids, a position into it and a single MediaPlayer, all
 * in static fields shared by every caller. Callers change the queue through playAll, playNext,
 * addToQueue and removeTracks. play() is the one path that loads a song: it looks up the file path
 * in the media store, replaces the old player and records the play in the history. When a song
 * ends, onCompletion picks the next position from the repeat mode. After a change the one
 * registered listener is run so screens can redraw.
 */
package com.aldelia.jukebox;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.provider.MediaStore;

import com.aldelia.jukebox.dataloaders.SongLoader;
import com.aldelia.jukebox.models.Song;
import com.aldelia.jukebox.provider.PlayHistoryDB;
import com.aldelia.jukebox.utils.MusicUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The play queue and the player. Shuffle mode 0 is off; when it is on, the songs after the current
 * one are played in a random order. Repeat mode 0 stops after the last song, 1 repeats the current
 * song, 2 the whole queue.
 */
public class MusicPlayer {
    private static final List<Long> mQueue = new ArrayList<>();
    /**
     * -1 means no song chosen; getCurrentAudioId also gives -1 when the position is past the end
     * of the queue.
     */
    private static int mPosition = -1;
    private static int mShuffleMode = 0;
    private static int mRepeatMode = 0;
    /**
     * Null while nothing is loaded: stop() releases and clears it, and a failed play() leaves it
     * null.
     */
    private static MediaPlayer mPlayer;
    /**
     * Application context saved by play(); the methods that take no context parameter reuse it.
     */
    private static Context mContext;
    /**
     * Only one listener is kept; each call replaces the one before.
     */
    private static Runnable mStateListener;

    /** Run on each change of song or play state (BaseActivity keeps its views current with it). */
    public static void setStateListener(Runnable listener) {
        mStateListener = listener;
    }

    /**
     * Bad input (null, empty or out-of-range position) returns before the old queue is cleared, so
     * nothing changes.
     */
    public static void playAll(Context context, long[] list, int position, long sourceId, MusicUtils.IdType idType, boolean forceShuffle) {
        if (list == null || list.length == 0 || position < 0 || position >= list.length) return;
        mQueue.clear();
        for (long id : list) mQueue.add(id);
        // The whole list is shuffled, including the entry at position, so the song played there is
        // a random one; shuffleAll relies on this by passing 0.
        if (forceShuffle) {
            mShuffleMode = 1;
            Collections.shuffle(mQueue);
        } else if (mShuffleMode != 0) {
            // Only the songs after the tapped one are shuffled, so it plays first and earlier
            // songs keep their order; with 5 songs and position 2, indexes 3 and 4 are shuffled.
            Collections.shuffle(mQueue.subList(position + 1, mQueue.size()));
        }
        play(context, position);
    }

    /** Every song once, in a random order, with shuffle on. */
    public static void shuffleAll(Context context, long[] list) {
        playAll(context, list, 0, -1, MusicUtils.IdType.NA, true);
    }

    /** Puts the songs right after the current one; with nothing playing they start playing. */
    public static void playNext(Context context, long[] list, long sourceId, MusicUtils.IdType idType) {
        if (list == null || list.length == 0) return;
        // With no song chosen yet, the list becomes the whole queue from its first song.
        if (mPosition < 0) {
            playAll(context, list, 0, sourceId, idType, false);
            return;
        }
        // Inserting at mPosition+1+i keeps the list's order after the current song: at position 3,
        // [a, b] lands at 4 and 5; the playing song is not touched.
        for (int i = 0; i < list.length; i++) mQueue.add(mPosition + 1 + i, list[i]);
        notifyChange();
    }

    public static void addToQueue(Context context, long[] list, long sourceId, MusicUtils.IdType idType) {
        if (list == null || list.length == 0) return;
        if (mPosition < 0) {
            playAll(context, list, 0, sourceId, idType, false);
            return;
        }
        // Appended at the end without shuffling, even with shuffle on.
        for (long id : list) mQueue.add(id);
        notifyChange();
    }

    /** Takes the songs out of the queue; the playing one stops if it goes. */
    public static void removeTracks(long[] ids) {
        // Taken before any removal so it can be checked afterwards whether the playing song went.
        long current = getCurrentAudioId();
        for (long id : ids) {
            // Walking backwards lets remove(i) drop every copy of the id without skipping the
            // element that slides down.
            for (int i = mQueue.size() - 1; i >= 0; i--) {
                if (mQueue.get(i) == id) {
                    mQueue.remove(i);
                    // Keeps mPosition on the same song when an earlier entry goes; at position 4,
                    // removing index 1 makes it 3.
                    if (i < mPosition) mPosition--;
                }
            }
        }
        // The player is released, not restarted, and the position is clamped: a queue of 3 at
        // position 2 that loses its last song ends at min(2, 1) = 1, or -1 when empty.
        if (current != -1 && !mQueue.contains(current)) {
            stop();
            mPosition = mQueue.isEmpty() ? -1 : Math.min(mPosition, mQueue.size() - 1);
        }
        notifyChange();
    }

    /**
     * A copy, so callers cannot change the queue through it.
     */
    public static long[] getQueue() {
        long[] queue = new long[mQueue.size()];
        for (int i = 0; i < queue.length; i++) queue[i] = mQueue.get(i);
        return queue;
    }

    public static int getQueuePosition() {
        return mPosition;
    }

    public static long getCurrentAudioId() {
        return mPosition >= 0 && mPosition < mQueue.size() ? mQueue.get(mPosition) : -1;
    }

    public static Song getCurrentSong(Context context) {
        long id = getCurrentAudioId();
        if (id == -1) return null;
        // Null when the media store no longer has the id.
        List<Song> songs = SongLoader.getSongsForCursor(SongLoader.makeSongCursorForIds(context, new long[]{id}));
        return songs.isEmpty() ? null : songs.get(0);
    }

    public static boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public static int getAudioSessionId() {
        return mPlayer == null ? 0 : mPlayer.getAudioSessionId();
    }

    public static void playOrPause() {
        // With no player (never started, finished, or failed), the current position is loaded
        // again instead of resumed; without a position nothing happens.
        if (mPlayer == null) {
            if (mPosition >= 0) play(mContext, mPosition);
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
        notifyChange();
    }

    public static void next() {
        // Wraps from last to first whatever the repeat mode: with 4 songs, position 3 goes to 0,
        // and a position of -1 goes to 0.
        if (!mQueue.isEmpty()) play(mContext, (mPosition + 1) % mQueue.size());
    }

    public static void previous() {
        // Adding the size before the modulo keeps the index positive: with 4 songs, position 0
        // gives (0-1+4)%4 = 3.
        if (!mQueue.isEmpty()) play(mContext, (mPosition - 1 + mQueue.size()) % mQueue.size());
    }

    public static int getShuffleMode() {
        return mShuffleMode;
    }

    public static void cycleShuffle() {
        mShuffleMode = mShuffleMode == 0 ? 1 : 0;
        // Turning shuffle on reorders only the songs after the current one; turning it off does
        // not bring the old order back.
        if (mShuffleMode != 0 && mPosition >= 0) Collections.shuffle(mQueue.subList(mPosition + 1, mQueue.size()));
        notifyChange();
    }

    public static int getRepeatMode() {
        return mRepeatMode;
    }

    public static void cycleRepeat() {
        // Cycles 0, 1, 2, 0.
        mRepeatMode = (mRepeatMode + 1) % 3;
        notifyChange();
    }

    /**
     * Repeat-one replays the same position even at the end; repeat-all wraps to 0 only after the
     * last song.
     */
    private static void onCompletion() {
        if (mRepeatMode == 1) {
            play(mContext, mPosition);
        } else if (mPosition + 1 < mQueue.size()) {
            play(mContext, mPosition + 1);
        } else if (mRepeatMode == 2) {
            play(mContext, 0);
        } else {
            // The position is kept, so a later playOrPause starts the last song again.
            stop();
            notifyChange();
        }
    }

    /**
     * Precondition: position is a valid queue index, otherwise mQueue.get throws; every caller
     * checks this first.
     */
    private static void play(Context context, int position) {
        // Keeps an application context, not the caller's activity, in the static field.
        mContext = context.getApplicationContext();
        // Releasing the old player first means only one plays at a time.
        stop();
        // Set before loading, so even a failed load leaves the position on that song.
        mPosition = position;
        long id = mQueue.get(position);
        Cursor c = mContext.getContentResolver().query(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id),
                new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
        try {
            // A missing row goes down the same failure path as a bad file.
            if (c == null || !c.moveToFirst()) throw new IllegalStateException("no song " + id);
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(c.getString(0));
            // Chains each finished song to onCompletion, which picks what plays next.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    MusicPlayer.onCompletion();
                }
            });
            // prepare() is synchronous and blocks the calling thread until the file is ready.
            mPlayer.prepare();
            mPlayer.start();
            // The play is recorded only once start() has succeeded.
            PlayHistoryDB.getInstance(mContext).addPlay(id);
        } catch (Exception e) {
            stop();
        } finally {
            if (c != null) c.close();
        }
        // Runs after failures too, so screens show the stopped state.
        notifyChange();
    }

    private static void stop() {
        if (mPlayer != null) {
            // A released MediaPlayer cannot be used again, hence the field is cleared.
            mPlayer.release();
            mPlayer = null;
        }
    }

    private static void notifyChange() {
        if (mStateListener != null) mStateListener.run();
    }
}
