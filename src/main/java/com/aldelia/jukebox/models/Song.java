/*
 * An immutable song record holding ids, display names, duration and track number. The constructor
 * sets every field once and the getters only read them.
 */
package com.aldelia.jukebox.models;

public class Song {
    private final long id;
    private final long albumId;
    private final long artistId;
    private final String title;
    private final String artistName;
    private final String albumName;
    private final int duration;
    private final int trackNumber;

    /**
     * Arguments run id, album id, artist id, title, artist, album, duration, track. FavoriteDB's
     * getAllSongs passes its columns in this same order, so reordering these parameters would
     * silently swap values there.
     */
    public Song(long id, long albumId, long artistId, String title, String artistName, String albumName, int duration, int trackNumber) {
        this.id = id;
        this.albumId = albumId;
        this.artistId = artistId;
        this.title = title;
        this.artistName = artistName;
        this.albumName = albumName;
        this.duration = duration;
        this.trackNumber = trackNumber;
    }

    public long getId() {
        return id;
    }

    public long getAlbumId() {
        return albumId;
    }

    public long getArtistId() {
        return artistId;
    }

    public String getTitle() {
        return title;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public int getDuration() {
        return duration;
    }

    public int getTrackNumber() {
        return trackNumber;
    }
}
