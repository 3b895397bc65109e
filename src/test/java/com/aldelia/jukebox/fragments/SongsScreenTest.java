/*
 * Checks what MainActivity's song list shows: each row's title, artist and duration text, and an
 * empty list when MediaStore has no audio. It also covers the sort menu items and their
 * persistence into a new activity, and long-press multi-select with its action mode, toolbar and
 * row colours. Lists are read through the Harness helpers after Device.settle has run the queued
 * main-thread work.
 */
package com.aldelia.jukebox.fragments;

import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.aldelia.jukebox.Harness;
import com.aldelia.jukebox.R;
import com.aldelia.jukebox.activities.MainActivity;

import org.junit.Test;

import java.util.Arrays;

import device.Device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SongsScreenTest extends Harness {

    @Test
    public void listsEverySongByTitleWithArtistAndDuration() throws Exception {
        RecyclerView list = (RecyclerView) start(MainActivity.class).findViewById(R.id.recyclerview);
        assertEquals(Arrays.asList("Anchors", "Blue Hour", "Sunrise Drive"), titles(list));
        View row = list.getChildAt(1);
        assertEquals("Nina Vale", ((TextView) row.findViewById(R.id.song_artist)).getText().toString());
        // Durations show as minutes and seconds, so row 1's 187 seconds reads 3:07.
        assertEquals("3:07", ((TextView) row.findViewById(R.id.song_duration)).getText().toString());
    }

    @Test
    public void anEmptyDeviceShowsAnEmptyList() throws Exception {
        // Deleting with no selection clears every audio row from the provider before the activity
        // starts.
        app.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null);
        RecyclerView list = (RecyclerView) start(MainActivity.class).findViewById(R.id.recyclerview);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /**
     * Clicks a sort item, then settles so the reload has finished, and returns the titles in their
     * new order.
     */
    private static java.util.List<String> sortBy(MainActivity activity, int item) throws Exception {
        shadowOf(activity).clickMenuItem(item);
        Device.settle();
        return titles((RecyclerView) activity.findViewById(R.id.recyclerview));
    }

    @Test
    public void sortItemsReorderTheListAndTheOrderSurvivesARestart() throws Exception {
        MainActivity activity = start(MainActivity.class);
        // Choosing the same sort item twice reverses it. The second duration click gives the
        // opposite of the first.
        assertEquals(Arrays.asList("Blue Hour", "Sunrise Drive", "Anchors"), sortBy(activity, R.id.menu_sort_by_duration));
        assertEquals(Arrays.asList("Anchors", "Sunrise Drive", "Blue Hour"), sortBy(activity, R.id.menu_sort_by_duration));
        assertEquals("Blue Hour", sortBy(activity, R.id.menu_sort_by_artist).get(0));
        assertEquals(Arrays.asList("Anchors", "Blue Hour", "Sunrise Drive"), sortBy(activity, R.id.menu_sort_by_date));
        assertEquals(Arrays.asList("Sunrise Drive", "Blue Hour", "Anchors"), sortBy(activity, R.id.menu_sort_by_date));

        // A new MainActivity shows the last sort chosen, the second date sort, so the choice
        // outlives the activity.
        RecyclerView restarted = (RecyclerView) start(MainActivity.class).findViewById(R.id.recyclerview);
        assertEquals(Arrays.asList("Sunrise Drive", "Blue Hour", "Anchors"), titles(restarted));
    }

    @Test
    public void longPressStartsMultiSelectAndTapsToggleRows() throws Exception {
        MainActivity activity = start(MainActivity.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        SongsFragment songs = SongActionsTest.songs(activity);
        // Selecting three rows puts the count in the action mode's title, hides MainFragment's
        // static toolbar and gives each selected row the colorSelectableItemWhite background.
        select(list, 0, 1, 2);
        assertEquals("3", songs.mActionMode.getTitle().toString());
        assertEquals(View.GONE, MainFragment.toolbar.getVisibility());
        int selected = ContextCompat.getColor(activity, R.color.colorSelectableItemWhite);
        assertEquals(selected, ((ColorDrawable) list.getChildAt(2).findViewById(R.id.ll_listitem).getBackground()).getColor());

        // While the action mode is open, a tap toggles row 1 off, so the count drops to 2.
        tap(list, 1);
        assertEquals("2", songs.mActionMode.getTitle().toString());

        // Finishing the action mode brings the toolbar back, and settling clears every row's
        // background to colour 0.
        songs.mActionMode.finish();
        Device.settle();
        assertEquals(View.VISIBLE, MainFragment.toolbar.getVisibility());
        for (int row = 0; row < 3; row++) {
            assertEquals(0, ((ColorDrawable) list.getChildAt(row).findViewById(R.id.ll_listitem).getBackground()).getColor());
        }
    }
}
