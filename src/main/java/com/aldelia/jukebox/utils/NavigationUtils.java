/*
 * Starts other screens and loads ads: the song list for the queue, an album or an artist, the
 * system audio-effect panel tied to the player's audio session, and a banner ad in a given view.
 * goToAlbum and goToArtist differ only in the column name they put in the extras next to the id.
 */
package com.aldelia.jukebox.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.widget.Toast;

import com.aldelia.jukebox.MusicPlayer;
import com.aldelia.jukebox.activities.SongListActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class NavigationUtils {

    /** The play queue. */
    public static void navigateToNowplaying_Songlist(Activity context, boolean animate) {
        context.startActivity(new Intent(context, SongListActivity.class));
    }

    public static void goToAlbum(Context context, long albumId) {
        context.startActivity(new Intent(context, SongListActivity.class)
                .putExtra(SongListActivity.COLUMN, "album_id").putExtra(SongListActivity.ID, albumId));
    }

    public static void goToArtist(Context context, long artistId) {
        context.startActivity(new Intent(context, SongListActivity.class)
                .putExtra(SongListActivity.COLUMN, "artist_id").putExtra(SongListActivity.ID, artistId));
    }

    /** The system's audio-effect panel for the player's audio session. */
    public static void navigateToEqualizer(Activity context) {
        try {
            // Launched for a result. If no installed app handles the audio-effect action, a toast
            // is shown instead of letting the exception escape.
            context.startActivityForResult(new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL)
                    .putExtra(AudioEffect.EXTRA_AUDIO_SESSION, MusicPlayer.getAudioSessionId())
                    .putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.getPackageName()), 666);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No equalizer found", Toast.LENGTH_SHORT).show();
        }
    }

    public static void loadBannerAd(ContentResolver resolver, AdView adView) {
        // Each call builds a fresh default ad request.
        adView.loadAd(new AdRequest.Builder().build());
    }
}
