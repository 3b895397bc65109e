/*
 * Tests playback through the UI and the player: starting lists from rows and menus, shuffle and
 * repeat, completion of a song, and the quick-control and now-playing screens. It also covers
 * favourites, the queue screen and the equalizer intent. Most tests start the queue with
 * MusicPlayer.playAll, then open a screen and check either the queue and current song or the
 * widgets' text and drawables.
 */
package com.aldelia.jukebox;

import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelia.jukebox.activities.MainActivity;
import com.aldelia.jukebox.activities.NowPlayingActivity;
import com.aldelia.jukebox.activities.SongListActivity;
import com.aldelia.jukebox.provider.FavoriteDB;
import com.aldelia.jukebox.utils.MusicUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import device.Device;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

public class PlaybackTest extends Harness {

    @Test
    public void tappingARowPlaysTheListFromIt() throws Exception {
        RecyclerView list = (RecyclerView) start(MainActivity.class).findViewById(R.id.recyclerview);
        // Tapping the second row queues the whole list, not just that row, and starts at B.
        list.getChildAt(1).performClick();
        Device.settle();
        idleMainLooper(200, MILLISECONDS);
        assertEquals(Arrays.asList(A, B, C), queue());
        assertEquals(B, MusicPlayer.getCurrentAudioId());
        assertTrue(MusicPlayer.isPlaying());
    }

    @Test
    public void rowMenuPlaysQueuesNextAndAppends() throws Exception {
        RecyclerView list = (RecyclerView) start(MainActivity.class).findViewById(R.id.recyclerview);
        // Trace: play A gives A, B, C; play next on C gives A, C, B, C; adding B appends it,
        // giving A, C, B, C, B.
        rowMenu(list, 0, R.id.popup_song_play);
        rowMenu(list, 2, R.id.popup_song_play_next);
        rowMenu(list, 1, R.id.popup_song_addto_queue);
        assertEquals(Arrays.asList(A, C, B, C, B), queue());
        assertEquals(A, MusicPlayer.getCurrentAudioId());
    }

    @Test
    public void playAllAndShuffleAllFromTheOptionsMenu() throws Exception {
        MainActivity activity = start(MainActivity.class);
        shadowOf(activity).clickMenuItem(R.id.popup_playall);
        assertEquals(Arrays.asList(A, B, C), queue());
        assertEquals(0, MusicPlayer.getQueuePosition());
        // With shuffle on, the songs stay the same but the order may change, so only the set and
        // size are checked.
        shadowOf(activity).clickMenuItem(R.id.popup_shuffle_all);
        idleMainLooper(100, MILLISECONDS);
        assertEquals(3, queue().size());
        assertEquals(new HashSet<>(Arrays.asList(A, B, C)), new HashSet<>(queue()));
        assertEquals(1, MusicPlayer.getShuffleMode());
        // The first click always happens; later clicks repeat while the queue is still A, B, C, up
        // to 40 clicks in all. This checks the first different order that play-all produces under
        // shuffle mode 1.
        for (int i = 0; i < 40 && (i == 0 || queue().equals(Arrays.asList(A, B, C))); i++) {
            shadowOf(activity).clickMenuItem(R.id.popup_playall);
        }
        assertEquals(A, MusicPlayer.getCurrentAudioId());
        assertEquals(Arrays.asList(A, C, B), queue());
    }

    @Test
    public void aCompletedSongMovesOnByTheRepeatMode() throws Exception {
        // Starts at index 1 (Blue Hour); 188 s passes its listed length of 187, so playback moves
        // on to C.
        MusicPlayer.playAll(app, new long[]{A, B, C}, 1, -1, MusicUtils.IdType.NA, false);
        idleMainLooper(188, SECONDS);
        assertEquals(C, MusicPlayer.getCurrentAudioId());
        // 216 s passes C's 215, and with repeat off the end of the queue stops playback.
        idleMainLooper(216, SECONDS);
        assertFalse(MusicPlayer.isPlaying());

        // The first cycle gives repeat mode 1 (see the image check below), so C starts again after
        // it ends.
        MusicPlayer.cycleRepeat();
        MusicPlayer.playAll(app, new long[]{A, B, C}, 2, -1, MusicUtils.IdType.NA, false);
        idleMainLooper(216, SECONDS);
        assertEquals(C, MusicPlayer.getCurrentAudioId());
        assertTrue(MusicPlayer.isPlaying());

        // The next cycle gives the repeat whose icon is img_repeat, and after C ends playback
        // wraps to A.
        MusicPlayer.cycleRepeat();
        idleMainLooper(216, SECONDS);
        assertEquals(A, MusicPlayer.getCurrentAudioId());
    }

    @Test
    public void quickControlsShowTheSongAndOpenNowPlaying() throws Exception {
        MainActivity activity = start(MainActivity.class);
        MusicPlayer.playAll(activity, new long[]{B}, 0, -1, MusicUtils.IdType.NA, false);
        // The quick title joins title and artist with " - ".
        assertEquals("Blue Hour - Nina Vale", ((TextView) activity.findViewById(R.id.quick_title)).getText().toString());
        assertEquals("Pause", ((TextView) activity.findViewById(R.id.playpause)).getText().toString());
        activity.findViewById(R.id.quick_controls).performClick();
        assertEquals(NowPlayingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nowPlayingShowsTheSongAndItsControlsWork() throws Exception {
        MusicPlayer.playAll(app, new long[]{A, B, C}, 0, -1, MusicUtils.IdType.NA, false);
        NowPlayingActivity activity = start(NowPlayingActivity.class);
        // Real time passes before settle, so work started off the main thread, such as the art
        // checked below, can finish first.
        Thread.sleep(300);
        Device.settle();
        assertEquals("Anchors", ((TextView) activity.findViewById(R.id.song_title)).getText().toString());
        assertEquals("The Motorways", ((TextView) activity.findViewById(R.id.song_artist)).getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.album_art_blurred)).getDrawable());
        assertNotNull(((ImageView) activity.findViewById(R.id.album_backgroung)).getDrawable());

        // While playing, the button reads Pause; after a click the player stops and the button
        // reads Play.
        activity.findViewById(R.id.playpause).performClick();
        assertFalse(MusicPlayer.isPlaying());
        assertEquals("Play", ((TextView) activity.findViewById(R.id.playpause)).getText().toString());
        ImageView background = (ImageView) activity.findViewById(R.id.album_backgroung);
        Object blur = background.getDrawable();
        // The blurred background must be a new drawable after the song changes.
        activity.findViewById(R.id.next).performClick();
        assertEquals("Blue Hour", ((TextView) activity.findViewById(R.id.song_title)).getText().toString());
        Thread.sleep(300);
        Device.settle();
        assertTrue(blur != background.getDrawable());
        activity.findViewById(R.id.previous).performClick();
        assertEquals(A, MusicPlayer.getCurrentAudioId());
        View art = activity.findViewById(R.id.album_art_blurred);
        // A leftward swipe of 180 px across the art moves on from A to B, like the next button.
        touch(art, MotionEvent.ACTION_DOWN, 200, 100);
        touch(art, MotionEvent.ACTION_MOVE, 120, 100);
        touch(art, MotionEvent.ACTION_UP, 20, 100);
        assertEquals(B, MusicPlayer.getCurrentAudioId());

        ImageView shuffle = (ImageView) activity.findViewById(R.id.shuffle);
        Object off = shuffle.getDrawable();
        shuffle.performClick();
        assertEquals(1, MusicPlayer.getShuffleMode());
        // Only a change of drawable is checked, not which image is shown.
        assertTrue(off != shuffle.getDrawable());
        ImageView repeat = (ImageView) activity.findViewById(R.id.repeat);
        repeat.performClick();
        assertEquals(1, MusicPlayer.getRepeatMode());
        // Repeat goes from 0 to mode 1, shown by img_repeat_once; the next click shows img_repeat.
        assertEquals(R.drawable.img_repeat_once, shadowOf(repeat.getDrawable()).getCreatedFromResId());
        repeat.performClick();
        assertEquals(R.drawable.img_repeat, shadowOf(repeat.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theHeartAddsAndRemovesTheFavourite() throws Exception {
        MusicPlayer.playAll(app, new long[]{C}, 0, -1, MusicUtils.IdType.NA, false);
        NowPlayingActivity activity = start(NowPlayingActivity.class);
        activity.findViewById(R.id.fav).performClick();
        assertEquals(C, FavoriteDB.getInstance(app).getAllSongs().get(0).getId());
        // A new screen for the same song sees C as a favourite already, so the heart removes it.
        start(NowPlayingActivity.class).findViewById(R.id.fav).performClick();
        assertTrue(FavoriteDB.getInstance(app).getAllSongs().isEmpty());
    }

    @Test
    public void withNothingPlayingTheButtonsAskForASong() throws Exception {
        NowPlayingActivity activity = start(NowPlayingActivity.class);
        for (int button : new int[]{R.id.playpause, R.id.next, R.id.cutsong, R.id.ringtone, R.id.fav}) {
            // Reset before each click, so a toast left from an earlier button cannot satisfy the
            // assertion.
            ShadowToast.reset();
            activity.findViewById(button).performClick();
            assertEquals("Play any song to use", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void theSongListButtonOpensTheQueueWhereATapJumps() throws Exception {
        MusicPlayer.playAll(app, new long[]{C, A, B}, 0, -1, MusicUtils.IdType.NA, false);
        NowPlayingActivity activity = start(NowPlayingActivity.class);
        activity.findViewById(R.id.songlist).performClick();
        Intent queue = shadowOf(activity).getNextStartedActivity();
        RecyclerView list = (RecyclerView) start(SongListActivity.class, queue).findViewById(R.id.recyclerview);
        assertEquals(Arrays.asList("Sunrise Drive", "Anchors", "Blue Hour"), titles(list));
        // Tapping row 2 jumps to that queue position without rebuilding the queue.
        list.getChildAt(2).performClick();
        assertEquals(2, MusicPlayer.getQueuePosition());
        assertEquals(Arrays.asList(C, A, B), queue());
    }

    @Test
    public void theEqualizerItemOpensTheAudioEffectPanelForThePlayersSession() throws Exception {
        MainActivity activity = start(MainActivity.class);
        MusicPlayer.playAll(activity, new long[]{A}, 0, -1, MusicUtils.IdType.NA, false);
        shadowOf(activity).clickMenuItem(R.id.equalizer);
        Intent panel = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, panel.getAction());
        // -7 is the fallback if the extra is missing, so a missing session id fails the check.
        assertEquals(MusicPlayer.getAudioSessionId(), panel.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -7));

        // With checkActivities on, starting an intent that no activity handles throws, and the
        // screen shows the toast instead.
        shadowOf(app).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.equalizer);
        assertEquals("No equalizer found", ShadowToast.getTextOfLatestToast());
    }
}
