/*
 * Stand-in LAN: the stand-in music server's view of the MediaLibrary it edits and serves over UPnP
 * (not a rebuild of any device). Adds what the music server's replies need and MediaLibrary does
 * not keep: album artist and year per track, albums, lookups by the content URL the app sends, and
 * copies of tracks for backup and restore.
 */
package lan;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicLibrary {

	/** An album: its title and album artist. */
	public static class Album {
		public final String title, artist;

		Album(String title, String artist) {
			this.title = title;
			this.artist = artist;
		}
	}

	/** A track as a backup holds it. */
	static class Saved {
		String folder, title, artist, album, genre, albumArtist, year, mime;
		int trackNo, seconds;
		byte[] audio, art;
	}

	public final MediaLibrary media;
	/** track id -> {album artist, year} */
	private final Map<String, String[]> mExtra = new HashMap<>();
	/** http://ip:port of the media server that serves the tracks, once it runs */
	private String mBase;

	public MusicLibrary(MediaLibrary media) {
		this.media = media;
	}

	void setBase(String base) {
		mBase = base;
	}

	/** The URL the media server gives for the track's audio: what the app sends as content.path. */
	public String url(MediaLibrary.Track t) {
		return mBase + "/media/" + t.id + ".wav";
	}

	public synchronized MediaLibrary.Track add(String folder, String album, String albumArtist, String title,
			String artist, String genre, String year, int trackNo, int seconds) {
		MediaLibrary.Track t = media.add(folder, title, artist, album, genre, trackNo, seconds);
		mExtra.put(t.id, new String[]{albumArtist, year});
		return t;
	}

	public synchronized String albumArtist(MediaLibrary.Track t) {
		String[] e = mExtra.get(t.id);
		return e == null || e[0] == null ? t.artist : e[0];
	}

	public synchronized String year(MediaLibrary.Track t) {
		String[] e = mExtra.get(t.id);
		return e == null || e[1] == null ? "" : e[1];
	}

	/** File format, sample rate and depth of the audio the media server holds. */
	public static String format(MediaLibrary.Track t) {
		return t.mime.substring(t.mime.indexOf('/') + 1);
	}

	public static final int SAMPLE_RATE = 8000, BITS = 8, KBPS = SAMPLE_RATE * BITS / 1000;

	public List<MediaLibrary.Track> tracks() {
		return media.tracks();
	}

	public int size() {
		return media.tracks().size();
	}

	public synchronized List<Album> albums() {
		List<Album> out = new ArrayList<>();
		for (MediaLibrary.Track t : media.tracks()) {
			if (find(out, t.album, albumArtist(t)) == null) {
				out.add(new Album(t.album, albumArtist(t)));
			}
		}
		return out;
	}

	private static Album find(List<Album> list, String title, String artist) {
		for (Album a : list) {
			if (a.title.equals(title) && a.artist.equals(artist)) {
				return a;
			}
		}
		return null;
	}

	public Album findAlbum(String title, String artist) {
		return find(albums(), title, artist);
	}

	public Album albumOf(MediaLibrary.Track t) {
		return new Album(t.album, albumArtist(t));
	}

	public synchronized List<MediaLibrary.Track> tracksOf(Album a) {
		List<MediaLibrary.Track> out = new ArrayList<>();
		for (MediaLibrary.Track t : media.tracks()) {
			if (t.album.equals(a.title) && albumArtist(t).equals(a.artist)) {
				out.add(t);
			}
		}
		out.sort((x, y) -> x.trackNo - y.trackNo);
		return out;
	}

	public MediaLibrary.Track findTrack(String album, String title) {
		for (MediaLibrary.Track t : media.tracks()) {
			if (t.album.equals(album) && t.title.equals(title)) {
				return t;
			}
		}
		return null;
	}

	/** The track a content URL of this server names, or null. */
	public MediaLibrary.Track byPath(String url) {
		try {
			URI u = new URI(url);
			String p = u.getPath();
			if (!MusicServer.IP.equals(u.getHost()) || p == null || !p.startsWith("/media/")) {
				return null;
			}
			return media.get(p.substring(7).split("\\.")[0]);
		} catch (Exception e) {
			return null;
		}
	}

	public boolean contains(MediaLibrary.Track t) {
		return media.get(t.id) == t;
	}

	public synchronized void remove(MediaLibrary.Track t) {
		media.remove(t.id);
		mExtra.remove(t.id);
	}

	public synchronized void clear() {
		for (MediaLibrary.Track t : media.tracks()) {
			remove(t);
		}
	}

	/** Changes the tags given (null leaves one as it is). */
	public synchronized void editTags(MediaLibrary.Track t, String title, String artist, String album,
			String albumArtist, Integer trackNo, String genre, String year) {
		String[] e = {albumArtist(t), year(t)};
		if (title != null) t.title = title;
		if (artist != null) t.artist = artist;
		if (album != null) t.album = album;
		if (albumArtist != null) e[0] = albumArtist;
		if (trackNo != null) t.trackNo = trackNo;
		if (genre != null) t.genre = genre;
		if (year != null) e[1] = year;
		mExtra.put(t.id, e);
		media.changed();
	}

	public void setJacket(MediaLibrary.Track t, byte[] image) {
		t.art = image;
		media.changed();
	}

	/** Bytes the tracks' audio and art take. */
	public long usedSpace() {
		long sum = 0;
		for (MediaLibrary.Track t : media.tracks()) {
			sum += t.audio.length + (t.art == null ? 0 : t.art.length);
		}
		return sum;
	}

	public synchronized List<Saved> save() {
		List<Saved> out = new ArrayList<>();
		for (MediaLibrary.Track t : media.tracks()) {
			Saved s = new Saved();
			s.folder = t.folder;
			s.title = t.title;
			s.artist = t.artist;
			s.album = t.album;
			s.genre = t.genre;
			s.albumArtist = albumArtist(t);
			s.year = year(t);
			s.mime = t.mime;
			s.trackNo = t.trackNo;
			s.seconds = t.duration;
			s.audio = t.audio;
			s.art = t.art;
			out.add(s);
		}
		return out;
	}

	public synchronized void restore(Saved s) {
		MediaLibrary.Track t = add(s.folder, s.album, s.albumArtist, s.title, s.artist, s.genre, s.year, s.trackNo,
				s.seconds);
		t.mime = s.mime;
		t.audio = s.audio;
		t.art = s.art;
		media.changed();
	}
}
