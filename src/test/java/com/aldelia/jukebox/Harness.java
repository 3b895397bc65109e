package com.aldelia.jukebox;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.aldelia.jukebox.provider.FavoriteDB;
import com.aldelia.jukebox.provider.PlayHistoryDB;
import com.aldelia.jukebox.utils.PreferencesUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import device.Device;

import static org.robolectric.Shadows.shadowOf;

/** Three tracks on the device stand-in (A, B, C by title), a fresh player, and ways to drive the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    protected Application app;
    /** Anchors (The Motorways, Open Roads, with art), Blue Hour (Nina Vale), Sunrise Drive (The Motorways, Open Roads). */
    protected long A, B, C;
    /**
     * Every controller opened by start(), in order, so closeScreens can take each one through
     * pause, stop and destroy.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUpDevice() throws Exception {
        // Static fields keep their values across tests in one JVM, so each non-final static is
        // reset here: int fields to 0, a field named mPosition to -1, and any other type to null.
        for (Class<?> c : new Class<?>[]{PreferencesUtility.class, FavoriteDB.class, PlayHistoryDB.class, MusicPlayer.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !java.lang.reflect.Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, f.getType() == int.class ? (Object) (f.getName().equals("mPosition") ? -1 : 0) : null);
                }
            }
        }
        // Empties the queue through the player, after the reset above.
        MusicPlayer.removeTracks(MusicPlayer.getQueue());
        app = RuntimeEnvironment.getApplication();
        Device.install();
        // Each string is pipe-separated: title, artist, album, a length, a date and, for the first
        // track only, a colour. The returned ids follow the list's order.
        long[] ids = Device.addTracks(app, Arrays.asList(
                "Anchors | The Motorways | Open Roads | 243 | 2026-12-01 | #3366CC",
                "Blue Hour | Nina Vale | Evening Songs | 187 | 2026-11-20",
                "Sunrise Drive | The Motorways | Open Roads | 215 | 2026-11-02"));
        A = ids[0];
        B = ids[1];
        C = ids[2];
    }

    @After
    public void closeScreens() {
        // Without this teardown, screens from one test could still be running into the next.
        for (ActivityController<?> c : started) c.pause().stop().destroy();
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume and makes it visible before
        // the test sees it.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        Device.settle();
        return c.get();
    }

    protected <T extends Activity> T start(Class<T> type) throws Exception {
        return start(type, new Intent(app, type));
    }

    /**
     * Reads only attached rows, so titles off screen are not included.
     */
    protected static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.song_title)).getText().toString());
        }
        return titles;
    }

    /** Opens the row's menu (its R.id.dummy) and picks the item. */
    protected static void rowMenu(RecyclerView list, int row, int item) throws Exception {
        list.getChildAt(row).findViewById(R.id.dummy).performClick();
        pick(ShadowPopupMenu.getLatestPopupMenu(), item);
    }

    protected static void pick(PopupMenu menu, int item) throws Exception {
        // Calls the popup's click listener directly with the menu item, so no popup needs to be
        // shown on screen.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        Device.settle();
    }

    /** One touch event, then 20 ms pass. */
    protected static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Event and down time are the same, and the coordinates are relative to the view that
        // receives the event.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    /** A tap on the row, as the list sees it. */
    protected static void tap(RecyclerView list, int row) throws Exception {
        // Ten pixels below the row's top at the list's horizontal centre, so the point lies inside
        // the row as the list measures it.
        float x = list.getWidth() / 2f, y = list.getChildAt(row).getTop() + 10;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
        Device.settle();
    }

    /** A long press on the first row, then taps on the others: the songs of the rows are selected. */
    protected static void select(RecyclerView list, int... rows) throws Exception {
        float x = list.getWidth() / 2f, y = list.getChildAt(rows[0]).getTop() + 10;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Waits 100 ms past the long-press timeout before the up event, so the press counts as a
        // long press and not a tap.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        touch(list, MotionEvent.ACTION_UP, x, y);
        Device.settle();
        for (int i = 1; i < rows.length; i++) tap(list, rows[i]);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /**
     * Copies the long[] from getQueue into a List so tests can compare it with Arrays.asList.
     */
    protected static List<Long> queue() {
        List<Long> queue = new ArrayList<>();
        for (long id : MusicPlayer.getQueue()) queue.add(id);
        return queue;
    }
}
