// The start, as a Robolectric run (Robolectric is the app's host here): puts the tracks of a tracks
// file on the device stand-in, launches MainActivity, prints the rows that the Songs screen shows
// and saves a screenshot of it.
//   mvn -q test -Dtest=RunJukebox -Dtracks=tracks.txt [-Dscreenshot=target/songs.png]
package device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.aldelia.jukebox.R;
import com.aldelia.jukebox.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class RunJukebox {

    @Test
    public void run() throws Exception {
        Device.install();
        Device.addTracks(RuntimeEnvironment.getApplication(), Files.readAllLines(Paths.get(System.getProperty("tracks", "tracks.txt"))));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.settle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        System.out.println("Songs: " + list.getAdapter().getItemCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(text(row, R.id.song_title) + " | " + text(row, R.id.song_artist) + " | " + text(row, R.id.song_duration));
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        String file = System.getProperty("screenshot", "target/songs.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
