/*
 * Stand-in LAN: the music a stand-in media server holds, kept in memory: tracks with their tags, a
 * tiny audio payload and album art, in folders. Mutable: edit a track's fields, then call changed();
 * add and remove tracks.
 */
package lan;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class MediaLibrary {
	public static class Track {
		public final String id;
		/** folder path, parts separated by "/" */
		public String folder;
		public String title;
		public String artist;
		public String album;
		public String genre;
		public int trackNo;
		/** seconds */
		public int duration;
		public String mime = "audio/wav";
		public byte[] audio;
		public byte[] art;

		Track(String id) {
			this.id = id;
		}
	}

	private final List<Track> mTracks = new ArrayList<>();
	private final List<Runnable> mListeners = new CopyOnWriteArrayList<>();
	private int mNextId;
	private volatile long mUpdateId = 1;

	/** Adds a track with a short tone as its audio and a one-colour picture per album as its art */
	public synchronized Track add(String folder, String title, String artist, String album, String genre, int trackNo, int duration) {
		Track t = new Track("t" + (++mNextId));
		t.folder = folder;
		t.title = title;
		t.artist = artist;
		t.album = album;
		t.genre = genre;
		t.trackNo = trackNo;
		t.duration = duration;
		t.audio = wav(2000, 220 + 20 * mNextId);
		t.art = png(0x808080 ^ (album.hashCode() & 0xffffff));
		mTracks.add(t);
		changed();
		return t;
	}

	public synchronized boolean remove(String id) {
		boolean r = mTracks.remove(get(id));
		changed();
		return r;
	}

	public synchronized Track get(String id) {
		for (Track t : mTracks) {
			if (t.id.equals(id)) {
				return t;
			}
		}
		return null;
	}

	/** A copy of the tracks in the order they were added */
	public synchronized List<Track> tracks() {
		return new ArrayList<>(mTracks);
	}

	/** To be called after editing a track: a new update id, listeners told */
	public void changed() {
		mUpdateId++;
		for (Runnable r : mListeners) {
			r.run();
		}
	}

	public long getUpdateId() {
		return mUpdateId;
	}

	public void addListener(Runnable r) {
		mListeners.add(r);
	}

	/** Two albums in two folders and a single at the top */
	public static MediaLibrary sample() {
		MediaLibrary l = new MediaLibrary();
		l.add("Jazz/Night Trio", "Blue Hour", "Night Trio", "Night Trio Live", "Jazz", 1, 245);
		l.add("Jazz/Night Trio", "Slow Train", "Night Trio", "Night Trio Live", "Jazz", 2, 312);
		l.add("Jazz/Night Trio", "Last Call", "Night Trio", "Night Trio Live", "Jazz", 3, 198);
		l.add("Classical/Strings", "Morning Air", "City Strings", "Four Pieces", "Classical", 1, 421);
		l.add("Classical/Strings", "Evening Song", "City Strings", "Four Pieces", "Classical", 2, 388);
		l.add("Singles", "Paper Kite", "Ana Loop", "Paper Kite", "Pop", 1, 201);
		return l;
	}

	/** 8 kHz 8-bit mono WAV holding a tone */
	public static byte[] wav(int samples, int hz) {
		ByteBuffer b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
				.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
				.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
		for (int i = 0; i < samples; i++) {
			b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * i * hz / 8000)));
		}
		return b.array();
	}

	/** A small one-colour PNG */
	public static byte[] png(int rgb) {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 256; i++) {
			img.setRGB(i % 16, i / 16, rgb);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
