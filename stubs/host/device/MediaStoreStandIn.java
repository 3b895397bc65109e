// Stand-in for the device's MediaStore provider (authority "media"), which Robolectric does not
// have: audio rows with the columns the app reads and sorts by, playlists and their members with
// play_order (and the "move" update that Playlists.Members.moveItem sends), and album-art files.
// It lives in SQLite; Device installs it.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreStandIn extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The database lives only in memory, so its rows last no longer than this provider
        // instance, unlike the device's MediaStore, which keeps its rows across runs.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, title_key TEXT, "
                + "artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, duration INTEGER, track INTEGER, "
                + "date_added INTEGER, is_music INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
        db.execSQL("CREATE TRIGGER audio_gone DELETE ON audio BEGIN DELETE FROM members WHERE audio_id=old._id; END");
        db.execSQL("CREATE TRIGGER playlist_gone DELETE ON playlists BEGIN DELETE FROM members WHERE playlist_id=old._id; END");
        return true;
    }

    /** external/audio/media[/id], external/audio/playlists[/id], external/audio/playlists/id/members[/position]. */
    private String table(Uri uri) {
        List<String> s = uri.getPathSegments();
        return s.get(2).equals("media") ? "audio" : s.size() > 4 ? "members" : "playlists";
    }

    /** The selection, narrowed to the row or the playlist that the uri names; its args come first. */
    private String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        List<String> s = uri.getPathSegments();
        String own = s.size() > 4 ? "playlist_id=?" : s.size() == 4 ? "_id=?" : null;
        if (own != null) args.add(s.get(3));
        if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        return own == null ? selection : selection == null ? own : own + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        return db.query(table(uri), projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (table(uri).equals("members")) values.put("playlist_id", uri.getPathSegments().get(3));
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if ("true".equals(uri.getQueryParameter("move"))) {
            return move(uri.getPathSegments().get(3), Integer.parseInt(uri.getLastPathSegment()), values.getAsInteger("play_order"));
        }
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        return db.update(table(uri), values, where, args.toArray(new String[0]));
    }

    /** Moves the member at one place of the play order to another; the others close up. */
    private int move(String playlistId, int from, int to) {
        Cursor c = db.query("members", new String[]{"_id"}, "playlist_id=?", new String[]{playlistId}, null, null, "play_order");
        List<Long> ids = new ArrayList<>();
        while (c.moveToNext()) ids.add(c.getLong(0));
        c.close();
        ids.add(to, ids.remove(from));
        for (int i = 0; i < ids.size(); i++) {
            ContentValues order = new ContentValues();
            order.put("play_order", i);
            db.update("members", order, "_id=?", new String[]{String.valueOf(ids.get(i))});
        }
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        return db.delete(table(uri), where, args.toArray(new String[0]));
    }

    /** external/audio/albumart/albumId: the file Device wrote for that album. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(Device.albumArtFile(getContext(), ContentUris.parseId(uri)), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Always null in this stub, unlike the platform's MediaStore provider, which reports a
        // MIME type for its audio and playlist uris.
        return null;
    }
}
