package lan;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * A plain stand-in for the hi-fi unit on the stand-in LAN, not a rebuild of one. It answers the
 * app's POST control.cgi and usbcontrol.cgi requests on port 61602 the way hifidevice/HifiHttp sends
 * them and the HifiResponse* parsers read the replies (comma-separated text, and the byte layouts of
 * the F, L, N, P and T replies), from state it holds: model and functions, power and input, volume
 * (inverted on the wire), tone, a USB stick, a CD, an internet-radio tree with search and favourites,
 * the Spotify input, the setting groups, network names, clock and play timer. A set changes what the
 * next get returns, and playing time runs on. It also runs one of the stand-in LAN's UPnP renderers
 * on its own address, which is how the app finds it.
 */
public class HifiUnit {

	public static final int PORT = 61602;

	/** Input response codes (the power state while on), as the app's SelectorSendCode numbers them. */
	private static final int CD = 1, USB = 2, BLUETOOTH = 9, VTUNER = 10, SPOTIFY = 11;
	private static final int VOLUME_MAX = 100;
	private static final int MEDIA_ID_USB = 3, MEDIA_ID_CD = 7;

	private final String mIp;
	private HttpServer mServer;
	private ExecutorService mExecutor;
	private final MediaRenderer mRenderer;

	private String mModel = "C70";
	private String mFriendlyName;
	private boolean mPowerOn = true;
	private int mInput = USB;
	private int mVolume = 30;
	private int mEq = 0, mBass = 0, mTreble = 0, mMiddle = 0;
	private int mBtState = 0, mBtLinkMode = 0;
	private long mBtPairingSince;
	private int mLapcSetting = 2, mLapcCondition = 0, mDirect = 0, mReMaster = 0;
	private long mLapcSince;
	/** SYSTEM group, fields 1 to 11 of the J6 reply (field 10 is the firmware version in hundredths, kept apart). */
	private final int[] mSystem = {6, 0, 0, 1, 4, 1, 1, 1, 1, 0, 0, 4};
	private final String mFirmware = "120";
	private int mInternetRadio = 0;
	private int mAttenuatorPhono = 0;
	/** SETUP3 group: mqa, aux level, digital out, d-out fs, analog out, repeat, shuffle, space EQ result, value, clock display. */
	private final int[] mSetup3 = {12, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1};
	private int mTouchPanel = 1;
	private final String mMac = "02:00:7f:00:00:03";
	private final String mBtMac = "02:00:7f:00:01:03";
	private final String mSsid = "StandInLan";
	private String mProxy = "";
	private int mProxyPort = 0;
	private long mClockOffsetMs;
	private boolean mClockSet = false;
	private final Map<Integer, int[]> mTimers = new HashMap<>();
	private final Map<Integer, String> mTimerInfo = new HashMap<>();
	/** Timer favourites 0 to 4: selector (0 none, 1 FM, 2 AM) and its frequency. */
	private final int[] mTimerFavSelector = {1, 2, 1, 0, 0};
	private final String[] mTimerFavInfo = {"8750", "1008", "9010", "", ""};

	private final Node mUsbRoot = usbStick();
	private final List<Node> mUsbPath = new ArrayList<>();
	private final Deck mUsbDeck = new Deck();
	private final List<Track> mCdToc = cdToc();
	private final Deck mCdDeck = new Deck();
	private boolean mRemote;
	private final Node mRadioRoot = radioTree();
	private final List<Node> mRadioPath = new ArrayList<>();
	private final List<Node> mFavourites = new ArrayList<>();
	private final List<Node> mSearchResults = new ArrayList<>();
	private int mRadioMode = 3;
	private boolean mRadioRemote;
	private final Deck mRadioDeck = new Deck();
	private final Deck mSpotifyDeck = new Deck();

	public HifiUnit(String ip, String friendlyName, String uuid) {
		mIp = ip;
		mFriendlyName = friendlyName;
		mRenderer = new MediaRenderer(ip, friendlyName, uuid);
		mRenderer.setModelName(mModel);
		mRenderer.setManufacturer("Stand-in LAN");
		mFavourites.add(mRadioRoot.mChildren.get(0).mChildren.get(0));
		mSpotifyDeck.mList = Arrays.asList(
				new Track("Morning Light", "Ada Lane", "Open Windows", 214, 0, 7, 16, 320),
				new Track("Harbour Road", "Ada Lane", "Open Windows", 187, 0, 7, 16, 320),
				new Track("Paper Kites", "The Field Notes", "Small Hours", 242, 0, 7, 16, 320));
	}

	/** Reports another model, before the app finds the unit (the app gives a C70 no streaming input). */
	public void setModel(String model) {
		mModel = model;
		mRenderer.setModelName(model);
	}

	/** The UPnP renderer on the unit's address, which the stand-in LAN announces. */
	public MediaRenderer getRenderer() {
		return mRenderer;
	}

	/** The unit's text reply now to a control.cgi command, as a test reads its state. */
	public String ask(String action, String... params) {
		return (String) answer("/control.cgi", action, params);
	}

	/** Starts control.cgi / usbcontrol.cgi and the renderer. */
	public synchronized void start() {
		if (mServer != null) {
			return;
		}
		try {
			mServer = HttpServer.create(new InetSocketAddress(mIp, PORT), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		mServer.createContext("/", this::handle);
		mExecutor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "hi-fi unit");
			t.setDaemon(true);
			return t;
		});
		mServer.setExecutor(mExecutor);
		mServer.start();
		mRenderer.start();
	}

	public synchronized void stop() {
		mRenderer.stop();
		if (mServer != null) {
			mServer.stop(0);
			mExecutor.shutdownNow();
			mServer = null;
		}
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		byte[] reply;
		int code = 200;
		try (InputStream in = ex.getRequestBody()) {
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
			String cgi = ex.getRequestURI().getPath();
			int eq = body.indexOf('=');
			String action = eq < 0 ? body : body.substring(0, eq);
			String[] p = eq < 0 ? new String[0] : body.substring(eq + 1).split(",", -1);
			Object r = "POST".equals(ex.getRequestMethod()) ? answer(cgi, action, p)
					: cgi.startsWith("/art/") ? art(cgi) : null;
			if (r == null) {
				code = 404;
				reply = new byte[0];
			} else {
				reply = r instanceof byte[] ? (byte[]) r : ((String) r).getBytes(StandardCharsets.UTF_8);
			}
		} catch (RuntimeException e) {
			code = 400;
			reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply);
		}
	}

	/** The reply for one command: a String for text replies, a byte[] for binary ones, null if unknown. */
	synchronized Object answer(String cgi, String action, String[] p) {
		boolean usbCgi = cgi.endsWith("/usbcontrol.cgi");
		if (!usbCgi && !cgi.endsWith("/control.cgi")) {
			return null;
		}
		switch (action) {
			// ---- model, functions, USB playback (A, V, B, C)
			case "cCMD_GET_MODEL": return mModel;
			case "cCMD_GET_FUNCTION": return join(1, 1, 0x0B, mAttenuatorPhono, 1, 0, 0, 0, 0, 0);
			case "cCMD_RC_USB_ON": switchTo(USB); return replyB();
			case "cCMD_RC_USB_OFF": case "cCMD_RC_GET_PLAYING_INFO": case "cCMD_RC_GET_USB_INFO": return replyB();
			case "cCMD_RC_PLAY_PAUSE": if (mPowerOn) mUsbDeck.playPause(); return replyB();
			case "cCMD_RC_STOP": mUsbDeck.stop(); return replyB();
			case "cCMD_RC_SEEK_PLAY": if (mPowerOn) mUsbDeck.seek(num(p, 0)); return replyB();
			case "cCMD_RC_F_SEARCH": if (num(p, 0) == 1) mUsbDeck.skip(1); return replyB();
			case "cCMD_RC_B_SEARCH": if (num(p, 0) == 1) mUsbDeck.skip(-1); return replyB();
			case "cCMD_RC_VOLUME": mVolume = clamp(VOLUME_MAX - num(p, 0), 0, VOLUME_MAX); return replyB();
			case "cCMD_GET_ARTIST": return text(mUsbDeck, 1);
			case "cCMD_GET_ALBUM": return text(mUsbDeck, 2);
			case "cCMD_GET_TITLE": return text(mUsbDeck, 0);
			// ---- tone (D)
			case "cCMD_RC_EQ": mEq = num(p, 0); return join(mEq, mBass, mTreble, mMiddle);
			case "cCMD_RC_BASS": mBass = num(p, 0); return join(mEq, mBass, mTreble, mMiddle);
			case "cCMD_RC_TREBLE": mTreble = num(p, 0); return join(mEq, mBass, mTreble, mMiddle);
			case "cCMD_RC_MIDDLE": mMiddle = num(p, 0); return join(mEq, mBass, mTreble, mMiddle);
			case "cCMD_RC_GET_EQ": return join(mEq, mBass, mTreble, mMiddle);
			// ---- USB browsing (E, F, G)
			case "cCMD_RC_BROWSE_CMD": return usbBrowse(num(p, 0), num(p, 1));
			case "cCMD_RC_BROWSE_LIST": return usbList(num(p, 0), num(p, 1));
			case "cCMD_RC_BROWSE_CANCEL": return usbList(0, 0);
			case "cCMD_RC_DIRECT_PLAY": return usbDirectPlay(p);
			// ---- inputs (H0, H1, H2, I, T)
			case "cCMD_RC_SEL_ON": switchTo(num(p, 0) + 1); mRemote = true; if (num(p, 0) + 1 == VTUNER) mRadioRemote = true; return replyH(num(p, 0));
			case "cCMD_RC_SEL_OFF": mRemote = false; if (num(p, 0) + 1 == VTUNER) mRadioRemote = false; return replyH(num(p, 0));
			case "cCMD_RC_GET_SEL_INFO": case "cCMD_RC_GET_SEL_PLAYING_INFO": return replyH(num(p, 0));
			case "cCMD_RC_SEL_PLAY_PAUSE": if (mPowerOn) deck(num(p, 0) + 1).playPause(); return replyH(num(p, 0));
			case "cCMD_RC_SEL_STOP": deck(num(p, 0) + 1).stop(); return replyH(num(p, 0));
			case "cCMD_RC_SEL_F_SEARCH": if (num(p, 1) == 1) deck(num(p, 0) + 1).skip(1); return replyH(num(p, 0));
			case "cCMD_RC_SEL_B_SEARCH": if (num(p, 1) == 1) deck(num(p, 0) + 1).skip(-1); return replyH(num(p, 0));
			case "cCMD_RC_SEL_F_SKIP": mSpotifyDeck.skip(1); return replyH(10);
			case "cCMD_RC_SEL_B_SKIP": mSpotifyDeck.skip(-1); return replyH(10);
			case "cCMD_RC_SP_SEEK_PLAY": mSpotifyDeck.seek(num(p, 0)); return replyH(10);
			case "cCMD_GET_SEL_TITLE": return text(deck(num(p, 0) + 1), 0);
			case "cCMD_GET_SEL_ARTIST": return text(deck(num(p, 0) + 1), 1);
			case "cCMD_GET_SEL_ALBUM": return text(deck(num(p, 0) + 1), 2);
			case "cCMD_GET_SEL_URL_ALBUM_ART": return albumArt(num(p, 0) + 1, num(p, 1));
			// ---- settings (J0 to J13, I, N)
			case "cCMD_RC_GET_INFO": return info(num(p, 0));
			case "cCMD_RC_SET_INFO": return setInfo(num(p, 0), p);
			case "cCMD_RC_GET_INFO_NETWORK": return num(p, 0) == 5 ? "255.0.0.0" : mIp;
			case "cCMD_RC_GET_SSID_INFO": return lengthPrefixed(mSsid);
			case "cCMD_RC_GET_PROXY_INFO": return lengthPrefixed(mProxy);
			case "cCMD_RC_GET_FRIENDLY_INFO": return lengthPrefixed(mFriendlyName);
			// ---- CD (K, L, M)
			case "cCMD_RC_CD_BROWSE_CMD": return join(0, mCdToc.size(), power1(), 2, MEDIA_ID_CD);
			case "cCMD_RC_CD_BROWSE_LIST": return cdList(num(p, 0), num(p, 1));
			case "cCMD_RC_CD_BROWSE_CANCEL": return cdList(0, 0);
			case "cCMD_RC_CD_DIRECT_PLAY": case "cCMD_RC_CD_DIRECT_PLAY_CDDA": case "cCMD_RC_CD_DIRECT_PLAY_CDMP3":
				return cdPlay(num(p, 0));
			case "cCMD_RC_CD_SETNEXT": case "cCMD_RC_CD_SETNEXT_CDDA": return cdNext(num(p, 0));
			case "cCMD_RC_CD_SETNEXT_CDMP3": return cdNext(num(p, 3));
			case "cCMD_RC_CD_SETPLAYMODE": mCdDeck.mRepeat = num(p, 0); return "1";
			// ---- internet radio (O, P, Q, R)
			case "cCMD_RC_NET_RADIO_BROWSE_CMD": return radioBrowse(num(p, 0), num(p, 1), num(p, 2));
			case "cCMD_RC_NET_RADIO_BROWSE_LIST": return radioList(num(p, 0), num(p, 1));
			case "cCMD_RC_NET_RADIO_BROWSE_CANCEL": return radioList(0, 0);
			case "cCMD_NET_RADIO_MODE_CANCEL": mRadioMode = 3; return mRadioRemote ? "0" : "10";
			case "cCMD_RC_NET_RADIO_DIRECT_PLAY": return radioDirectPlay(p);
			case "cCMD_RC_FAVORITE_ADD": return favouriteAdd();
			case "cCMD_RC_FAVORITE_DEL": return favouriteDel(num(p, 0));
			case "cCMD_RC_FAVORITE_ALL_DEL": mFavourites.clear(); return "1";
			case "cCMD_RC_FAVORITE_PLAY": return radioPlay(mFavourites, num(p, 0));
			case "cCMD_RC_SEARCH_PLAY": return radioPlay(mSearchResults, num(p, 0));
			case "cCMD_SEARCH_KEYWORD": return search(p);
			// ---- clock and play timer (S, Y, U, W, Z)
			case "cCMD_RC_GET_CLOCK": return clock();
			case "cCMD_RC_SET_CLOCK": return setClock(num(p, 0), num(p, 1), num(p, 2));
			case "cCMD_RC_GET_TIMER": return timer(num(p, 0));
			case "cCMD_RC_GET_TIMER_FAV": return timerFav(num(p, 0));
			case "cCMD_RC_SET_PLAY_TIMER": return setTimer(p);
			default: return null;
		}
	}

	// ---------------------------------------------------------------- power, input, playback replies

	private int power1() {
		return mPowerOn ? 1 : 0;
	}

	private int powerState() {
		return mPowerOn ? mInput : 0;
	}

	private int wireVolume() {
		return VOLUME_MAX - mVolume;
	}

	/** Switches the input while on; the other inputs stop playing. */
	private void switchTo(int input) {
		if (!mPowerOn || input < 1 || input > 13 || input == mInput) {
			return;
		}
		for (Deck d : new Deck[] {mUsbDeck, mCdDeck, mRadioDeck, mSpotifyDeck}) {
			if (d != deck(input)) {
				d.stop();
			}
		}
		mInput = input;
	}

	private Deck deck(int input) {
		switch (input) {
			case CD: return mCdDeck;
			case VTUNER: return mRadioDeck;
			case SPOTIFY: mSpotifyDeck.mRepeat = mSetup3[6]; mSpotifyDeck.mShuffle = mSetup3[7] == 1; return mSpotifyDeck;
			default: return mUsbDeck;
		}
	}

	/** B: power, USB connection, playback, media id, volume, time, length, codec, frequency, bits, bit rate. */
	private String replyB() {
		int pos = mUsbDeck.position();
		Track t = mUsbDeck.current();
		return join(power1(), 1, mUsbDeck.mState, MEDIA_ID_USB, wireVolume(), pos, t == null ? 0 : t.mLength,
				t == null ? 0 : t.mCodec, t == null ? 0 : t.mFreq, t == null ? 0 : t.mBits, t == null ? 0 : t.mBitRate);
	}

	/** H0 for CD and the wired inputs, H1 for internet radio (send code 9), H2 for Spotify (10). */
	private String replyH(int sendCode) {
		if (sendCode == 9) {
			int pos = mRadioDeck.position();
			return join(powerState(), mRadioDeck.mState, wireVolume(), pos, 0, 0, 7, mRadioDeck.mState == 1 ? 100 : 0,
					mRadioRemote ? 1 : 0, mRadioDeck.mPlayId);
		}
		if (sendCode == 10) {
			Deck d = deck(SPOTIFY);
			int pos = d.position();
			Track t = d.current();
			return join(powerState(), d.mState, wireVolume(), pos, t == null ? 0 : t.mLength, mSetup3[6], mSetup3[7],
					0, d.mPlayId);
		}
		int pos = mCdDeck.position();
		Track t = mCdDeck.current();
		int track = t == null ? 0 : mCdDeck.mIndex + 1;
		int bt = (mInput == BLUETOOTH ? btState() : 0) + (mRemote ? 10 : 0);
		return join(powerState(), 2, mCdDeck.mState, MEDIA_ID_CD, wireVolume(), 1, pos, t == null ? 0 : t.mLength, 1, 7, 16,
				1411, 1, mCdToc.size(), track, track, 0, 0, 0, mCdDeck.mPlayId, bt);
	}

	/** C and I: title (0), artist (1) or album (2) of what a source is playing. */
	private static String text(Deck d, int field) {
		Track t = d.current();
		if (t == null || d.mState == 0 && d.mPlayId == 0) {
			return "";
		}
		return field == 0 ? t.mTitle : field == 1 ? t.mArtist : t.mAlbum;
	}

	/** T: flag (more to come), chunk id, length, bytes; the art URL comes in two chunks. */
	private byte[] albumArt(int input, int chunk) {
		Deck d = deck(input);
		String url = (input == VTUNER || input == SPOTIFY) && d.current() != null
				? "http://" + mIp + ":" + PORT + "/art/" + (input == VTUNER ? "station" : "cover") + d.mIndex + ".png" : "";
		byte[] all = url.getBytes(StandardCharsets.US_ASCII);
		int half = all.length / 2;
		byte[] part = chunk == 0 ? Arrays.copyOfRange(all, 0, half) : Arrays.copyOfRange(all, half, all.length);
		Bytes b = new Bytes().add((chunk == 0 && part.length > 0 ? 1 : 0) + "," + (chunk % 10) + "," + part.length);
		if (part.length > 0) {
			b.add(",").add(part);
		}
		return b.out.toByteArray();
	}

	/** The picture behind an art URL: a small PNG in a colour taken from its name. */
	private static byte[] art(String path) {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(path.hashCode() & 0xffffff));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- USB stick

	private Node usbFolder() {
		return mUsbPath.isEmpty() ? mUsbRoot : mUsbPath.get(mUsbPath.size() - 1);
	}

	/** BROWSE_CMD mode,object: 0 state only, 1 root, 2 enter the folder at that index, 3 up one. E reply. */
	private String usbBrowse(int mode, int object) {
		int state = 0;
		if (mode == 1) {
			mUsbPath.clear();
		} else if (mode == 2) {
			List<Node> items = usbFolder().mChildren;
			if (object >= 0 && object < items.size() && items.get(object).isFolder() && mUsbPath.size() < 7) {
				mUsbPath.add(items.get(object));
			} else {
				state = 1;
			}
		} else if (mode == 3 && !mUsbPath.isEmpty()) {
			mUsbPath.remove(mUsbPath.size() - 1);
		}
		return join(state, mUsbPath.size(), usbFolder().mChildren.size(), power1(), 1, MEDIA_ID_USB);
	}

	/** F: state, first index, count, {type, length, name,} per item, power, connection, media id. */
	private byte[] usbList(int offset, int count) {
		List<Node> items = usbFolder().mChildren;
		int from = clamp(offset, 0, items.size());
		int to = clamp(from + Math.min(count, 99), from, items.size());
		Bytes b = new Bytes().add("0," + from + "," + (to - from) + ",");
		for (Node n : items.subList(from, to)) {
			b.item(n.isFolder() ? 1 : 2, n.mName);
		}
		return b.add(power1() + ",1," + MEDIA_ID_USB).out.toByteArray();
	}

	/** DIRECT_PLAY count, index per folder level from the root, index to play, zeros. G reply. */
	private String usbDirectPlay(String[] p) {
		int n = num(p, 0);
		Node folder = mUsbRoot;
		for (int i = 1; i <= n; i++) {
			int idx = num(p, i);
			if (idx < 0 || idx >= folder.mChildren.size() || !folder.mChildren.get(idx).isFolder()) {
				return "0";
			}
			folder = folder.mChildren.get(idx);
		}
		int play = num(p, n + 1);
		if (!mPowerOn || play < 0 || play >= folder.mChildren.size() || folder.mChildren.get(play).isFolder()) {
			return "0";
		}
		List<Track> tracks = new ArrayList<>();
		int start = 0;
		for (int i = 0; i < folder.mChildren.size(); i++) {
			Node c = folder.mChildren.get(i);
			if (!c.isFolder()) {
				if (i == play) {
					start = tracks.size();
				}
				tracks.add(c.mTrack);
			}
		}
		switchTo(USB);
		mUsbDeck.load(tracks, start);
		return "1";
	}

	// ---------------------------------------------------------------- CD

	/** L: count, {type, length, name, track, 0, 0, 0,} per track, power, connection, media id. */
	private byte[] cdList(int offset, int count) {
		int from = clamp(offset, 0, mCdToc.size());
		int to = clamp(from + Math.min(count, 99), from, mCdToc.size());
		Bytes b = new Bytes().add((to - from) + ",");
		for (int i = from; i < to; i++) {
			b.item(2, mCdToc.get(i).mTitle).add((i + 1) + ",0,0,0,");
		}
		return b.add(power1() + ",2," + MEDIA_ID_CD).out.toByteArray();
	}

	private String cdPlay(int trackNo) {
		if (!mPowerOn || trackNo < 1 || trackNo > mCdToc.size()) {
			return "2";
		}
		switchTo(CD);
		mCdDeck.load(mCdToc, trackNo - 1);
		return "1";
	}

	/** Sets the track to follow the current one; 0 clears it. */
	private String cdNext(int trackNo) {
		if (trackNo < 0 || trackNo > mCdToc.size()) {
			return "2";
		}
		mCdDeck.mNext = trackNo - 1;
		return "1";
	}

	// ---------------------------------------------------------------- internet radio

	private List<Node> radioItems() {
		if (mRadioMode == 4) {
			return mFavourites;
		}
		if (mRadioMode == 6) {
			return mSearchResults;
		}
		return (mRadioPath.isEmpty() ? mRadioRoot : mRadioPath.get(mRadioPath.size() - 1)).mChildren;
	}

	/** NET_RADIO_BROWSE_CMD navigation (0 state, 1 root, 2 enter, 3 up), index, mode (3 tree, 4 favourites, 6 search). O reply. */
	private String radioBrowse(int nav, int index, int mode) {
		int state = 2;
		if (nav == 1) {
			mRadioMode = mode;
			mRadioPath.clear();
		} else if (nav == 2) {
			List<Node> items = radioItems();
			if (index >= 0 && index < items.size() && items.get(index).isFolder() && mRadioPath.size() < 7) {
				mRadioPath.add(items.get(index));
			} else {
				state = 0;
			}
		} else if (nav == 3 && !mRadioPath.isEmpty()) {
			mRadioPath.remove(mRadioPath.size() - 1);
		}
		int depth = mRadioMode == 3 ? mRadioPath.size() : 0;
		return join(state, depth, radioItems().size(), powerState(), mRadioRemote ? 1 : 0);
	}

	/** P: state, first index, count, {type, length, name,} per item, power, remote mode. */
	private byte[] radioList(int offset, int count) {
		List<Node> items = radioItems();
		int from = clamp(offset, 0, items.size());
		int to = clamp(from + Math.min(count, 99), from, items.size());
		Bytes b = new Bytes().add("0," + from + "," + (to - from) + ",");
		for (Node n : items.subList(from, to)) {
			b.item(n.isFolder() ? 1 : 2, n.mName);
		}
		return b.add(powerState() + "," + (mRadioRemote ? 1 : 0)).out.toByteArray();
	}

	private String radioDirectPlay(String[] p) {
		int n = num(p, 0);
		Node folder = mRadioRoot;
		for (int i = 1; i <= n; i++) {
			int idx = num(p, i);
			if (idx < 0 || idx >= folder.mChildren.size() || !folder.mChildren.get(idx).isFolder()) {
				return "4";
			}
			folder = folder.mChildren.get(idx);
		}
		return radioPlay(folder.mChildren, num(p, n + 1));
	}

	/** Plays the station at an index of a list. Q reply. */
	private String radioPlay(List<Node> list, int index) {
		if (!mRadioRemote) {
			return "10";
		}
		if (!mPowerOn || index < 0 || index >= list.size() || list.get(index).isFolder()) {
			return "4";
		}
		switchTo(VTUNER);
		mRadioDeck.load(new ArrayList<>(List.of(list.get(index).mTrack)), 0);
		return "1";
	}

	private String favouriteAdd() {
		Track t = mRadioDeck.current();
		if (!mRadioRemote) {
			return "10";
		}
		if (t == null) {
			return "4";
		}
		for (Node f : mFavourites) {
			if (f.mTrack == t) {
				return "2";
			}
		}
		if (mFavourites.size() >= 20) {
			return "3";
		}
		mFavourites.add(new Node(t.mTitle, t));
		return "1";
	}

	private String favouriteDel(int index) {
		if (index < 0 || index >= mFavourites.size()) {
			return "4";
		}
		mFavourites.remove(index);
		return "1";
	}

	/** SEARCH_KEYWORD length,word: stations whose name or genre holds the word. R: 0 found, 1 none. */
	private String search(String[] p) {
		String word = String.join(",", Arrays.copyOfRange(p, Math.min(1, p.length), p.length)).toLowerCase(Locale.ROOT);
		mSearchResults.clear();
		for (Node genre : mRadioRoot.mChildren) {
			for (Node station : genre.mChildren) {
				if (!word.isEmpty() && (station.mName + " " + genre.mName).toLowerCase(Locale.ROOT).contains(word)) {
					mSearchResults.add(station);
				}
			}
		}
		return mSearchResults.isEmpty() ? "1" : "0";
	}

	// ---------------------------------------------------------------- settings

	private int btState() {
		if (mBtState == 1 && System.currentTimeMillis() - mBtPairingSince > 1500) {
			mBtState = 3;
		}
		return mBtState;
	}

	private String sound() {
		int progress = 0;
		if (mLapcCondition == 1) {
			progress = (int) Math.min(100, (System.currentTimeMillis() - mLapcSince) / 50);
			if (progress == 100) {
				mLapcCondition = 0;
				mLapcSetting = 1;
			}
		}
		return join(3, mLapcSetting, mLapcCondition, progress, mDirect, mReMaster);
	}

	/** RC_GET_INFO code: the J reply of that setting group. */
	private String info(int code) {
		switch (code) {
			case 0: return join(0, powerState(), mSystem[8]);
			case 1: return join(1, mEq, mBass, mTreble, mMiddle);
			case 2: return join(2, btState(), mBtLinkMode);
			case 3: return sound();
			case 4: return "4," + mMac + ",1," + mIp + "," + (mProxy.isEmpty() ? 0 : 1) + "," + mProxyPort + ",3,2";
			case 5: return "5,255.0.0.0,127.0.0.1,127.0.0.1,127.0.0.1";
			case 6:
				StringBuilder sb = new StringBuilder("6");
				for (int i = 1; i < mSystem.length; i++) {
					sb.append(',').append(i == 10 ? mFirmware : String.valueOf(mSystem[i]));
				}
				return sb.toString();
			case 7: return join(7, mInternetRadio);
			case 8:
				Track t = deck(mInput).current();
				return t == null ? "8,7,7,0,0" : join(8, t.mCodec, t.mFreq, t.mBits, t.mBitRate);
			case 9: return "9," + mBtMac;
			case 10: return "10," + mFriendlyName;
			case 11: return join(11, mAttenuatorPhono);
			case 12: return join(mSetup3);
			case 13: return join(13, mTouchPanel, 0, 0, 0, 0, 0, 0, 0, 0, 0);
			default: return null;
		}
	}

	/** RC_SET_INFO code,what,value: changes one value of a group and answers as RC_GET_INFO does. */
	private String setInfo(int code, String[] p) {
		int what = num(p, 1);
		int value = num(p, 2);
		switch (code) {
			case 0:
				mPowerOn = what == 1;
				if (!mPowerOn) {
					for (Deck d : new Deck[] {mUsbDeck, mCdDeck, mRadioDeck, mSpotifyDeck}) {
						d.stop();
					}
				}
				break;
			case 1:
				if (what == 0) mEq = value; else if (what == 1) mBass = value; else if (what == 2) mTreble = value; else if (what == 3) mMiddle = value;
				break;
			case 2:
				if (what == 0) { mBtState = 1; mBtPairingSince = System.currentTimeMillis(); }
				else if (what == 1) mBtState = 0;
				else if (what == 2) mBtLinkMode = value;
				break;
			case 3:
				if (what == 0) mLapcSetting = value;
				else if (what == 1) { mLapcCondition = value == 0 ? 1 : 0; mLapcSince = System.currentTimeMillis(); }
				else if (what == 2) mDirect = value;
				else if (what == 3) mReMaster = value;
				break;
			case 6:
				if (what >= 0 && what <= 8) mSystem[what + 1] = value;
				if (what == 3) mSystem[11] = value;
				break;
			case 7: mInternetRadio = value; break;
			case 10:
				mFriendlyName = String.join(",", Arrays.copyOfRange(p, 1, p.length));
				mRenderer.setFriendlyName(mFriendlyName);
				break;
			case 11: if (what == 0) mAttenuatorPhono = value; break;
			case 12: if (what >= 0 && what <= 9) mSetup3[what + 1] = value; break;
			case 13: if (what == 0) mTouchPanel = value; break;
			default: break;
		}
		return info(code);
	}

	// ---------------------------------------------------------------- clock and play timer

	private long clockSeconds() {
		return Math.floorMod((System.currentTimeMillis() + mClockOffsetMs) / 1000, 24 * 3600L);
	}

	private String clock() {
		long s = clockSeconds();
		return join((int) (s / 3600), (int) (s / 60 % 60), (int) (s % 60));
	}

	private String setClock(int h, int m, int s) {
		if (h < 0 || h > 23 || m < 0 || m > 59 || s < 0 || s > 59) {
			return "1";
		}
		mClockOffsetMs = (h * 3600L + m * 60 + s) * 1000 - System.currentTimeMillis();
		mClockSet = true;
		return "0";
	}

	/** U: number, on/off, start h:m, end h:m, selector, volume, selector info. */
	private String timer(int no) {
		int[] t = mTimers.getOrDefault(no, new int[] {0, 7, 0, 8, 0, 4, wireVolume()});
		String info = mTimerInfo.getOrDefault(no, "65535");
		return join(no, t[0], t[1], t[2], t[3], t[4], t[5], t[6]) + "," + info;
	}

	private String timerFav(int no) {
		if (no < 0 || no >= mTimerFavSelector.length) {
			return join(no, 0);
		}
		return mTimerFavSelector[no] == 0 ? join(no, 0) : join(no, mTimerFavSelector[no]) + "," + mTimerFavInfo[no];
	}

	/** SET_PLAY_TIMER no,on,start h,m,end h,m,selector,volume,info. Z: number, result (1 clock not set, 2 empty favourite), volume. */
	private String setTimer(String[] p) {
		int no = num(p, 0);
		int selector = num(p, 6);
		int volume = num(p, 7);
		if (!mClockSet) {
			return join(no, 1, volume);
		}
		if (selector >= 6 && selector <= 10 && mTimerFavSelector[selector - 6] == 0) {
			return join(no, 2, volume);
		}
		mTimers.put(no, new int[] {num(p, 1), num(p, 2), num(p, 3), num(p, 4), num(p, 5), selector, volume});
		mTimerInfo.put(no, p.length > 8 && !p[8].isEmpty() ? p[8] : "65535");
		return join(no, 0, volume);
	}

	// ---------------------------------------------------------------- helpers

	private static int num(String[] p, int i) {
		try {
			return i < p.length ? Integer.parseInt(p[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static int clamp(int v, int lo, int hi) {
		return Math.max(lo, Math.min(hi, v));
	}

	private static String join(int... values) {
		StringBuilder sb = new StringBuilder();
		for (int v : values) {
			sb.append(sb.length() == 0 ? "" : ",").append(v);
		}
		return sb.toString();
	}

	/** N: byte length, comma, bytes. */
	private static byte[] lengthPrefixed(String s) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		b = Arrays.copyOf(b, Math.min(b.length, 99));
		return new Bytes().add(b.length + ",").add(b).out.toByteArray();
	}

	/** Builds a binary reply. */
	private static class Bytes {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();

		Bytes add(String s) {
			return add(s.getBytes(StandardCharsets.US_ASCII));
		}

		Bytes add(byte[] b) {
			out.write(b, 0, b.length);
			return this;
		}

		/** One list item: type, byte length (up to 99), name, each followed by a comma. */
		Bytes item(int type, String name) {
			byte[] b = name.getBytes(StandardCharsets.UTF_8);
			b = Arrays.copyOf(b, Math.min(b.length, 99));
			return add(type + "," + b.length + ",").add(b).add(",");
		}
	}

	/** A track or station: tags, length in seconds (0 for a stream) and the codec codes the app knows. */
	private static class Track {
		final String mTitle, mArtist, mAlbum;
		final int mLength, mCodec, mFreq, mBits, mBitRate;

		Track(String title, String artist, String album, int length, int codec, int freq, int bits, int bitRate) {
			mTitle = title;
			mArtist = artist;
			mAlbum = album;
			mLength = length;
			mCodec = codec;
			mFreq = freq;
			mBits = bits;
			mBitRate = bitRate;
		}
	}

	/** A folder (no track) or an item of the USB stick or the internet-radio tree. */
	private static class Node {
		final String mName;
		final Track mTrack;
		final List<Node> mChildren = new ArrayList<>();

		Node(String name, Track track) {
			mName = name;
			mTrack = track;
		}

		boolean isFolder() {
			return mTrack == null;
		}

		Node add(Node... nodes) {
			mChildren.addAll(Arrays.asList(nodes));
			return this;
		}
	}

	/** One source's playback: its list, the track playing, the state (0 stop, 1 play, 2 pause) and the time, which runs on. */
	private static class Deck {
		List<Track> mList = new ArrayList<>();
		int mIndex, mState, mPlayId, mNext = -1;
		/** 0 off, 1 one track, 2 all. */
		int mRepeat;
		boolean mShuffle;
		long mPosMs, mSince;

		Track current() {
			return mIndex < mList.size() ? mList.get(mIndex) : null;
		}

		void update() {
			long now = System.currentTimeMillis();
			if (mState == 1) {
				mPosMs += now - mSince;
			}
			mSince = now;
			Track t;
			while (mState == 1 && (t = current()) != null && t.mLength > 0 && mPosMs >= t.mLength * 1000L) {
				mPosMs -= t.mLength * 1000L;
				int next = nextIndex();
				if (next < 0) {
					mState = 0;
					mPosMs = 0;
				} else {
					mIndex = next;
					mPlayId++;
				}
			}
		}

		int nextIndex() {
			if (mNext >= 0) {
				int n = mNext;
				mNext = -1;
				return n;
			}
			if (mRepeat == 1) {
				return mIndex;
			}
			if (mShuffle && mList.size() > 1) {
				return (mIndex + 1 + (int) (Math.random() * (mList.size() - 1))) % mList.size();
			}
			return mIndex + 1 < mList.size() ? mIndex + 1 : mRepeat == 2 ? 0 : -1;
		}

		int position() {
			update();
			return (int) (mPosMs / 1000);
		}

		void load(List<Track> list, int index) {
			mList = list;
			mIndex = index;
			mNext = -1;
			mPosMs = 0;
			mSince = System.currentTimeMillis();
			mState = 1;
			mPlayId++;
		}

		void playPause() {
			update();
			if (current() != null) {
				mState = mState == 1 ? 2 : 1;
			}
		}

		void stop() {
			update();
			mState = 0;
			mPosMs = 0;
		}

		void seek(int sec) {
			update();
			if (current() != null) {
				mPosMs = Math.max(0, sec) * 1000L;
				mState = 1;
				update();
			}
		}

		void skip(int step) {
			update();
			if (mList.isEmpty()) {
				return;
			}
			if (step < 0 && mPosMs >= 3000) {
				mPosMs = 0;
				return;
			}
			mIndex = Math.floorMod(mIndex + step, mList.size());
			mPosMs = 0;
			mPlayId++;
		}
	}

	// ---------------------------------------------------------------- media the unit holds

	private static Node usbStick() {
		Node rock = new Node("Rock", null);
		for (int i = 1; i <= 24; i++) {
			String title = String.format(Locale.ROOT, "Song %02d", i);
			rock.add(new Node(String.format(Locale.ROOT, "%02d %s.mp3", i, title),
					new Track(title, "Loud Street", "Volume Up", 150 + i * 7, 0, 7, 16, 320)));
		}
		return new Node("", null).add(
				new Node("Jazz", null).add(
						new Node("01 Night Walk.flac", new Track("Night Walk", "The Night Trio", "Blue Hour", 245, 8, 10, 24, 0)),
						new Node("02 Slow Rain.flac", new Track("Slow Rain", "The Night Trio", "Blue Hour", 312, 8, 10, 24, 0)),
						new Node("03 Last Tram.flac", new Track("Last Tram", "The Night Trio", "Blue Hour", 198, 8, 10, 24, 0))),
				new Node("Classical", null).add(
						new Node("Piano", null).add(
								new Node("01 Prelude.flac", new Track("Prelude", "Mira Olsen", "Piano Works", 176, 8, 7, 16, 0)),
								new Node("02 Nocturne.flac", new Track("Nocturne", "Mira Olsen", "Piano Works", 284, 8, 7, 16, 0))),
						new Node("Strings", null).add(
								new Node("01 Allegro.wav", new Track("Allegro", "North Quartet", "Four Seasons Live", 221, 1, 8, 24, 0)),
								new Node("02 Adagio.wav", new Track("Adagio", "North Quartet", "Four Seasons Live", 402, 1, 8, 24, 0)))),
				rock,
				new Node("Welcome.mp3", new Track("Welcome", "Hi-Fi Unit", "Demo", 30, 0, 7, 16, 192)));
	}

	private static List<Track> cdToc() {
		List<Track> toc = new ArrayList<>();
		String[] titles = {"Opening", "Blue Coast", "Lanterns", "Paper Moon", "Tidal", "Closing"};
		for (int i = 0; i < titles.length; i++) {
			toc.add(new Track(titles[i], "Harbour Lights", "Coastline", 180 + i * 23, 1, 7, 16, 1411));
		}
		return toc;
	}

	private static Node station(String name, String genre) {
		return new Node(name, new Track(name, "Live stream", genre, 0, 0, 7, 16, 128));
	}

	private static Node radioTree() {
		return new Node("", null).add(
				new Node("Jazz", null).add(station("Smooth Jazz 24", "Jazz"), station("Late Night Jazz", "Jazz"),
						station("Bebop Radio", "Jazz")),
				new Node("Classical", null).add(station("Classic Hall FM", "Classical"), station("Baroque Radio", "Classical")),
				new Node("News", null).add(station("World News Now", "News"), station("City Talk", "News")),
				new Node("Pop", null).add(station("Top 40 Live", "Pop"), station("Eighties Hits", "Pop"),
						station("Indie Pop Radio", "Pop"), station("Dance Floor", "Pop")));
	}
}
