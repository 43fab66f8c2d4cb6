/*
 * Stand-in LAN: a UPnP media renderer on its own loopback address. AVTransport (URI, next URI,
 * play/pause/stop/seek/next/previous, play mode, position advancing with time), RenderingControl
 * (volume, mute), ConnectionManager (the formats it takes), the renderer's streaming-queue vendor
 * service (ControlPoint.RENDERER_SERVICE_TD1: a queue of the streaming service's track ids), and
 * LastChange events to subscribers. It plays nothing: it keeps the state a real one would show.
 */
package lan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaRenderer extends UpnpBase {
	private static final String AVT = "urn:schemas-upnp-org:service:AVTransport:1";
	private static final String RCS = "urn:schemas-upnp-org:service:RenderingControl:1";
	private static final String CMS = "urn:schemas-upnp-org:service:ConnectionManager:1";
	private static final List<String> MODES = Arrays.asList("NORMAL", "SHUFFLE", "REPEAT_ONE", "REPEAT_ALL");
	private static final List<String> QUALITIES = Arrays.asList("NORMAL", "HIGH", "LOSSLESS");

	/** The formats it takes, as ConnectionManager's Sink */
	protected String mSink = "http-get:*:audio/mpeg:*,http-get:*:audio/mp4:*,http-get:*:audio/x-wav:*,http-get:*:audio/wav:*,"
			+ "http-get:*:audio/flac:*,http-get:*:audio/L16:*";
	/** Length of a streaming-queue track, which comes without metadata */
	protected int mStreamTrackSeconds = 240;

	private String mState = "NO_MEDIA_PRESENT";
	private String mUri = "";
	private String mMeta = "";
	private String mNextUri = "";
	private String mNextMeta = "";
	private String mPlayMode = "NORMAL";
	private int mDuration;
	private long mPosMs;
	private long mSince;
	private int mVolume = 30;
	private boolean mMute;
	private final List<String> mQueue = new ArrayList<>();
	private int mQueueIndex;
	private boolean mQueueMode;
	private String mController = "";
	private String mQuality = "NORMAL";
	private final Random mRandom = new Random();
	private Timer mTicker;

	public MediaRenderer(String ip, String friendlyName, String uuid) {
		super(ip, friendlyName, uuid, "Media Renderer");
	}

	/** The vendor service's type, as the app's ControlPoint names it */
	private static String queueServiceType() {
		try {
			java.lang.reflect.Field f = Class.forName("com.zennolor.avc.diga.techapp.controlpoint.ControlPoint")
					.getDeclaredField("RENDERER_SERVICE_TD1");
			f.setAccessible(true);
			return (String) f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String getDeviceType() {
		return "urn:schemas-upnp-org:device:MediaRenderer:1";
	}

	@Override
	protected String[][] services() {
		return new String[][] { { "AVTransport", AVT }, { "RenderingControl", RCS }, { "ConnectionManager", CMS },
				{ "StreamingQueue", queueServiceType() } };
	}

	@Override
	public synchronized void start() {
		super.start();
		mTicker = new Timer(mFriendlyName + " clock", true);
		mTicker.schedule(new TimerTask() {
			public void run() {
				tick();
			}
		}, 250, 250);
	}

	@Override
	public synchronized void stop() {
		if (mTicker != null) {
			mTicker.cancel();
			mTicker = null;
		}
		super.stop();
	}

	public synchronized String getTransportState() {
		return mState;
	}

	public synchronized String getCurrentUri() {
		return mUri;
	}

	public synchronized int getVolume() {
		return mVolume;
	}

	/** The streaming-queue's track ids */
	public synchronized List<String> getQueue() {
		return new ArrayList<>(mQueue);
	}

	private long position() {
		return mState.equals("PLAYING") ? mPosMs + System.currentTimeMillis() - mSince : mPosMs;
	}

	private void setPosition(long ms) {
		mPosMs = ms;
		mSince = System.currentTimeMillis();
	}

	private synchronized void tick() {
		if (mState.equals("PLAYING") && mDuration > 0 && position() >= mDuration * 1000L) {
			int next = mQueueMode ? nextIndex(1) : -1;
			if (mPlayMode.equals("REPEAT_ONE")) {
				setPosition(0);
			} else if (next >= 0) {
				load(next);
			} else if (!mQueueMode && !mNextUri.isEmpty()) {
				uri(mNextUri, mNextMeta);
			} else {
				mState = "STOPPED";
				setPosition(0);
			}
			event("AVTransport");
		}
	}

	/** The queue index `step` away in the play mode, -1 past the end */
	private int nextIndex(int step) {
		int n = mQueue.size();
		if (n == 0) {
			return -1;
		}
		if (mPlayMode.equals("SHUFFLE")) {
			return mRandom.nextInt(n);
		}
		int i = mQueueIndex + step;
		return mPlayMode.equals("REPEAT_ALL") ? (i + n) % n : i >= 0 && i < n ? i : -1;
	}

	private void load(int index) {
		mQueueIndex = index;
		mUri = "tidal://track/" + mQueue.get(index);
		mMeta = "";
		mDuration = mStreamTrackSeconds;
		setPosition(0);
	}

	private void uri(String uri, String meta) {
		mUri = uri;
		mMeta = meta == null ? "" : meta;
		mNextUri = "";
		mNextMeta = "";
		Matcher m = Pattern.compile("duration=\"(\\d+):(\\d+):(\\d+)").matcher(mMeta);
		mDuration = m.find() ? Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Integer.parseInt(m.group(3)) : 0;
		setPosition(0);
	}

	private static String hms(long secs) {
		return String.format("%d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60);
	}

	private static long seconds(String hms) throws Fault {
		String[] p = hms.trim().split("\\.")[0].split(":");
		try {
			long s = 0;
			for (String x : p) {
				s = s * 60 + Long.parseLong(x);
			}
			return s;
		} catch (NumberFormatException e) {
			throw new Fault(711, "Illegal seek target");
		}
	}

	@Override
	protected synchronized Map<String, String> evented(String service) {
		Map<String, String> m = new LinkedHashMap<>();
		String ev = "<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/" + (service.equals("RenderingControl") ? "RCS" : "AVT")
				+ "/\"><InstanceID val=\"0\">";
		switch (service) {
		case "AVTransport":
			m.put("LastChange", ev + "<TransportState val=\"" + mState + "\"/><TransportStatus val=\"OK\"/><CurrentPlayMode val=\""
					+ mPlayMode + "\"/><NumberOfTracks val=\"" + tracks() + "\"/><CurrentTrack val=\"" + track()
					+ "\"/><CurrentTrackDuration val=\"" + hms(mDuration) + "\"/><CurrentTrackURI val=\"" + esc(mUri)
					+ "\"/><AVTransportURI val=\"" + esc(mUri) + "\"/><AVTransportURIMetaData val=\"" + esc(mMeta)
					+ "\"/><CurrentTrackMetaData val=\"" + esc(mMeta) + "\"/><NextAVTransportURI val=\"" + esc(mNextUri)
					+ "\"/><CurrentTransportActions val=\"" + actions() + "\"/></InstanceID></Event>");
			break;
		case "RenderingControl":
			m.put("LastChange", ev + "<Volume channel=\"Master\" val=\"" + mVolume + "\"/><Mute channel=\"Master\" val=\"" + (mMute ? 1 : 0)
					+ "\"/></InstanceID></Event>");
			break;
		case "ConnectionManager":
			m.put("SourceProtocolInfo", "");
			m.put("SinkProtocolInfo", mSink);
			m.put("CurrentConnectionIDs", "0");
			break;
		default:
			m.put("LastChange", ev + "<X_TIDAL_ControllerID val=\"" + esc(mController) + "\"/><X_TIDAL_SoundQuality val=\"" + mQuality
					+ "\"/><NumberOfTracks val=\"" + mQueue.size() + "\"/></InstanceID></Event>");
		}
		return m;
	}

	private int tracks() {
		return mQueueMode ? mQueue.size() : mUri.isEmpty() ? 0 : 1;
	}

	private int track() {
		return mQueueMode ? mQueueIndex + 1 : mUri.isEmpty() ? 0 : 1;
	}

	private String actions() {
		return mUri.isEmpty() ? "" : mState.equals("PLAYING") ? "Pause,Stop,Seek,Next,Previous" : "Play,Stop,Seek,Next,Previous";
	}

	/**
	 * No action reads the InstanceID argument, so every instance id acts on this one renderer's
	 * state; a UPnP renderer answers an unknown InstanceID with a fault instead.
	 */
	@Override
	protected synchronized Map<String, String> action(String service, String action, Map<String, String> in) throws Fault {
		Map<String, String> out = new LinkedHashMap<>();
		String changed = service;
		switch (service + "#" + action) {
		case "AVTransport#SetAVTransportURI": {
			String uri = in.getOrDefault("CurrentURI", "");
			boolean playing = mState.equals("PLAYING");
			if (mQueueMode) {
				mQueueMode = false;
				mController = "";
				event("StreamingQueue");
			}
			uri(uri, in.get("CurrentURIMetaData"));
			mState = uri.isEmpty() ? "NO_MEDIA_PRESENT" : playing ? "PLAYING" : "STOPPED";
			break;
		}
		case "AVTransport#SetNextAVTransportURI":
			mNextUri = in.getOrDefault("NextURI", "");
			mNextMeta = in.getOrDefault("NextURIMetaData", "");
			break;
		// Play ignores its Speed argument and always runs the clock at normal speed, and
		// GetTransportInfo always reports CurrentSpeed 1; AVTransport's Play takes a Speed and may
		// refuse one it cannot play.
		case "AVTransport#Play":
			if (mUri.isEmpty()) {
				throw new Fault(701, "Transition not available");
			}
			if (!mState.equals("PLAYING")) {
				mState = "PLAYING";
				mSince = System.currentTimeMillis();
			}
			break;
		case "AVTransport#Pause":
			if (!mState.equals("PLAYING")) {
				throw new Fault(701, "Transition not available");
			}
			mPosMs = position();
			mState = "PAUSED_PLAYBACK";
			break;
		case "AVTransport#Stop":
			if (!mUri.isEmpty()) {
				mState = "STOPPED";
				setPosition(0);
			}
			break;
		case "AVTransport#Seek": {
			String unit = in.getOrDefault("Unit", "");
			String target = in.getOrDefault("Target", "");
			if (unit.equals("REL_TIME") || unit.equals("ABS_TIME")) {
				long s = seconds(target);
				if (mUri.isEmpty() || (mDuration > 0 && s > mDuration)) {
					throw new Fault(711, "Illegal seek target");
				}
				setPosition(s * 1000);
			} else if (unit.equals("TRACK_NR") && mQueueMode && seconds(target) >= 1 && seconds(target) <= mQueue.size()) {
				load((int) seconds(target) - 1);
			} else {
				throw new Fault(710, "Seek mode not supported");
			}
			break;
		}
		case "AVTransport#Next":
		case "AVTransport#Previous": {
			int step = action.equals("Next") ? 1 : -1;
			if (mQueueMode && nextIndex(step) >= 0) {
				load(nextIndex(step));
			} else if (step > 0 && !mNextUri.isEmpty()) {
				uri(mNextUri, mNextMeta);
			} else if (step < 0 && !mUri.isEmpty()) {
				setPosition(0);
			} else {
				throw new Fault(711, "Illegal seek target");
			}
			break;
		}
		case "AVTransport#SetPlayMode":
			if (!MODES.contains(in.get("NewPlayMode"))) {
				throw new Fault(712, "Play mode not supported");
			}
			mPlayMode = in.get("NewPlayMode");
			break;
		case "AVTransport#GetTransportInfo":
			out.put("CurrentTransportState", mState);
			out.put("CurrentTransportStatus", "OK");
			out.put("CurrentSpeed", "1");
			changed = null;
			break;
		case "AVTransport#GetPositionInfo":
			out.put("Track", "" + track());
			out.put("TrackDuration", hms(mDuration));
			out.put("TrackMetaData", mMeta);
			out.put("TrackURI", mUri);
			out.put("RelTime", hms(position() / 1000));
			out.put("AbsTime", hms(position() / 1000));
			out.put("RelCount", "2147483647");
			out.put("AbsCount", "2147483647");
			changed = null;
			break;
		case "AVTransport#GetMediaInfo":
			out.put("NrTracks", "" + tracks());
			out.put("MediaDuration", hms(mDuration));
			out.put("CurrentURI", mUri);
			out.put("CurrentURIMetaData", mMeta);
			out.put("NextURI", mNextUri);
			out.put("NextURIMetaData", mNextMeta);
			out.put("PlayMedium", "NETWORK");
			out.put("RecordMedium", "NOT_IMPLEMENTED");
			out.put("WriteStatus", "NOT_IMPLEMENTED");
			changed = null;
			break;
		// Volume and mute ignore the Channel argument and always act on the Master channel, while
		// RenderingControl's actions name the channel in each call.
		case "RenderingControl#GetVolume":
			out.put("CurrentVolume", "" + mVolume);
			changed = null;
			break;
		case "RenderingControl#SetVolume":
			try {
				int v = Integer.parseInt(in.getOrDefault("DesiredVolume", "").trim());
				if (v < 0 || v > 100) {
					throw new NumberFormatException();
				}
				mVolume = v;
			} catch (NumberFormatException e) {
				throw new Fault(402, "Invalid Args");
			}
			break;
		case "RenderingControl#GetMute":
			out.put("CurrentMute", mMute ? "1" : "0");
			changed = null;
			break;
		case "RenderingControl#SetMute":
			mMute = "1".equals(in.get("DesiredMute")) || "true".equalsIgnoreCase(in.get("DesiredMute"));
			break;
		case "ConnectionManager#GetProtocolInfo":
			out.put("Source", "");
			out.put("Sink", mSink);
			changed = null;
			break;
		case "ConnectionManager#GetCurrentConnectionIDs":
			out.put("ConnectionIDs", "0");
			changed = null;
			break;
		case "StreamingQueue#X_SetTIDALTracks": {
			quality(in.get("SoundQuality"));
			mController = in.getOrDefault("ControllerID", "");
			mQueue.clear();
			for (String id : in.getOrDefault("TrackIDs", "").split(",")) {
				if (!id.trim().isEmpty()) {
					mQueue.add(id.trim());
				}
			}
			mQueueMode = !mQueue.isEmpty();
			mNextUri = "";
			mNextMeta = "";
			if (mQueueMode) {
				load(Math.max(0, Math.min(mQueue.size() - 1, (int) seconds(in.getOrDefault("StartIndex", "0")))));
				mState = "STOPPED";
			} else {
				uri("", "");
				mState = "NO_MEDIA_PRESENT";
			}
			event("AVTransport");
			break;
		}
		case "StreamingQueue#X_EditTIDALTracks":
			edit(in.getOrDefault("EditType", ""), in.getOrDefault("EditValue", ""));
			mController = in.getOrDefault("ControllerID", mController);
			event("AVTransport");
			break;
		case "StreamingQueue#X_SetTIDALSoundQuality":
			quality(in.get("SoundQuality"));
			mController = in.getOrDefault("ControllerID", mController);
			break;
		default:
			throw new Fault(401, "Invalid Action");
		}
		if (changed != null) {
			event(changed);
		}
		return out;
	}

	private void quality(String q) throws Fault {
		if (!QUALITIES.contains(q)) {
			throw new Fault(402, "Invalid Args");
		}
		mQuality = q;
	}

	/** INSERT "index,id,...", MOVE "from,to" (to counted before the removal), REMOVE "index,..." */
	private void edit(String type, String value) throws Fault {
		String[] v = value.split(",");
		try {
			if (type.equals("INSERT")) {
				int at = Math.min(Integer.parseInt(v[0].trim()), mQueue.size());
				List<String> ids = Arrays.asList(v).subList(1, v.length);
				mQueue.addAll(at, ids);
				if (at <= mQueueIndex && mQueueMode) {
					mQueueIndex += ids.size();
				}
			} else if (type.equals("MOVE")) {
				int from = Integer.parseInt(v[0].trim());
				int to = Integer.parseInt(v[1].trim());
				String id = mQueue.remove(from);
				to = to > from ? to - 1 : to;
				mQueue.add(to, id);
				if (from == mQueueIndex) {
					mQueueIndex = to;
				} else if (from < mQueueIndex && to >= mQueueIndex) {
					mQueueIndex--;
				} else if (from > mQueueIndex && to <= mQueueIndex) {
					mQueueIndex++;
				}
			} else if (type.equals("REMOVE")) {
				Integer[] idx = new Integer[v.length];
				for (int i = 0; i < v.length; i++) {
					idx[i] = Integer.parseInt(v[i].trim());
				}
				Arrays.sort(idx, (a, b) -> b - a);
				for (int i : idx) {
					mQueue.remove(i);
					if (i < mQueueIndex) {
						mQueueIndex--;
					}
				}
				mQueueIndex = Math.max(0, Math.min(mQueueIndex, mQueue.size() - 1));
			} else {
				throw new Fault(402, "Invalid Args");
			}
		} catch (RuntimeException e) {
			throw new Fault(402, "Invalid Args");
		}
	}
}
