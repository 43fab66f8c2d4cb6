/*
 * Stand-in for the phone's media store (Android's MediaStore provider, authority "media"), which
 * Robolectric lacks. Holds a few audio tracks in an in-memory SQLite database, each a real tiny
 * WAV file in a temp directory, and answers what the app asks of MediaStore.Audio on "external":
 * media (all, or one by id, with its type and its file), albums, artists and an artist's albums,
 * with the caller's selection, sort order and row limit. A test registers it, as Android would,
 * with Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).
 */
package lan;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
	/** artist, album, track number, title, seconds */
	private static final Object[][] TRACKS = {
			{ "Anna Vale", "Harbour Lights", 1, "Low Tide", 4 },
			{ "Anna Vale", "Harbour Lights", 2, "Lamplight", 3 },
			{ "Anna Vale", "Winter Songs", 1, "First Snow", 3 },
			{ "Ben Oyelaran", "Open Road", 1, "Mile Marker", 4 },
			{ "Ben Oyelaran", "Open Road", 2, "Dust", 3 } };
	private static final int MEDIA = 1, MEDIA_ID = 2, ALBUMS = 3, ARTISTS = 4, ARTIST_ALBUMS = 5;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(MediaStore.AUTHORITY, "external/audio/media", MEDIA);
		MATCHER.addURI(MediaStore.AUTHORITY, "external/audio/media/#", MEDIA_ID);
		MATCHER.addURI(MediaStore.AUTHORITY, "external/audio/albums", ALBUMS);
		MATCHER.addURI(MediaStore.AUTHORITY, "external/audio/artists", ARTISTS);
		MATCHER.addURI(MediaStore.AUTHORITY, "external/audio/artists/#/albums", ARTIST_ALBUMS);
	}

	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, artist_id INTEGER, artist_key TEXT,"
				+ " album TEXT, album_id INTEGER, album_key TEXT, track INTEGER, duration INTEGER, mime_type TEXT, _data TEXT)");
		mDb.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, album_key, artist, artist_id, NULL AS album_art,"
				+ " count(*) AS numsongs FROM audio GROUP BY album_id");
		mDb.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, artist_key, count(DISTINCT album_id) AS number_of_albums,"
				+ " count(*) AS number_of_tracks FROM audio GROUP BY artist_id");
		try {
			File dir = Files.createTempDirectory("media-store").toFile();
			dir.deleteOnExit();
			List<Object> artists = new ArrayList<>();
			List<Object> albums = new ArrayList<>();
			for (Object[] t : TRACKS) {
				if (!artists.contains(t[0])) {
					artists.add(t[0]);
				}
				if (!albums.contains(t[1])) {
					albums.add(t[1]);
				}
				File f = new File(dir, t[3] + ".wav");
				f.deleteOnExit();
				int seconds = (Integer) t[4];
				Files.write(f.toPath(), MediaLibrary.wav(8000 * seconds, 220 * (artists.size() + albums.size())));
				ContentValues v = new ContentValues();
				v.put("title", (String) t[3]);
				v.put("artist", (String) t[0]);
				v.put("artist_id", artists.indexOf(t[0]) + 1);
				v.put("artist_key", MediaStore.Audio.keyFor((String) t[0]));
				v.put("album", (String) t[1]);
				v.put("album_id", albums.indexOf(t[1]) + 1);
				v.put("album_key", MediaStore.Audio.keyFor((String) t[1]));
				v.put("track", (Integer) t[2]);
				v.put("duration", seconds * 1000);
				v.put("mime_type", "audio/x-wav");
				v.put("_data", f.getPath());
				mDb.insert("audio", null, v);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
		Bundle a = args != null ? args : Bundle.EMPTY;
		Object limit = a.get(ContentResolver.QUERY_ARG_LIMIT);
		return select(uri, projection, a.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
				a.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), a.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER),
				limit != null ? String.valueOf(limit) : null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return select(uri, projection, selection, selectionArgs, sortOrder, null);
	}

	private Cursor select(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, String limit) {
		String table;
		String where = null;
		switch (MATCHER.match(uri)) {
		case MEDIA:
			table = "audio";
			break;
		case MEDIA_ID:
			table = "audio";
			where = "_id = " + idAt(uri, 3);
			break;
		case ALBUMS:
			table = "albums";
			break;
		case ARTISTS:
			table = "artists";
			break;
		case ARTIST_ALBUMS:
			table = "albums";
			where = "_id IN (SELECT album_id FROM audio WHERE artist_id = " + idAt(uri, 3) + ")";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (selection != null) {
			where = where == null ? selection : where + " AND (" + selection + ")";
		}
		return mDb.query(table, projection, where, selectionArgs, null, null, sortOrder, limit);
	}

	/** The numeric path segment at the index, e.g. 3 in external/audio/media/3 */
	private static long idAt(Uri uri, int index) {
		return Long.parseLong(uri.getPathSegments().get(index));
	}

	@Override
	public String getType(Uri uri) {
		switch (MATCHER.match(uri)) {
		case MEDIA_ID:
			return DatabaseUtils.stringForQuery(mDb, "SELECT mime_type FROM audio WHERE _id = ?",
					new String[] { uri.getLastPathSegment() });
		case MEDIA:
			return "vnd.android.cursor.dir/audio";
		case ALBUMS:
		case ARTIST_ALBUMS:
			return "vnd.android.cursor.dir/albums";
		case ARTISTS:
			return "vnd.android.cursor.dir/artists";
		default:
			return null;
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		if (MATCHER.match(uri) != MEDIA_ID) {
			throw new FileNotFoundException(uri.toString());
		}
		try (Cursor c = mDb.query("audio", new String[] { "_data" }, "_id = ?", new String[] { uri.getLastPathSegment() }, null,
				null, null)) {
			if (!c.moveToFirst()) {
				throw new FileNotFoundException(uri.toString());
			}
			// The mode argument is ignored: this stub always opens the file read-only, whereas
			// Android's media store also grants write modes for items the caller may change.
			return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// This stub refuses every insert; Android's media store accepts new audio entries from
		// apps on external storage.
		throw new UnsupportedOperationException("read-only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes always fail in this stub, while Android's media store removes entries, and their
		// files, that the caller may delete.
		throw new UnsupportedOperationException("read-only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Updates always fail in this stub, while Android's media store lets the caller change
		// columns of its own entries.
		throw new UnsupportedOperationException("read-only");
	}
}
