// Puts tracks on the device stand-in, for runs and tests: the MediaStore rows, a small file for
// each track that the player stand-in (Robolectric's ShadowMediaPlayer) accepts with the track's
// duration, and a plain-coloured album-art file where a colour is given.
package device;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

import static org.robolectric.Shadows.shadowOf;

public class Device {

    /**
     * Replaces Robolectric's empty "media" provider with the stand-in, and runs the app's
     * AsyncTasks' background work at once, as settle() then finishes them.
     */
    public static void install() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    /** Runs what the main thread has queued, and gives the image loader's threads time to deliver. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static File albumArtFile(Context context, long albumId) {
        return new File(context.getCacheDir(), "albumart/" + albumId + ".png");
    }

    /** Lines "title | artist | album | seconds | yyyy-MM-dd [| #rrggbb album-art colour]"; blank lines and # comments are skipped. */
    public static long[] addTracks(Context context, List<String> lines) throws Exception {
        List<Long> ids = new ArrayList<>();
        for (String line : lines) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
            String[] f = line.split("\\|");
            long added = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(f[4].trim()).getTime() / 1000;
            ids.add(addTrack(context, f[0].trim(), f[1].trim(), f[2].trim(), Integer.parseInt(f[3].trim()), added,
                    f.length > 5 ? f[5].trim() : null));
        }
        long[] result = new long[ids.size()];
        for (int i = 0; i < result.length; i++) result[i] = ids.get(i);
        return result;
    }

    public static long addTrack(Context context, String title, String artist, String album, int seconds, long dateAdded,
                                String artColour) throws IOException {
        File file = new File(context.getCacheDir(), "Music/" + artist + " - " + title + ".mp3");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("audio " + title).getBytes("UTF-8"));
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        long albumId = (album.hashCode() & 0xffffff) + 1;
        if (artColour != null) {
            File art = albumArtFile(context, albumId);
            art.getParentFile().mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.parseColor(artColour));
            try (FileOutputStream out = new FileOutputStream(art)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("title", title);
        values.put("title_key", title.toLowerCase(Locale.ROOT));
        values.put("artist", artist);
        values.put("artist_id", (artist.hashCode() & 0xffffff) + 1);
        values.put("album", album);
        values.put("album_id", albumId);
        values.put("duration", seconds * 1000);
        values.put("track", 0);
        values.put("date_added", dateAdded);
        Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        return Long.parseLong(uri.getLastPathSegment());
    }
}
