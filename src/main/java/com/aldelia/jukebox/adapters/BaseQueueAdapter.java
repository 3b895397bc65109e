/*
 * Binds Song items to rows showing title, artist, duration and album art from the shared image
 * loader. The list is a public field that owners may replace and then notify. A tap collects the
 * ids of the whole list and hands them to MusicPlayer.playAll with the tapped index, so the shown
 * list becomes the new queue.
 */
package com.aldelia.jukebox.adapters;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelia.jukebox.MusicPlayer;
import com.aldelia.jukebox.R;
import com.aldelia.jukebox.models.Song;
import com.aldelia.jukebox.utils.MusicUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Rows of songs; a tap plays the list from that row. Shown on the queue, whose list is the play
 * queue itself, so a tap there jumps to that song.
 */
public class BaseQueueAdapter extends RecyclerView.Adapter<BaseQueueAdapter.ItemHolder> {
    /**
     * Public so owners such as SearchActivity can replace it; they must call notifyDataSetChanged
     * after.
     */
    public List<Song> arraylist;
    /**
     * The player's queue position read once at construction; it does not follow later changes.
     */
    public int currentlyPlayingPosition;
    private final AppCompatActivity mContext;

    public BaseQueueAdapter(AppCompatActivity context, List<Song> arraylist) {
        this.arraylist = arraylist;
        this.mContext = context;
        currentlyPlayingPosition = MusicPlayer.getQueuePosition();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ItemHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_song, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder itemHolder, int i) {
        Song song = arraylist.get(i);
        itemHolder.title.setText(song.getTitle());
        itemHolder.artist.setText(song.getArtistName());
        // Durations are in milliseconds and are shown in seconds: 215000 becomes 215.
        itemHolder.duration.setText(MusicUtils.makeShortTimeString(mContext, song.getDuration() / 1000));
        // Art is cached in memory, falls back to emptybg on failure, and is cleared first so a
        // recycled row does not show the previous song's cover.
        ImageLoader.getInstance().displayImage(MusicUtils.getAlbumArtUri(song.getAlbumId()).toString(), itemHolder.albumArt,
                new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnFail(R.drawable.emptybg).resetViewBeforeLoading(true).build());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return arraylist == null ? 0 : arraylist.size();
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title, artist, duration;
        ImageView albumArt;

        public ItemHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.song_title);
            artist = (TextView) view.findViewById(R.id.song_artist);
            duration = (TextView) view.findViewById(R.id.song_duration);
            albumArt = (ImageView) view.findViewById(R.id.albumArt);
            // The dummy view is hidden in every row.
            view.findViewById(R.id.dummy).setVisibility(View.GONE);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // On the queue screen this rebuilds the same queue, and with shuffle on playAll
            // reshuffles the songs after the tapped one.
            long[] ids = new long[arraylist.size()];
            for (int i = 0; i < ids.length; i++) ids[i] = arraylist.get(i).getId();
            // getAdapterPosition can be -1 while the layout changes; playAll then returns without
            // changing anything.
            MusicPlayer.playAll(mContext, ids, getAdapterPosition(), -1, MusicUtils.IdType.NA, false);
        }
    }
}
